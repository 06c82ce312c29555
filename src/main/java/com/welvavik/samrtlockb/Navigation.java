package com.welvavik.samrtlockb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.AuthenticationNFCActivity;
import com.welvavik.samrtlockb.activitiy.BudengActivity;
import com.welvavik.samrtlockb.activitiy.ChangeAdressActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.GlobalSettingActivity;
import com.welvavik.samrtlockb.activitiy.MainCaptureActivity;
import com.welvavik.samrtlockb.activitiy.MemberAuthorActivity;
import com.welvavik.samrtlockb.activitiy.NoticeActivity;
import com.welvavik.samrtlockb.activitiy.SetLockerActivity;
import com.welvavik.samrtlockb.activitiy.SettingActivity;
import com.welvavik.samrtlockb.activitiy.SmartLockDetailActivity;
import com.welvavik.samrtlockb.activitiy.UnlockRecordMultiValidActivity;
import com.welvavik.samrtlockb.activitiy.login.LoginActivity;
import com.welvavik.samrtlockb.utils.AppManager;

/**
 * Opens the app's screens, with the bundle as the intent's extras. All but showLogin start from
 * the screen on top (AppManager.currentActivity()); a request code starts the screen for result.
 * The web page's JS bridge calls these from its own thread, so the start is always made on the
 * main thread.
 */
public class Navigation {

    private static final int NO_RESULT = -1;

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showAuthentication(Bundle bundle) {
        show(null, AuthenticationActivity.class, bundle, NO_RESULT);
    }

    public static void showAuthenticationNFC(Bundle bundle) {
        show(null, AuthenticationNFCActivity.class, bundle, NO_RESULT);
    }

    /**
     * The face check; FaceAuthActivity is the face screen that handles every type the callers
     * send (wyfCustomer with isNfc and the check-in included).
     */
    public static void showFaceArcsoft(Bundle bundle) {
        show(null, FaceAuthActivity.class, bundle, NO_RESULT);
    }

    public static void showCapture(Bundle bundle, int requestCode) {
        show(null, MainCaptureActivity.class, bundle, requestCode);
    }

    public static void showSmartLockDetail(Bundle bundle) {
        show(null, SmartLockDetailActivity.class, bundle, NO_RESULT);
    }

    public static void showSetting(Bundle bundle) {
        show(null, SettingActivity.class, bundle, NO_RESULT);
    }

    public static void showSetLocker(Bundle bundle) {
        show(null, SetLockerActivity.class, bundle, NO_RESULT);
    }

    public static void showMemberAuthor(Bundle bundle) {
        show(null, MemberAuthorActivity.class, bundle, NO_RESULT);
    }

    public static void showUnlockRecordMultiValid(Bundle bundle) {
        show(null, UnlockRecordMultiValidActivity.class, bundle, NO_RESULT);
    }

    public static void showAddress(Bundle bundle, int requestCode) {
        show(null, ChangeAdressActivity.class, bundle, requestCode);
    }

    public static void showNotice(Bundle bundle) {
        show(null, NoticeActivity.class, bundle, NO_RESULT);
    }

    public static void showGlobalSetting(Bundle bundle) {
        show(null, GlobalSettingActivity.class, bundle, NO_RESULT);
    }

    public static void showBudeng(Bundle bundle) {
        show(null, BudengActivity.class, bundle, NO_RESULT);
    }

    public static void showLogin(Context context, Bundle bundle) {
        show(context, LoginActivity.class, bundle, NO_RESULT);
    }

    /**
     * @param context where to start from; null for the screen on top
     */
    private static void show(final Context context, final Class<? extends Activity> target, final Bundle bundle, final int requestCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> show(context, target, bundle, requestCode));
            return;
        }
        Context from = context != null ? context : AppManager.getInstance().currentActivity();
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode != NO_RESULT) {
            ((Activity) from).startActivityForResult(intent, requestCode);
        } else {
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        }
    }
}

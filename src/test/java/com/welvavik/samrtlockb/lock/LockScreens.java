package com.welvavik.samrtlockb.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.LockApiService;
import com.welvavik.samrtlockb.api.LockRetrofitFactory;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the lock screens' tests share: the merchant who owns the lock stand-in, starting a screen,
 * and reading what the person sees (toasts, the app's loading box, dialogs).
 */
public class LockScreens {
    public static final String SN = "8800000000000001";
    public static final String MAC = "C8:47:8C:00:00:01";
    public static final String MOBILE = "13900000011";
    public static final String DN = "AB00000000000000000000000000000000000000000000000000000000000064";

    public static final ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
    public static final LockApiService lockApi = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);

    /**
     * Bluetooth on, the lock stand-in disconnected, the merchant logged in and owning the lock (with
     * no members and no user limit) as the server now has it.
     */
    public static SmartLock ownLock() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        TestServer.get().addAccount(MOBILE, "郑一", "11010119800101001X");
        TestServer.login(MOBILE);
        // another merchant's test may hold it
        lockApi.lockUnbind("", "", SN).execute();
        service.init_install(SN).execute();
        // no members
        lockApi.lockReset("", 1, SN, "", "1").execute();
        // no user limit
        service.smartlock_changeFrequency(SN, 0, 0).execute();
        return lock();
    }

    public static SmartLock lock() throws Exception {
        return service.smartlock_banner(SN).execute().body().getT().getBanner();
    }

    /** Connects to the lock stand-in through the SDK, as the scan screen does. */
    public static LockManager connect() throws InterruptedException {
        BLEManager ble = BLEManager.getInstance(RuntimeEnvironment.getApplication());
        if (!ble.isConnect()) {
            BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
            ble.connect(MAC, new ConnectListener() {
                @Override
                public void success(int code, LockManager lockManager) {
                    answer.add(lockManager);
                }

                @Override
                public void fail(int code, String message) {
                    answer.add(message);
                }
            });
            assertTrue(answer.poll(15, TimeUnit.SECONDS) instanceof LockManager);
        }
        return ble.getLockManager();
    }

    /** Puts an ID card with this number and DN on the lock's reader. */
    public static void presentIdCard(String number, String dn) throws IOException {
        File card = File.createTempFile("idcard", ".properties");
        card.deleteOnExit();
        String text = "name=吴十\ngender=1\nethnic=01\nbirthday=19900101\naddress=北京市\nnumber=" + number
                + "\nissuing=东城分局\nissuingDate=20100101\nexpiryDate=长期\ndn=" + dn + "\n";
        Files.write(card.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("smartlock.idcard", card.getPath());
    }

    /**
     * After a test: the merchant lets the lock go (other tests install it for their merchants),
     * the ID card, the IC card and the finger are taken off it, the picture from the camera.
     */
    public static void leave() throws IOException {
        lockApi.lockUnbind("", "", SN).execute();
        System.clearProperty("smartlock.camera.picture");
        System.clearProperty("smartlock.idcard");
        System.clearProperty("smartlock.lock.iccard");
        System.clearProperty("smartlock.lock.finger");
    }

    public static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, with its clock, until done holds. */
    public static void await(BooleanSupplier done) {
        TestServer.await(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Lets the main looper's clock run on. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the text is shown in a toast or in the app's loading box. */
    public static void awaitShown(String text) {
        await(() -> ShadowToast.showedToast(text) || text.equals(loadingText()));
    }

    /** The text of the dialog on top (the app's loading box), or null. */
    public static String loadingText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        TextView text = find(dialog.getWindow().getDecorView(), TextView.class);
        return text == null ? null : text.getText().toString();
    }

    /** The AlertDialog shown last. */
    public static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Bundle extras(SmartLock lock) {
        Bundle bundle = new Bundle();
        bundle.putString("serialNo", lock.getSerialNo());
        bundle.putSerializable("smartlock", lock);
        return bundle;
    }

    /** Unlocks the lock n times through the SDK, as people at the door do (users firstUser, firstUser + 1, ...). */
    public static void unlockTimes(int n, int firstUser) throws Exception {
        LockManager lockManager = connect();
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        for (int i = 0; i < n; i++) {
            lockManager.unlock(firstUser + i, new UnLockListener() {
                @Override
                public void success(int code, Object o) {
                    done.add(code);
                }

                @Override
                public void fail(int code, String message) {
                    done.add(message);
                }
            });
            assertEquals(0, done.poll(10, TimeUnit.SECONDS));
        }
    }

    /** The wheels of a picker under the view, in order. */
    public static void collect(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}

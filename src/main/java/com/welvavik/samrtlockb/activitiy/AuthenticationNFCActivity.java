/*
 * Reads an identity card over NFC and, in the "wyfCustomer" flow, checks its number against the
 * one passed in before moving on through Navigation.showFaceArcsoft. initdata reads the launch
 * extras into fields according to "type", sets the reader's app credentials and creates the
 * reader. onStart builds the NFC adapter, pending intent and NfcB filter, and onResume uses them
 * to enable foreground dispatch. A dispatched tag reaches onNewIntent, which posts a message to
 * mHandler; the handler starts the read, and the read listener posts the result back as a second
 * message. isRead is the flag shared by these steps: it blocks new tags from the start of a read
 * until its result is handled.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.TempPasswordModle;
import com.welvavik.samrtlockb.base.p.TempPasswoldPresenter;
import com.welvavik.samrtlockb.base.v.TemporarypassContract;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.PermissionUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.domain.IdCard;

/**
 * The View contract callbacks showConnectView, openBl and changeInfoSucess are implemented here;
 * the first two do nothing.
 */
public class AuthenticationNFCActivity extends BaseActivity<TempPasswoldPresenter, TempPasswordModle> implements TemporarypassContract.View {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.authen_progress_bar)
    ProgressBar progressBar;
    /**
     * Set only for the "normal" type, defaulting to false.
     */
    private boolean isMuiltGroup;
    /**
     * True while a card read is in progress, so further tags are ignored.
     */
    private boolean isRead = false;

    /**
     * Handler message that starts a card read from mTagIntent.
     */
    public static final int MESSAGE_VALID_NFCBUTTON = 1;
    /**
     * Handler message carrying a read result: the code in arg1 and the card or card number in obj.
     */
    public static final int MESSAGE_READ_ID_CARD_FINISH = 2;

    /**
     * The NFC fields are built by initNfc and stay null when the device has no adapter or NFC is
     * off, which onResume checks.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter mTagDetectedIntentFilter;
    private String[][] mTechLists;
    /**
     * Latest dispatched tag intent, kept so the handler can pass it to the reader.
     */
    private Intent mTagIntent;

    private PermissionUtil permissionUtil;
    private String type;

    private String mac;
    private int roomId;
    private String identityCard;
    private Long memberId;

    private String outMobile;
    private String serialNo;
    private String name;
    private int orderCheckinId;
    private int faceType;


    private int isAuth;
    private Integer userRoomId;

    /**
     * Transaction id passed to every nfcReadCard call.
     */
    public static String mTransctionId = "1111111111";

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_nfc;
    }

    @Override
    public void showConnectView(boolean isConnected) {

    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText(getString(R.string.authentication3));
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);

    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationNFCActivity.this.finish();
            }
        });
    }

    @Override
    public void initdata() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // A missing "type" is treated as "normal". For an unknown type, none of the branches
            // below fill any fields.
            type = extras.getString("type", "normal");
            if (extras.containsKey("serialNo")) {
                extras.getString("serialNo");
            }
            if ("normal".equals(type)) {
                faceType = extras.getInt("FACE_TYPE", 1);
                isMuiltGroup = extras.getBoolean("ismuiltgroup", false);
            } else if ("wyf".equals(type)) {
                roomId = extras.getInt("roomId", -1);
                identityCard = extras.getString("identityCard");
                mac = extras.getString("mac");
                memberId = extras.getLong("memberId");
            } else if ("wyfCustomer".equals(type)) {
                // Missing int extras fall back to the defaults given, for example -1 for roomId
                // and orderCheckinId and 0 for isAuth.
                roomId = extras.getInt("roomId", -1);
                identityCard = extras.getString("identityCard");
                outMobile = extras.getString("outMobile");
                memberId = extras.getLong("memberId");
                mac = extras.getString("mac");
                serialNo = extras.getString("serialNo");
                name = extras.getString("name");
                orderCheckinId = extras.getInt("orderCheckinId", -1);
                isAuth = extras.getInt("isAuth", 0);
            } else if ("otherUserVerify".equals(type)) {
                identityCard = extras.getString("identityCard");
                userRoomId = extras.getInt("userRoomId");
            }
        }

        // The static AppParams credentials are set before the reader is constructed.
        AppParams.APPID = URLConstant.APPID;
        AppParams.APPKEY =  URLConstant.APPKEY;

        holyReader = new HolyReader(this);
    }


    @Override
    public void openBl() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running in onStart means the dispatch objects are rebuilt on every start, before
        // onResume checks them.
        initNfc();
    }

    /**
     * Enables foreground dispatch of NFC tags to this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skips dispatch when initNfc returned early, so no tags arrive on that run.
        if (mNfcAdapter != null && mNfcPendingIntent != null && mTagDetectedIntentFilter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);
        }
    }

    /**
     * Disables foreground dispatch of NFC tags.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Sets up the NFC adapter, pending intent and NfcB tech filter.
     */
    private void initNfc() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this.getApplicationContext());
        // Without an adapter the activity shows a toast and closes.
        if (mNfcAdapter == null) {
            Toast.makeText(this, "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301NFC!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // With NFC switched off the activity stays open but nothing is prepared; dispatch only
        // begins after a later onStart finds NFC enabled.
        if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(this, "\u8bf7\u6253\u5f00\u5f53\u524d\u8bbe\u5907\u7684NFC\u529f\u80fd!", Toast.LENGTH_SHORT).show();
            return;
        }

        // SINGLE_TOP makes a dispatched tag come back to this running instance through onNewIntent
        // instead of starting a new activity.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only tags offering the NfcB technology match the ACTION_TECH_DISCOVERED filter.
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
    }

    /**
     * Receives a dispatched tag and starts reading it unless a read is running.
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags arriving while a read is in progress are dropped, not queued.
        if (!isRead) {
            mTagIntent = intent;
            mHandler.sendEmptyMessage(MESSAGE_VALID_NFCBUTTON);
        }
    }

    /**
     * Both overloads only forward the result to mHandler, so the handling below runs on the
     * handler's thread rather than inside the reader's callback.
     */
    OnReadCardListener mOnReadCardListener = new OnReadCardListener() {
        @Override
        public void onFinish(int result, IdCard idCard) {
            Log.d(TAG, "0:onFinish");
            Message msg = mHandler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, idCard);
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(int result, String idCardNumber) {
            Log.e(TAG, "1:onFinish\uff1a" + result);
            Message msg = mHandler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, idCardNumber);
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }
    };

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    try {
                        holyReader.nfcReadCard(mTransctionId, mTagIntent, mOnReadCardListener);
                        // The flag is set only if nfcReadCard returns without throwing; after an
                        // exception it stays false, so the next tag retries.
                        isRead = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_READ_ID_CARD_FINISH:
                    int iret = msg.arg1;
                    Log.d(TAG, "MESSAGE_GOT_ID_CARD_RESULT=" + iret);
                    // The String overload hands a card number, not a card: without a card there
                    // is nothing to verify, so it counts as a failed read.
                    IdCard idCard = msg.obj instanceof IdCard ? (IdCard) msg.obj : null;
                    // Example: the String overload reports result 0 with a card number, so idCard
                    // is null, iret becomes -1, and the default branch shows the read-failure
                    // toast.
                    if (idCard == null && iret == 0) {
                        iret = -1;
                    }

                    // 0: success, -2: network timeout, anything else: read failure
                    switch (iret) {
                        case 0:
                            Log.e(TAG, "\u8eab\u4efd\u8bc1\u8bfb\u53d6\u6210\u529f");

                            // A successful read acts only in the "wyfCustomer" flow. For other
                            // types the result is logged and the activity waits for another tag.
                            if ("wyfCustomer".equals(type)) {
                                // An empty expected number accepts any card. Otherwise the numbers
                                // are compared ignoring case, so an expected trailing "x" matches
                                // a read "X".
                                if (!TextUtils.isEmpty(identityCard) && !idCard.getNumber().equalsIgnoreCase(identityCard)) {
                                    LoadingUtil.showLoading(AuthenticationNFCActivity.this, "\u8eab\u4efd\u8bc1\u4fe1\u606f\n\u4e0d\u4e00\u81f4", R.mipmap.icon_wrong);
                                    showMsg("\u8eab\u4efd\u8bc1\u4fe1\u606f\u4e0d\u4e00\u81f4");
                                    // On a mismatch the error stays visible for 2000 ms, then the
                                    // loading view is hidden and the activity closes.
                                    mHandler.postDelayed(() -> {
                                        LoadingUtil.hideLoading();
                                        finish();
                                    }, 2000);
                                } else {
                                    identityCard = idCard.getNumber();
                                    gotoArcfaceNFCActivity(idCard);
                                }
                            }
                            break;
                        case -2:
                            Toast.makeText(AuthenticationNFCActivity.this, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff01", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(AuthenticationNFCActivity.this, "\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u5237\uff01", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Reset after every outcome so the next dispatched tag starts a new read.
                    isRead = false;
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    private HolyReader holyReader = null;

    private void gotoArcfaceNFCActivity(IdCard idCard) {
        // Posting defers the hand-off until the current result message has finished.
        mHandler.post(() -> {
            Bundle b = new Bundle();
            b.putString("type", type);
            b.putParcelable("idcard", idCard);
            // orderCheckinId is sent under the key "id", and isNfc set to 1 marks the card as read
            // over NFC.
            b.putInt("id", orderCheckinId);
            b.putInt("roomId", roomId);
            b.putInt("isAuth", isAuth);
            b.putString("name", name);
            b.putString("identityCard", idCard.getNumber());
            b.putString("mac", mac);
            b.putString("serialNo", serialNo);
            b.putLong("memberId", memberId);
            b.putInt("isNfc", 1);
            Navigation.showFaceArcsoft(b);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The activity finishes after the next screen is requested, so going back does not
            // return here.
            AuthenticationNFCActivity.this.finish();
        });
    }

    @Override
    public void changeInfoSucess() {
        // Shows a success message and closes the screen.
        showMsg("\u4fee\u6539\u6210\u529f");
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRead = false;
    }
}

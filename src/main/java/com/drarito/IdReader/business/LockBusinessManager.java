/*
 * Links a smart-lock user's server session to a lock connected over Bluetooth, so the signed-in
 * user can add or remove PINs, IC cards, fingerprints and ID-card DN codes. Server calls go
 * through a Retrofit ApiService that setServerIP creates. The logged-in User is cached in memory
 * and also persisted through SPUtils, with a login timestamp that isLogin checks. Each set method
 * validates input, reads the lock info over BLE, fetches the user's authorization for that lock's
 * serial number, checks the new credential against every authorization on the lock, updates the
 * server and then writes the merged record to the lock. Each remove method deletes from the lock
 * first and then updates the server, and all results reach callers only through listener
 * callbacks.
 */
package com.drarito.IdReader.business;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.AbsListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.ReadIDCardListener;
import com.drarito.IdReader.ble.listener.ReaderEIDListener;
import com.drarito.IdReader.ble.listener.RemoveAutoInfoListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.business.bean.Accredit;
import com.drarito.IdReader.business.bean.AuthorizeInfo;
import com.drarito.IdReader.business.bean.SmartlockRecordResult;
import com.drarito.IdReader.business.bean.User;
import com.drarito.IdReader.business.http.ApiService;
import com.drarito.IdReader.business.http.Result_Api;
import com.drarito.IdReader.business.http.RetrofitFactory;
import com.drarito.IdReader.business.manager.LockAuthorCodeItem;
import com.drarito.IdReader.business.manager.LockAuthorCodeManager;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.DateUtils;
import com.drarito.IdReader.utils.NumberUtils;
import com.drarito.IdReader.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton entry point implementing ILockBusinessManager. Obtain it through getInstance, then
 * call setServerIP before any server call, because service stays null until then. Server-side
 * successes report code 2, and every locally detected failure in this class reports code 1, except
 * the empty key or token check in the token login, which reports 4.
 */
public class LockBusinessManager implements ILockBusinessManager {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static LockBusinessManager instance;
    /**
     * Static context used for SPUtils, BLEManager and the package name sent at login. Every
     * getInstance call replaces it with the caller's context, even when the instance already
     * exists.
     */
    private static Context mContext;
    /**
     * Retrofit service behind every server request. It stays null until setServerIP runs, and the
     * token-based login is the one path that reports code 1 when it is still null.
     */
    public ApiService service;

    /**
     * Filled by setServerIP alongside the SPUtils copies. Login reads the app id back from SPUtils
     * under the same key rather than from this field.
     */
    private String appid;
    private String appkey;
    private String serverUrl;

    /**
     * In-memory copy of the logged-in user. A successful login sets it, logout clears it, and
     * getCurUser checks it before falling back to the persisted JSON.
     */
    private User mUser;

    private LockBusinessManager() {

    }

    /**
     * Returns the shared instance. Only the first call creates it and hands the context to
     * LoginManager, while every call overwrites mContext.
     */
    public static LockBusinessManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new LockBusinessManager();
            LoginManager.setContext(context);
        }
        return instance;
    }

    @Override
    public void setServerIP(String serverUrl, String appid, String appkey) {
        // Persists the settings under the keys "serverUrl", "appid" and "appkey". Login later
        // reads "appid" back from here, so the value survives a process restart only through this
        // store.
        SPUtils.getInstance(mContext).put("serverUrl", serverUrl);
        SPUtils.getInstance(mContext).put("appid", appid);
        SPUtils.getInstance(mContext).put("appkey", appkey);

        this.serverUrl = serverUrl;
        this.appid = appid;
        this.appkey = appkey;
        // Rebuilds the ApiService from RetrofitFactory's shared instance on every call. Any
        // service obtained earlier is dropped.
        service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        // Copies the id and key into AppParams' static fields, alongside the SPUtils copies and
        // the instance fields.
        AppParams.APPID = appid;
        AppParams.APPKEY = appkey;
    }

    /**
     * Logs in with an external user key and access token. logout runs first, so any earlier
     * session is cleared even when one of the checks below then fails.
     */
    @Override
    public void login(String userKey, String accessToken, int loginType, AbsListener<User> listener) {

        logout();
        // A missing service reports code 1. Empty userKey or accessToken reports code 4, the one
        // local check in this class that uses a code other than 1.
        if (service == null) {
            listener.fail(1, "请先设置服务器地址");
            return;
        }
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(accessToken)) {
            listener.fail(4, "userkey和accesstoken不允许为空");
            return;
        }
        // The app id comes from SPUtils, so it is whatever setServerIP last stored, or an empty
        // string if it never ran.
        String appid = SPUtils.getInstance(mContext).getString("appid", "");
        // The device description is Build.BRAND and Build.MODEL joined by one space. The SDK level
        // is sent as its decimal string, for example 30 becomes "30".
        String model = Build.BRAND + " " + Build.MODEL;
        String sdkversion = Build.VERSION.SDK_INT + "";
        // enqueue runs the request asynchronously. A server reply of any kind goes to
        // handleLoginResponse, and a transport failure reaches the listener as code 1 with a fixed
        // network-error message.
        service.otherLogin(appid, accessToken, userKey, loginType, mContext.getPackageName(), model, sdkversion, "", "").enqueue(new Callback<Result_Api<User>>() {
            @Override
            public void onResponse(Call<Result_Api<User>> call, Response<Result_Api<User>> response) {
                handleLoginResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Result_Api<User>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Shared by both login paths. Success needs a non-null body, a status exactly equal to
     * "SUCCESS" and a non-null user, so a "SUCCESS" reply without user data still counts as
     * failure.
     */
    private void handleLoginResponse(Response<Result_Api<User>> response, final AbsListener<User> listener) {
        if (response.body() != null &&
                "SUCCESS".equals(response.body().getStatus()) &&
                response.body().getT() != null) {
            // The user is serialized with fastjson and stored as a JSON string, which getCurUser
            // parses back with JSON.parseObject after a restart.
            String userStr = JSON.toJSON(response.body().getT()).toString();
            SPUtils.getInstance(mContext).put("user", userStr);
            // This millisecond timestamp is what isLogin measures against, so each successful
            // login restarts the five-day window.
            SPUtils.getInstance(mContext).put("logintime", new Date().getTime());
            mUser = response.body().getT();
            // The listener gets code 2 and the same User object that was cached in mUser.
            listener.success(2, response.body().getT());
        } else {
            // The server's description is passed on when present. A missing body or a null
            // description falls back to the fixed network-error message, always with code 1.
            listener.fail(1, response.body() != null && response.body().getDescription() != null ? response.body().getDescription() : "网络错误");
        }
    }


    /**
     * Logs in with a phone number and SMS code. Like the token login, it clears the session first.
     * It calls service directly without checking it, so setServerIP must already have run.
     */
    @Override
    public void login(String phone, String smscode, final AbsListener<User> listener) {
        logout();
        // An empty phone or code reports code 1 before any request is made. The session is already
        // cleared by then.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smscode)) {
            listener.fail(1, "手机号和验证码不能为空");
            return;
        }
        String model = Build.BRAND + " " + Build.MODEL;
        String sdkversion = Build.VERSION.SDK_INT + "";
        service.login(phone, smscode, model, sdkversion, "", "").enqueue(new Callback<Result_Api<User>>() {
            @Override
            public void onResponse(Call<Result_Api<User>> call, Response<Result_Api<User>> response) {
                handleLoginResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Result_Api<User>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });

    }

    /**
     * A session counts as valid only when a user can be loaded and no more than five days have
     * passed since the stored login time.
     */
    @Override
    public boolean isLogin() {
        if (getCurUser() == null) {
            return false;
        }
        // A missing key reads as 0, the same value logout writes. In that case getCurUser has
        // already returned null, so the method returned false above.
        long logintime = SPUtils.getInstance(mContext).getLong("logintime", 0);
        int days = 5;
        long diff = new Date().getTime() - logintime;
        // logintime is in milliseconds
        if (diff > days * 24 * 60 * 60 * 1000L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the cached user, or else parses the JSON saved at login. An empty stored string,
     * which is what logout writes, yields null. A parsed user is not stored back into mUser, so
     * after a restart each call parses again and returns a new object.
     */
    public User getCurUser() {
        if (mUser != null) {
            return mUser;
        }
        String userStr = SPUtils.getInstance(mContext).getString("user", "");
        if (TextUtils.isEmpty(userStr)) {
            return null;
        }
        return JSON.parseObject(userStr, User.class);
    }

    /**
     * Clears the cache and both persisted values. With "user" set to empty, getCurUser returns
     * null and isLogin returns false until the next successful login.
     */
    @Override
    public void logout() {
        mUser = null;
        SPUtils.getInstance(mContext).put("user", "");
        SPUtils.getInstance(mContext).put("logintime", 0);
    }


    /**
     * Adds a PIN for the current user. The checks run in order (login, length exactly 6, codeType
     * within 0..254, BLE connection), and each one stops with code 1 before any Bluetooth or
     * server traffic.
     */
    @Override
    public void setPassword(final String pwd, final int codeType, AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            listener.fail(1, "密码格式错误，必须为6位数字");
            return;
        }
        if (codeType < 0 || codeType > 254) {
            listener.fail(1, "密码类型值必须为0~254之间");
            return;
        }
        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        //获取LockInfo
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            // Any failure reading lock info is passed to the caller with the lock's own code and
            // message.
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            // The lock's serial number keys both the server lookup and the duplicate check. Its
            // accredit time is later handed back to batchWriteAuthInfo.
            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                //获取用户在该锁的授权信息
                ThreadPoolManager.getInstance().execute(() -> {
                    // Runs on the thread pool. The user's authorization for this lock is looked up
                    // by serial number, and a null result means the server has no entry for this
                    // user on this lock.
                    getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                        @Override
                        public void success(int code, AuthorizeInfo auth) {
                            //判断授权信息是否为空
                            if (auth != null) {
                                // This outer manager holds the user's own PIN list and is the one
                                // edited and serialized below. Inside the loop, each authorization
                                // gets its own manager under the same name, which shadows this one
                                // only within the loop body.
                                LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                lockAuthorCodeManager.initWithString(1, auth.getPinCode());
                                lockAuthorCodeManager.getList();
                                // The entered PIN is converted with NumberUtils.numberToAscii.
                                // That converted form is used both to match existing PINs and as
                                // the code stored for the new entry.
                                String hex = NumberUtils.numberToAscii(pwd);
                                getAuthorListOnLock(lockInfo.getSn(), new AbsListener<Accredit>() {
                                    @Override
                                    public void success(int code, Accredit accredit) {
                                        // Duplicate check across every authorization the server
                                        // lists for this lock, including other users'. The first
                                        // match fails with code 1, and neither the server nor the
                                        // lock is changed.
                                        for (Accredit.ListBean authlistItem : accredit.getList()) {
                                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                            lockAuthorCodeManager.initWithString(1, authlistItem.getPinCode());
                                            LockAuthorCodeItem item = lockAuthorCodeManager.findMatchItem(hex);
                                            if (item != null) {
                                                listener.fail(1, "密码已经存在");
                                                return;
                                            }
                                        }
                                        // An entry whose code is this all-F string is reused in
                                        // place and keeps its order. Otherwise a new entry with
                                        // order 0 is appended to the user's list.
                                        LockAuthorCodeItem item = lockAuthorCodeManager.findMatchItem("FFFFFFFFFFFF");
                                        if (item == null) {
                                            item = new LockAuthorCodeItem();
                                            item.setCode(hex);
                                            item.setCodeType(codeType);
                                            // Open mode 1 is the value this file uses for every
                                            // PIN step, matching initWithString(1, ...) above and
                                            // removeAutoInfo(1, ...) in removePassword.
                                            item.setOpenModeOnLock(1);
                                            item.setReserved(new byte[]{0, 0});
                                            // The entry's user id is the current user's member id
                                            // as an int, the same id later placed on the
                                            // UserAccreditItem written to the lock.
                                            item.setUserId(getCurUser().getMemberIdInt());
                                            item.setOrder(0);
                                            lockAuthorCodeManager.addItem(item);
                                        } else {
                                            item.setCode(hex);
                                            item.setCodeType(codeType);
                                            item.setOpenModeOnLock(1);
                                            item.setReserved(new byte[]{0, 0});
                                            item.setUserId(getCurUser().getMemberIdInt());
                                        }
                                        // toString(false) serializes the edited list into the PIN
                                        // string sent to the server. The fingerprint, IC and ID
                                        // codes are passed on unchanged from auth.
                                        String codestr = lockAuthorCodeManager.toString(false);
                                        // The server is updated before the lock. If the server
                                        // rejects the change, the failure goes to the caller and
                                        // no Bluetooth write happens.
                                        modifyUserAuthorize(lockInfo.getSn(), codestr, auth.getFingerprintCode(), auth.getIcCode(), auth.getIdCode(), new AbsListener() {
                                            @Override
                                            public void success(int code, Object data) {
                                                // The local auth copy is updated so the record
                                                // written to the lock carries the new PIN string
                                                // together with the user's other stored codes.
                                                auth.setPinCode(codestr);
                                                // The lock receives a one-item list holding this
                                                // user's whole authorization, copied field by field
                                                // from auth, including validity times, frequency
                                                // settings and user type.
                                                List<UserAccreditItem> alist = new ArrayList<>();
                                                UserAccreditItem item = new UserAccreditItem();
                                                item.setUserId(getCurUser().getMemberIdInt());
                                                item.setIsPinCode(auth.getIsPinCode());
                                                item.setPinCode(auth.getPinCode());
                                                item.setIsFingerprintCode(auth.getIsFingerprintCode());
                                                item.setFingerprintCode(auth.getFingerprintCode());
                                                item.setIsIcCode(auth.getIsIcCode());
                                                item.setIcCode(auth.getIcCode());
                                                item.setIdCode(auth.getIdCode());
                                                item.setStatus(auth.getStatus());
                                                item.setUseStartTime(auth.getUseStartTime());
                                                item.setUseEndTime(auth.getUseEndTime());
                                                item.setAuthenticationTime(auth.getAuthenticationTime());
                                                item.setNextVerifyTime(auth.getNextVerifyTime());
                                                item.setFrequency(auth.getFrequency());
                                                item.setFrequencyMode(auth.getFrequencyMode());
                                                item.setUserType(auth.getUserType());
                                                // The alert id is clamped so that any value not
                                                // above zero is sent as 0. For example, -3 becomes 0
                                                // and 7 stays 7.
                                                int alertId = (auth.getAlertId() > 0 ? auth.getAlertId() : 0);
                                                alist.add(item);
                                                // batchWriteAuthInfo is given getServerTime(), which
                                                // makes a blocking HTTP request, so it runs on the
                                                // thread pool rather than directly inside the server
                                                // callback. Success reaches the caller with the
                                                // lock's code and null data.
                                                ThreadPoolManager.getInstance().execute(() -> {
                                                    BLEManager.getInstance(mContext).getLockManager().batchWriteAuthInfo(alist, lockInfo.getAccreditTime(), getServerTime(), alertId, new WriteAuthInfoListener() {
                                                        @Override
                                                        public void success(int code, Object data) {
                                                            listener.success(code, null);
                                                        }

                                                        @Override
                                                        public void fail(int code, String message) {
                                                            listener.fail(code, message);
                                                        }
                                                    });
                                                });

                                            }

                                            @Override
                                            public void fail(int code, String message) {
                                                listener.fail(code, message);
                                            }
                                        });

                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        listener.fail(code, message);
                                    }
                                });


                            } else {
                                // A null authorization means no server entry matched this lock's
                                // serial number, and this is reported as code 1.
                                listener.fail(1, "未找到该用户在锁上的授权信息");
                            }
                        }

                        @Override
                        public void fail(int code, String message) {
                            // Lookup failures are reported with code 1 whatever code the lookup
                            // produced. Only the message is kept.
                            listener.fail(1, message);
                        }
                    });
                });
            }
        });
    }

    /**
     * Enrolls an IC card that the lock reads itself. order must be 0..255 and group 0..2, and
     * group becomes the entry's code type. After the login, range and BLE checks, the lock is told
     * to start reading, queried for the card id, and the server-then-lock sequence of setPassword
     * follows.
     */
    @Override
    public void setICCard(int order, int group, AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (order < 0 || order > 255) {
            listener.fail(1, "order必须在0~255之间");
            return;
        }
        if (group < 0 || group > 2) {
            listener.fail(1, "group必须在0~2之间");
            return;
        }
        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        //获取LockInfo
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            // Lock info failures pass through with the lock's code and message, as in setPassword.
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                // Argument 1 asks the lock to read an IC card, while setFingerprint passes 2.
                // queryReadICCardFingerprint is called only after the lock accepts the start
                // request.
                BLEManager.getInstance(mContext).getLockManager().readICCardFingerprint(1, new ReadICCardFingerprintListener() {
                    @Override
                    public void success(int code, Object data) {
                        BLEManager.getInstance(mContext).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                            @Override
                            public void success(int code, byte[] hex) {
                                //byte是新ic的id
                                String newIcCard = ByteUtils.byteToString(hex);

                                // The card id bytes, turned into a string by
                                // ByteUtils.byteToString, are matched against existing IC codes
                                // and stored as the new code. Unlike setPassword, this lookup runs
                                // on the callback's own thread, with no ThreadPoolManager hop.
                                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                                    @Override
                                    public void success(int code, AuthorizeInfo auth) {
                                        //判断授权信息是否存在
                                        if (auth != null) {
                                            // Mode 2 is the value this file pairs with IC cards,
                                            // for parsing the stored code, the open mode and the
                                            // removal call.
                                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                            lockAuthorCodeManager.initWithString(2, auth.getIcCode());

                                            getAuthorListOnLock(lockInfo.getSn(), new AbsListener<Accredit>() {
                                                @Override
                                                public void success(int code, Accredit accredit) {
                                                    // Cross-user duplicate check on the card id. The
                                                    // loop's manager shadows the outer one, which stays
                                                    // the user's own IC list for the edit below.
                                                    for (Accredit.ListBean authlistItem : accredit.getList()) {
                                                        LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                                        lockAuthorCodeManager.initWithString(2, authlistItem.getIcCode());
                                                        //判断新ic是否存在
                                                        if (lockAuthorCodeManager.findMatchItem(newIcCard) != null) {
                                                            listener.fail(1, "IC卡已经存在");
                                                            return;
                                                        }
                                                    }
                                                    LockAuthorCodeItem item;
                                                    // Order 0 reuses the entry whose code is the
                                                    // eight-character all-F string. Any other order
                                                    // selects the entry already holding that order. For
                                                    // example, order 5 with an entry at 5 replaces its
                                                    // code and group, and order 5 with no entry at 5
                                                    // appends a new item with order 5.
                                                    if (order == 0) {
                                                        item = lockAuthorCodeManager.findMatchItem("FFFFFFFF");
                                                    } else {
                                                        item = lockAuthorCodeManager.findMatchItemByOrder(order);
                                                    }
                                                    //判断是更改还是添加
                                                    if (item == null) {
                                                        item = new LockAuthorCodeItem();
                                                        item.setCode(newIcCard);
                                                        item.setCodeType(group);
                                                        item.setOpenModeOnLock(2);
                                                        item.setReserved(new byte[]{0, 0});
                                                        item.setUserId(getCurUser().getMemberIdInt());
                                                        item.setOrder(order);
                                                        lockAuthorCodeManager.addItem(item);
                                                    } else {
                                                        item.setCode(newIcCard);
                                                        item.setCodeType(group);
                                                        item.setOpenModeOnLock(2);
                                                        item.setReserved(new byte[]{0, 0});
                                                        item.setUserId(getCurUser().getMemberIdInt());
                                                    }

                                                    // Only the IC code string changes on the server.
                                                    // PIN, fingerprint and ID codes are resent from
                                                    // auth.
                                                    String codestr = lockAuthorCodeManager.toString(false);
                                                    modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), auth.getFingerprintCode(), codestr, auth.getIdCode(), new AbsListener() {
                                                        @Override
                                                        public void success(int code, Object data) {
                                                            // Keeps auth in step with the server so the lock
                                                            // record built next carries the new IC list.
                                                            auth.setIcCode(codestr);
                                                            List<UserAccreditItem> alist = new ArrayList<>();
                                                            UserAccreditItem item = new UserAccreditItem();
                                                            item.setUserId(getCurUser().getMemberIdInt());
                                                            item.setIsPinCode(auth.getIsPinCode());
                                                            item.setPinCode(auth.getPinCode());
                                                            item.setIsFingerprintCode(auth.getIsFingerprintCode());
                                                            item.setFingerprintCode(auth.getFingerprintCode());
                                                            item.setIsIcCode(auth.getIsIcCode());
                                                            item.setIcCode(auth.getIcCode());
                                                            item.setIdCode(auth.getIdCode());
                                                            item.setStatus(auth.getStatus());
                                                            item.setUseStartTime(auth.getUseStartTime());
                                                            item.setUseEndTime(auth.getUseEndTime());
                                                            item.setAuthenticationTime(auth.getAuthenticationTime());
                                                            item.setNextVerifyTime(auth.getNextVerifyTime());
                                                            item.setFrequency(auth.getFrequency());
                                                            item.setFrequencyMode(auth.getFrequencyMode());
                                                            item.setUserType(auth.getUserType());
                                                            // Same clamp as in setPassword: zero or negative
                                                            // alert ids are sent as 0.
                                                            int alertId = (auth.getAlertId() > 0 ? auth.getAlertId() : 0);
                                                            alist.add(item);
                                                            // Moves to the thread pool because getServerTime
                                                            // blocks on a synchronous request. The lock's result
                                                            // is passed to the caller with null data on success.
                                                            ThreadPoolManager.getInstance().execute(() -> {
                                                                BLEManager.getInstance(mContext).getLockManager().batchWriteAuthInfo(alist, lockInfo.getAccreditTime(), getServerTime(), alertId, new WriteAuthInfoListener() {
                                                                    @Override
                                                                    public void success(int code, Object data) {
                                                                        listener.success(code, null);
                                                                    }

                                                                    @Override
                                                                    public void fail(int code, String message) {
                                                                        listener.fail(code, message);
                                                                    }
                                                                });
                                                            });
                                                        }

                                                        @Override
                                                        public void fail(int code, String message) {
                                                            listener.fail(code, message);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    listener.fail(code, message);
                                                }
                                            });

                                        } else {
                                            // No server authorization for this lock's serial
                                            // number reports code 1, and the card just read is not
                                            // stored anywhere.
                                            listener.fail(1, "未找到该用户在锁上的授权信息");
                                        }

                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        // As in setPassword, lookup failures are reported with
                                        // code 1 and the original message.
                                        listener.fail(1, message);
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String message) {
                                // Query failures after a successful read start keep the lock's
                                // code and message.
                                listener.fail(code, message);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {
                        // Any failure to start the read keeps the lock's code but replaces its
                        // message with a fixed IC-read failure text.
                        listener.fail(code, "IC卡读取失败");
                    }
                });
            }
        });
    }

    /**
     * Enrolls a fingerprint the lock reads itself. It follows setICCard, with these differences:
     * read mode 2, code mode 4, code type always 0 and no group parameter. Order must be 0..255,
     * and all failures before the Bluetooth exchange report code 1.
     */
    @Override
    public void setFingerprint(int order, AbsListener listener) {

        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (order < 0 || order > 255) {
            listener.fail(1, "order必须在0~255之间");
            return;
        }
        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        //获取LockInfo
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                // Passing 2 makes the lock read a fingerprint instead of an IC card, and the
                // fingerprint id then comes back through queryReadICCardFingerprint.
                BLEManager.getInstance(mContext).getLockManager().readICCardFingerprint(2, new ReadICCardFingerprintListener() {
                    @Override
                    public void success(int code, Object data) {
                        BLEManager.getInstance(mContext).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                            @Override
                            public void success(int code, byte[] hex) {
                                //byte是新指纹的id
                                String newFingerprint = ByteUtils.byteToString(hex);
                                // As in setICCard, this lookup runs on the callback thread. Only
                                // the batch write later moves to the thread pool.
                                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                                    @Override
                                    public void success(int code, AuthorizeInfo auth) {
                                        //判断授权信息是否存在
                                        if (auth != null) {
                                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                            // Mode 4 is the value this file pairs with
                                            // fingerprints for parsing, open mode and removal.
                                            lockAuthorCodeManager.initWithString(4, auth.getFingerprintCode());
                                            getAuthorListOnLock(lockInfo.getSn(), new AbsListener<Accredit>() {
                                                @Override
                                                public void success(int code, Accredit accredit) {
                                                    // Checks the new fingerprint id against the
                                                    // fingerprint codes of every authorization on this
                                                    // lock. A match stops with code 1 before any server
                                                    // change.
                                                    for (Accredit.ListBean authlistItem : accredit.getList()) {
                                                        LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                                        lockAuthorCodeManager.initWithString(4, authlistItem.getFingerprintCode());
                                                        //判断新指纹是否存在
                                                        if (lockAuthorCodeManager.findMatchItem(newFingerprint) != null) {
                                                            listener.fail(1, "指纹已经存在");
                                                            return;
                                                        }
                                                    }
                                                    LockAuthorCodeItem item;
                                                    if (order == 0) {
                                                        // With order 0 the entry coded as the four-character
                                                        // all-F string is reused. The all-F strings in this
                                                        // file are 12 characters for PINs, 8 for IC cards
                                                        // and 4 for fingerprints, matching each credential's
                                                        // own list.
                                                        item = lockAuthorCodeManager.findMatchItem("FFFF");
                                                    } else {
                                                        item = lockAuthorCodeManager.findMatchItemByOrder(order);
                                                    }
                                                    //判断是更改还是添加
                                                    if (item == null) {
                                                        item = new LockAuthorCodeItem();
                                                        item.setCode(newFingerprint);
                                                        // Fingerprint entries always get code type 0,
                                                        // whether they are new or overwritten.
                                                        item.setCodeType(0);
                                                        item.setOpenModeOnLock(4);
                                                        item.setReserved(new byte[]{0, 0});
                                                        item.setUserId(getCurUser().getMemberIdInt());
                                                        item.setOrder(order);
                                                        lockAuthorCodeManager.addItem(item);
                                                    } else {
                                                        item.setCode(newFingerprint);
                                                        item.setCodeType(0);
                                                        item.setOpenModeOnLock(4);
                                                        item.setReserved(new byte[]{0, 0});
                                                        item.setUserId(getCurUser().getMemberIdInt());
                                                    }
                                                    // Only the fingerprint string changes on the server.
                                                    // The other three codes are resent from auth.
                                                    String codestr = lockAuthorCodeManager.toString(false);
                                                    modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), codestr, auth.getIcCode(), auth.getIdCode(), new AbsListener() {
                                                        @Override
                                                        public void success(int code, Object data) {
                                                            // Updated only after the server accepts, so the lock
                                                            // record that follows matches what the server now
                                                            // holds.
                                                            auth.setFingerprintCode(codestr);

                                                            List<UserAccreditItem> alist = new ArrayList<>();
                                                            UserAccreditItem item = new UserAccreditItem();
                                                            item.setUserId(getCurUser().getMemberIdInt());
                                                            item.setIsPinCode(auth.getIsPinCode());
                                                            item.setPinCode(auth.getPinCode());
                                                            item.setIsFingerprintCode(auth.getIsFingerprintCode());
                                                            item.setFingerprintCode(auth.getFingerprintCode());
                                                            item.setIsIcCode(auth.getIsIcCode());
                                                            item.setIcCode(auth.getIcCode());
                                                            item.setIdCode(auth.getIdCode());
                                                            item.setStatus(auth.getStatus());
                                                            item.setUseStartTime(auth.getUseStartTime());
                                                            item.setUseEndTime(auth.getUseEndTime());
                                                            item.setAuthenticationTime(auth.getAuthenticationTime());
                                                            item.setNextVerifyTime(auth.getNextVerifyTime());
                                                            item.setFrequency(auth.getFrequency());
                                                            item.setFrequencyMode(auth.getFrequencyMode());
                                                            item.setUserType(auth.getUserType());

                                                            // Same alert id clamp as the other set methods.
                                                            int alertId = (auth.getAlertId() > 0 ? auth.getAlertId() : 0);
                                                            alist.add(item);
                                                            // Thread pool hop for the blocking getServerTime
                                                            // call made inside the batch write.
                                                            ThreadPoolManager.getInstance().execute(() -> {
                                                                BLEManager.getInstance(mContext).getLockManager().batchWriteAuthInfo(alist, lockInfo.getAccreditTime(), getServerTime(), alertId, new WriteAuthInfoListener() {
                                                                    @Override
                                                                    public void success(int code, Object data) {
                                                                        listener.success(code, null);
                                                                    }

                                                                    @Override
                                                                    public void fail(int code, String message) {
                                                                        listener.fail(code, message);
                                                                    }
                                                                });
                                                            });
                                                        }

                                                        @Override
                                                        public void fail(int code, String message) {
                                                            listener.fail(code, message);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    listener.fail(code, message);
                                                }
                                            });
                                        } else {
                                            // Reported as code 1 when the user has no
                                            // authorization for this lock, and the read
                                            // fingerprint is discarded.
                                            listener.fail(1, "未找到该用户在锁上的授权信息");
                                        }
                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        listener.fail(1, message);
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String message) {
                                listener.fail(code, message);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {
                        listener.fail(code, "IC卡读取失败");
                    }
                });

            }
        });
    }

    /**
     * Cancels a pending IC-card or fingerprint read on the lock and passes the result through with
     * null data. No login or connection check is made first.
     */
    @Override
    public void stopReadICFinger(AbsListener listener) {
        BLEManager.getInstance(mContext).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
            @Override
            public void success(int code, Object data) {
                listener.success(code, null);
            }

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }
        });
    }

    /**
     * Cancels a pending ID-card read. Like stopReadICFinger, it does no checks and forwards the
     * lock's code, with null data on success.
     */
    @Override
    public void stopReadIDCard(AbsListener listener) {
        BLEManager.getInstance(mContext).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
            @Override
            public void success(int code, Object data) {
                listener.success(code, null);
            }

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }
        });
    }

    /**
     * Registers an ID card's DN code for the current user. idcardno must have exactly 18
     * characters and dncode exactly 64. The DN code is what gets matched against the lock's
     * authorizations and stored.
     */
    @Override
    public void setIDCard(String idcardno, String dncode, AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(idcardno) || idcardno.length() != 18) {
            listener.fail(1, "身份证号码格式错误");
            return;
        }
        if (TextUtils.isEmpty(dncode) || dncode.length() != 64) {
            listener.fail(1, "DN码格式错误");
            return;
        }
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        //获取LockInfo
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                //获取用户授权信息
                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                    @Override
                    public void success(int code, AuthorizeInfo auth) {
                        if (auth != null) {
                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                            // Unlike the other set methods, the manager starts from an empty
                            // string rather than auth.getIdCode(). The new entry is appended
                            // without looking for a reusable entry, always at order 0.
                            lockAuthorCodeManager.initWithString(3, "");
                            getAuthorListOnLock(lockInfo.getSn(), new AbsListener<Accredit>() {
                                @Override
                                public void success(int code, Accredit accredit) {
                                    // Any authorization on the lock whose ID code list already
                                    // holds this DN code blocks the addition with code 1.
                                    for (Accredit.ListBean authlistItem : accredit.getList()) {
                                        LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                        lockAuthorCodeManager.initWithString(3, authlistItem.getIdCode());
                                        if (lockAuthorCodeManager.findMatchItem(dncode) != null) {
                                            listener.fail(1, "身份证已经存在");
                                            return;
                                        }
                                    }
                                    LockAuthorCodeItem item = new LockAuthorCodeItem();
                                    item.setCode(dncode);
                                    // ID-card entries use code type 0 and open mode 3, the value
                                    // this file pairs with ID cards throughout, including
                                    // removeIDCard.
                                    item.setCodeType(0);
                                    item.setOpenModeOnLock(3);
                                    item.setReserved(new byte[]{0, 0});
                                    item.setUserId(getCurUser().getMemberIdInt());
                                    item.setOrder(0);
                                    lockAuthorCodeManager.addItem(item);

                                    // The serialized list replaces the ID code on the server. The
                                    // PIN, fingerprint and IC codes are resent unchanged.
                                    String codestr = lockAuthorCodeManager.toString(false);
                                    modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), auth.getFingerprintCode(), auth.getIcCode(), codestr, new AbsListener() {
                                        @Override
                                        public void success(int code, Object data) {
                                            // auth gets the new ID string before the lock record
                                            // is built, so the lock and server carry the same
                                            // value.
                                            auth.setIdCode(codestr);
                                            List<UserAccreditItem> alist = new ArrayList<>();
                                            UserAccreditItem item = new UserAccreditItem();
                                            item.setUserId(getCurUser().getMemberIdInt());
                                            item.setIsPinCode(auth.getIsPinCode());
                                            item.setPinCode(auth.getPinCode());
                                            item.setIsFingerprintCode(auth.getIsFingerprintCode());
                                            item.setFingerprintCode(auth.getFingerprintCode());
                                            item.setIsIcCode(auth.getIsIcCode());
                                            item.setIcCode(auth.getIcCode());
                                            item.setIdCode(auth.getIdCode());
                                            item.setStatus(auth.getStatus());
                                            item.setUseStartTime(auth.getUseStartTime());
                                            item.setUseEndTime(auth.getUseEndTime());
                                            item.setAuthenticationTime(auth.getAuthenticationTime());
                                            item.setNextVerifyTime(auth.getNextVerifyTime());
                                            item.setFrequency(auth.getFrequency());
                                            item.setFrequencyMode(auth.getFrequencyMode());
                                            item.setUserType(auth.getUserType());
                                            // Same alert id clamp as the other set methods,
                                            // applied before the thread pool write.
                                            int alertId = (auth.getAlertId() > 0 ? auth.getAlertId() : 0);
                                            alist.add(item);
                                            ThreadPoolManager.getInstance().execute(() -> {
                                                BLEManager.getInstance(mContext).getLockManager().batchWriteAuthInfo(alist, lockInfo.getAccreditTime(), getServerTime(), alertId, new WriteAuthInfoListener() {
                                                    @Override
                                                    public void success(int code, Object data) {
                                                        listener.success(code, null);
                                                    }

                                                    @Override
                                                    public void fail(int code, String message) {
                                                        listener.fail(code, message);
                                                    }
                                                });
                                            });
                                        }

                                        @Override
                                        public void fail(int code, String message) {
                                            listener.fail(code, message);
                                        }
                                    });
                                }

                                @Override
                                public void fail(int code, String message) {
                                    listener.fail(code, message);
                                }
                            });

                        } else {
                            listener.fail(1, "未找到该用户在锁上的授权信息");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        listener.fail(1, message);
                    }
                });

            }
        });
    }

    /**
     * Removes one PIN. After the login, length and BLE checks, the user's own PIN list is searched
     * for the converted PIN. The lock deletes the entry by its order and user id, and only then is
     * the shortened list saved on the server.
     */
    @Override
    public void removePassword(final String pwd, AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            listener.fail(1, "密码格式错误，必须为6位数字");
            return;
        }

        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                // The authorization lookup runs on the thread pool, as in setPassword, and a null
                // result reports code 1.
                ThreadPoolManager.getInstance().execute(() -> {
                    getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                        @Override
                        public void success(int code, AuthorizeInfo auth) {
                            if (auth != null) {
                                LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                                lockAuthorCodeManager.initWithString(1, auth.getPinCode());
                                String hex = NumberUtils.numberToAscii(pwd);
                                // Only the user's own PINs are searched, not other users' entries
                                // on the lock. The PIN must be converted the same way as in
                                // setPassword to match, and a miss reports code 1.
                                LockAuthorCodeItem item = lockAuthorCodeManager.findMatchItem(hex);
                                if (item == null) {
                                    listener.fail(1, "密码不存在");
                                    return;
                                }
                                ThreadPoolManager.getInstance().execute(() -> {
                                    // Mode 1, together with the entry's stored order and user id,
                                    // tells the lock which PIN entry to delete.
                                    BLEManager.getInstance(mContext).getLockManager().removeAutoInfo(1, item.getOrder(), item.getUserId(), new RemoveAutoInfoListener() {
                                        @Override
                                        public void success(int code, Object data) {
                                            // The local list is changed only after the lock
                                            // confirms. A failed Bluetooth removal therefore
                                            // leaves both the list and the server untouched. No
                                            // lock rewrite follows, so the server update is the
                                            // last step.
                                            lockAuthorCodeManager.removeItem(item);
                                            String pinCode = lockAuthorCodeManager.toString(false);
                                            auth.setPinCode(pinCode);
                                            modifyUserAuthorize(lockInfo.getSn(), pinCode, auth.getFingerprintCode(), auth.getIcCode(), auth.getIdCode(), new AbsListener() {
                                                @Override
                                                public void success(int code, Object data) {
                                                    listener.success(code, null);
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    listener.fail(code, message);
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(int code, String message) {
                                            listener.fail(code, message);
                                        }
                                    });
                                });
                            } else {
                                listener.fail(1, "未找到该用户在锁上的授权信息");
                            }
                        }

                        @Override
                        public void fail(int code, String message) {
                            listener.fail(1, message);
                        }
                    });
                });
            }
        });
    }

    /**
     * Removes the IC card at a given order from the current user's list, using the same lock-first
     * sequence as removePassword. Order must be 0..255, and every local failure reports code 1.
     */
    @Override
    public void removeICCcard(int order, AbsListener listener) {

        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (order < 0 || order > 255) {
            listener.fail(1, "order必须在0~255之间");
            return;
        }

        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                    @Override
                    public void success(int code, AuthorizeInfo auth) {
                        if (auth != null) {
                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                            lockAuthorCodeManager.initWithString(2, auth.getIcCode());
                            // The card is found by its order alone. No entry with that order
                            // reports code 1 before any Bluetooth traffic.
                            LockAuthorCodeItem item = lockAuthorCodeManager.findMatchItemByOrder(order);
                            if (item == null) {
                                listener.fail(1, "找不到该序号的IC卡");
                                return;
                            }
                            ThreadPoolManager.getInstance().execute(() -> {
                                // Mode 2 with the entry's order and user id removes the card on
                                // the lock. The thread pool runs this BLE call, as in
                                // removePassword.
                                BLEManager.getInstance(mContext).getLockManager().removeAutoInfo(2, item.getOrder(), item.getUserId(), new RemoveAutoInfoListener() {
                                    @Override
                                    public void success(int code, Object data) {
                                        // After the lock deletes the card, the remaining IC
                                        // entries are reserialized and sent as the user's new IC
                                        // code. The other three codes are unchanged.
                                        lockAuthorCodeManager.removeItem(item);
                                        String icCode = lockAuthorCodeManager.toString(false);
                                        auth.setIcCode(icCode);
                                        modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), auth.getFingerprintCode(), icCode, auth.getIdCode(), new AbsListener() {
                                            @Override
                                            public void success(int code, Object data) {
                                                listener.success(code, null);
                                            }

                                            @Override
                                            public void fail(int code, String message) {
                                                listener.fail(code, message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        listener.fail(code, message);
                                    }
                                });
                            });
                        } else {
                            listener.fail(1, "未找到该用户在锁上的授权信息");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        listener.fail(1, message);
                    }
                });
            }
        });
    }

    /**
     * Removes the fingerprint at a given order, mirroring removeICCcard with mode 4. Order must be
     * 0..255.
     */
    @Override
    public void removeFingerprint(int order, AbsListener listener) {

        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (order < 0 || order > 255) {
            listener.fail(1, "order必须在0~255之间");
            return;
        }
        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                    @Override
                    public void success(int code, AuthorizeInfo auth) {
                        if (auth != null) {
                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                            lockAuthorCodeManager.initWithString(4, auth.getFingerprintCode());
                            // Looks the fingerprint up by order in the user's own list only. A
                            // miss reports code 1.
                            LockAuthorCodeItem item = lockAuthorCodeManager.findMatchItemByOrder(order);
                            if (item == null) {
                                listener.fail(1, "找不到该序号的指纹");
                                return;
                            }
                            ThreadPoolManager.getInstance().execute(() -> {
                                // The lock is told to delete mode 4 at the entry's order for the
                                // entry's user id. The server is updated only after it succeeds.
                                BLEManager.getInstance(mContext).getLockManager().removeAutoInfo(4, item.getOrder(), item.getUserId(), new RemoveAutoInfoListener() {
                                    @Override
                                    public void success(int code, Object data) {
                                        // The fingerprint list without the removed entry becomes
                                        // the new fingerprint code on both auth and the server.
                                        lockAuthorCodeManager.removeItem(item);
                                        String fpCode = lockAuthorCodeManager.toString(false);
                                        auth.setFingerprintCode(fpCode);
                                        modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), fpCode, auth.getIcCode(), auth.getIdCode(), new AbsListener() {
                                            @Override
                                            public void success(int code, Object data) {
                                                listener.success(code, null);
                                            }

                                            @Override
                                            public void fail(int code, String message) {
                                                listener.fail(code, message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        listener.fail(code, message);
                                    }
                                });
                            });
                        } else {
                            listener.fail(1, "未找到该用户在锁上的授权信息");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        listener.fail(1, message);
                    }
                });
            }
        });

    }

    /**
     * Removes the user's first ID-card entry. A null or empty list reports code 1, meaning no ID
     * card is set.
     */
    @Override
    public void removeIDCard(AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        //判断BLE是否连接
        if (!BLEManager.getInstance(mContext).isConnect()) {
            listener.fail(1, "BLE未连接");
            return;
        }
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                getUserLockAuthorizeInfo(lockInfo.getSn(), new AbsListener<AuthorizeInfo>() {
                    @Override
                    public void success(int code, AuthorizeInfo auth) {
                        if (auth != null) {
                            LockAuthorCodeManager lockAuthorCodeManager = new LockAuthorCodeManager();
                            lockAuthorCodeManager.initWithString(3, auth.getIdCode());
                            // Only the entry at index 0 is removed, even if the parsed list holds
                            // more than one.
                            if (lockAuthorCodeManager.getList() != null && lockAuthorCodeManager.getList().size() > 0) {
                                LockAuthorCodeItem item = lockAuthorCodeManager.getList().get(0);
                                // Here the entry leaves the local list before the lock is asked to
                                // delete it. auth.setIdCode runs only after the server accepts the
                                // new string.
                                lockAuthorCodeManager.removeItem(item);
                                // Unlike the other removals, this Bluetooth call is made directly
                                // rather than through ThreadPoolManager.
                                BLEManager.getInstance(mContext).getLockManager().removeAutoInfo(3, item.getOrder(), item.getUserId(), new RemoveAutoInfoListener() {
                                    @Override
                                    public void success(int code, Object data) {
                                        String newCode = lockAuthorCodeManager.toString(false);
                                        modifyUserAuthorize(lockInfo.getSn(), auth.getPinCode(), auth.getFingerprintCode(), auth.getIcCode(), newCode, new AbsListener() {
                                            @Override
                                            public void success(int code, Object data) {
                                                auth.setIdCode(newCode);
                                                listener.success(code, null);
                                            }

                                            @Override
                                            public void fail(int code, String message) {
                                                listener.fail(code, message);
                                            }
                                        });

                                    }

                                    @Override
                                    public void fail(int code, String message) {
                                        listener.fail(code, message);
                                    }
                                });
                            } else {
                                listener.fail(1, "删除失败，未设置身份证");
                            }
                        } else {
                            listener.fail(1, "未找到该用户在锁上的授权信息");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        listener.fail(1, message);
                    }
                });
            }
        });
    }

    /**
     * Starts an ID-card read on the lock and forwards success, failure and progress to the caller
     * unchanged. No login or connection check is made.
     */
    @Override
    public void readIDCard(ReadIDCardListener listener) {
        BLEManager.getInstance(mContext).getLockManager().readIDCard("", new ReadIDCardListener() {
            @Override
            public void success(int code, IdCard idCard) {
                listener.success(code, idCard);
            }

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
                // After the caller is told of the failure, the lock is also sent showMsg with 6
                // and null.
                BLEManager.getInstance(mContext).getLockManager().showMsg(6, null);
            }

            @Override
            public void progress(int code, String message, int percent) {
                listener.progress(code, message, percent);
            }
        });
    }

    /**
     * Reading an EID requires a valid session. Success and failure are then passed through without
     * change.
     */
    @Override
    public void readEIDCard(ReaderEIDListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        BLEManager.getInstance(mContext).getLockManager().readEID(new ReaderEIDListener() {
            @Override
            public void success(int code, IdCard idCard) {
                listener.success(code, idCard);
            }

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }
        });
    }

    /**
     * Adapts GetLockInfoListener to AbsListener with no login or connection checks, forwarding the
     * lock's code and entity.
     */
    @Override
    public void getLockInfo(AbsListener<LockInfoEntity> listener) {
        BLEManager.getInstance(mContext).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }

            @Override
            public void success(int code, LockInfoEntity lockInfoEntity) {
                listener.success(code, lockInfoEntity);
            }
        });
    }

    //修改用户授权信息（锁序列号、用户密码、用户指纹、用户IC、用户ID、回调）
    private void modifyUserAuthorize(String snid, String pinCode, String fingerPrintCode, String ICCode, String idCode, AbsListener listener) {
        // The request is enqueued from the thread pool, and Retrofit still delivers the callback
        // asynchronously. Success is code 2 with null data. A non-"SUCCESS" reply passes the
        // server description, which may be null, with code 1.
        ThreadPoolManager.getInstance().execute(() -> {
            service.merchant_smartlock_changeInfo(snid, pinCode, fingerPrintCode, ICCode, idCode).enqueue(new Callback<Result_Api>() {
                @Override
                public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                    if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                        listener.success(2, null);
                    } else {
                        listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                    }
                }

                @Override
                public void onFailure(Call<Result_Api> call, Throwable t) {
                    listener.fail(1, "网络错误");
                }
            });
        });
    }

    //通过序列号获取用户授权信息
    @Override
    public void getUserLockAuthorizeInfo(String serialNo, AbsListener<AuthorizeInfo> listener) {
        // Filters the full list from getUserAllAuthorizeInfo and returns the first authorization
        // whose serial number equals serialNo exactly. A null or empty list, or no match, still
        // calls success with null data, so callers must check for null rather than rely on fail.
        getUserAllAuthorizeInfo(new AbsListener<List<AuthorizeInfo>>() {
            @Override
            public void success(int code, List<AuthorizeInfo> data) {
                if (data != null && data.size() > 0) {
                    for (AuthorizeInfo ai : data) {
                        if (ai.getSerialNo().equals(serialNo)) {
                            listener.success(code, ai);
                            return;
                        }
                    }
                }
                listener.success(code, null);
            }

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
            }
        });

    }

    @Override
    public void getUserAllAuthorizeInfo(AbsListener<List<AuthorizeInfo>> listener) {
        // Fetches every authorization of the current user. Status must be exactly "SUCCESS", and
        // the list may still be null, which getUserLockAuthorizeInfo treats as no match.
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        service.home().enqueue(new Callback<Result_Api<List<AuthorizeInfo>>>() {
            @Override
            public void onResponse(Call<Result_Api<List<AuthorizeInfo>>> call, Response<Result_Api<List<AuthorizeInfo>>> response) {
                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, response.body().getT());
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api<List<AuthorizeInfo>>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    @Override
    public void getServicePhoneNum(AbsListener<String> listener) {
        // Requires a session and returns the server's string with code 2. Failures follow the same
        // code 1 and description rules as the other server helpers.
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        service.tel().enqueue(new Callback<Result_Api<String>>() {
            @Override
            public void onResponse(Call<Result_Api<String>> call, Response<Result_Api<String>> response) {
                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, response.body().getT());
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api<String>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Searches unlock records for one lock. page is 1-based, since the offset sent is (page - 1) *
     * pageSize. For example, page 3 with pageSize 20 asks for records starting at offset 40, and
     * page 1 starts at 0.
     */
    @Override
    public void getUnlockRecord(String serialNo, String pinCode, Date minDate, Date maxDate, int page, int pageSize, AbsListener<SmartlockRecordResult> listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(serialNo)) {
            listener.fail(1, "序列号不能为空");
            return;
        }
        // Null dates are sent as empty strings. Non-null ones are formatted with
        // DateUtils.dateToFullStr before the request.
        String minstr = "";
        String maxstr = "";
        if (minDate != null) {
            minstr = DateUtils.dateToFullStr(minDate);
        }
        if (maxDate != null) {
            maxstr = DateUtils.dateToFullStr(maxDate);
        }
        // The current user's member id is sent with the query along with the optional PIN code
        // filter. getCurUser is non-null here because isLogin passed.
        service.unlockrecord_search(serialNo, (page - 1) * pageSize, pageSize, pinCode, minstr, maxstr, getCurUser().getMemberId())
                .enqueue(new Callback<Result_Api<SmartlockRecordResult>>() {
                    @Override
                    public void onResponse(Call<Result_Api<SmartlockRecordResult>> call, Response<Result_Api<SmartlockRecordResult>> response) {
                        if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                            listener.success(2, response.body().getT());
                        } else {
                            listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result_Api<SmartlockRecordResult>> call, Throwable t) {
                        listener.fail(1, "网络错误");
                    }
                });
    }

    /**
     * Sends a problem report for a lock. The serial number and the description must both be
     * non-empty, and a successful reply gives code 2 with null data.
     */
    @Override
    public void reportBug(String sn, String info, AbsListener listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(info)) {
            listener.fail(1, "锁序列号和问题描述不能为空");
            return;
        }
        service.declare(sn, info).enqueue(new Callback<Result_Api>() {
            @Override
            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, null);
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Synchronous: execute() blocks the calling thread until the server answers, which is why
     * every call to it in this class sits inside a ThreadPoolManager task. If the body or its
     * server time is null, or on an IOException, it returns the device clock in milliseconds.
     */
    @Override
    public long getServerTime() {
        try {
            Response<Result_Api<Long>> response = service.getSystemTime().execute();
            if (response.body() != null && response.body().getServerTime() != null) {
                return response.body().getServerTime();
            } else {
                return new Date().getTime();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Date().getTime();
        }
    }

    @Override
    public void getMemberAvatar(String idCardNo, AbsListener<String> listener) {
        // Requires a session and a non-empty ID card number. The avatar value is returned as the
        // server's string, without change.
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(idCardNo)) {
            listener.fail(1, "身份证号不能为空");
            return;
        }
        service.getMemberAvatar(idCardNo).enqueue(new Callback<Result_Api<String>>() {
            @Override
            public void onResponse(Call<Result_Api<String>> call, Response<Result_Api<String>> response) {
                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, response.body().getT());
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api<String>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Lists every authorization the server holds for this lock, which the set methods use for
     * cross-user duplicate checks. The second argument is always 0L.
     */
    @Override
    public void getAuthorListOnLock(String serialNo, AbsListener<Accredit> listener) {
        if (!isLogin()) {
            listener.fail(1, "未登录或登录失效");
            return;
        }
        if (TextUtils.isEmpty(serialNo)) {
            listener.fail(1, "锁序列号不能为空");
            return;
        }
        // A "SUCCESS" reply passes its Accredit object as-is with code 2. The set methods then
        // iterate accredit.getList() directly.
        service.allModifyValidAuthor(serialNo, 0L).enqueue(new Callback<Result_Api<Accredit>>() {
            @Override
            public void onResponse(Call<Result_Api<Accredit>> call, Response<Result_Api<Accredit>> response) {

                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, response.body().getT());
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api<Accredit>> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Requests an SMS code for the phone login. No session is required, but service must already
     * exist, since it is used without a check.
     */
    @Override
    public void sendSmsCode(String mobile, AbsListener listener) {
        if (TextUtils.isEmpty(mobile)) {
            listener.fail(1, "手机号不能为空s");
            return;
        }
        service.sendLoginSmsCode(mobile).enqueue(new Callback<Result_Api>() {
            @Override
            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {

                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    listener.success(2, null);
                } else {
                    listener.fail(1, response.body() != null ? response.body().getDescription() : "网络错误");
                }
            }

            @Override
            public void onFailure(Call<Result_Api> call, Throwable t) {
                listener.fail(1, "网络错误");
            }
        });
    }
}

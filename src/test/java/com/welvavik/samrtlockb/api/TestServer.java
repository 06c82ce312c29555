package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.utils.AppManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SmartLockServer;

/**
 * The replacement server for tests: started once on a free port, before URLConstant reads
 * "smartlock.server". Call get() before the app's classes are used.
 */
public class TestServer {
    private static SmartLockServer server;

    public static synchronized SmartLockServer get() {
        try {
            if (server == null && System.getProperty("smartlock.server") == null) {
                server = SmartLockServer.start(0);
                System.setProperty("smartlock.server", server.url());
            }
            if (server == null || !server.url().equals(URLConstant.SERVER)) {
                // URLConstant was read before: serve where it points
                if (server != null) {
                    server.stop();
                }
                server = SmartLockServer.start(URI.create(URLConstant.SERVER).getPort());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Runs the main looper until done holds (answers of enqueued calls come on it). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Adds a lock to the factory catalogue and installs it for the logged-in merchant. */
    public static String install(String serialNo, String mac) throws IOException {
        get().addLock(serialNo, mac);
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        if (!service.init_install(serialNo).execute().body().isSuccess()) {
            throw new AssertionError("not installed: " + serialNo);
        }
        return serialNo;
    }

    /** Logs in with the SMS code the server sent to the mobile and keeps the user as the JS bridge does. */
    public static User login(String mobile) throws IOException {
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        service.sms_sendLoginSmsCode(mobile, new HashMap<>()).execute();
        List<String> sms = get().sms(mobile);
        String code = sms.get(sms.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1");
        User user = service.login(mobile, code).execute().body().getT();
        // as the H5 page's setLoginInfo hands it over: an anonymous subclass
        AppManager.getInstance().addUser(new User() {
            {
                setAccessToken(user.getAccessToken());
                setMerchantId(user.getMerchantId());
                setMobile(user.getMobile());
                setRealName(user.getRealName());
                setIdentityCard(user.getIdentityCard());
            }
        });
        return user;
    }
}

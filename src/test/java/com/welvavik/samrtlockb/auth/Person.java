package com.welvavik.samrtlockb.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.lock.LockScreens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a person presents in these tests: his ID card (smartlock.idcard, read by the lock stand-in
 * and the holy-monster stand-in) and his face before the camera (smartlock.camera.picture), both
 * drawn here as small pictures: a bright disc ("the face") on a grey background.
 */
public class Person {
    public static final String NAME = "张三";
    static final String DN = String.join("", Collections.nCopies(32, "A5"));
    static final String MAC = System.getProperty("smartlock.lock.mac", "C8:47:8C:00:00:01");
    static final String TENANT = "13900000001";
    static final int ROOM = 301;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the screen as the system does; leave() closes it. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Closes the screens (their timers and reads stop), takes the card and the photo away. */
    public static void leave() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        System.clearProperty("smartlock.idcard");
        System.clearProperty("smartlock.camera.picture");
    }

    /** What the page's accredit / accreditNFC put for the tenant of check-in 71 (member 81). */
    static Bundle accredit(String sn, String number) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "wyfCustomer");
        bundle.putBoolean("bind", true);
        bundle.putString("mac", MAC);
        bundle.putString("serialNo", sn);
        bundle.putInt("orderCheckinId", 71);
        bundle.putLong("memberId", 81L);
        bundle.putString("name", NAME);
        bundle.putString("outMobile", TENANT);
        bundle.putString("identityCard", number);
        bundle.putInt("roomId", ROOM);
        bundle.putInt("isAuth", 0);
        return bundle;
    }

    /** Puts an ID card with this number (and the portrait: the face at (32, 40)) on the readers. */
    public static void presentCard(String number) throws IOException {
        File portrait = picture(32, 40, 40);
        File card = File.createTempFile("idcard", ".properties");
        card.deleteOnExit();
        String text = "name=" + NAME + "\ngender=1\nethnic=01\nbirthday=19900307\naddress=北京市东城区\nnumber=" + number
                + "\nissuing=东城分局\nissuingDate=20100101\nexpiryDate=长期\ndn=" + DN + "\nportrait=" + portrait.getPath() + "\n";
        Files.write(card.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("smartlock.idcard", card.getPath());
    }

    /**
     * Puts a photo before the camera: the card holder's face, taken anew (moved a little, another
     * background), another face, or the card's portrait itself.
     */
    public static void faceBeforeCamera(String which) throws IOException {
        File photo = "same".equals(which) ? picture(33, 41, 70) : "other".equals(which) ? picture(14, 16, 200) : picture(32, 40, 40);
        System.setProperty("smartlock.camera.picture", photo.getPath());
    }

    /**
     * A 102x126 JPEG (the size of an ID card portrait) with a disc of radius 20 at (cx, cy); the
     * background's grain keeps the file over the 1.6 KB a portrait on the NFC reader needs.
     */
    private static File picture(int cx, int cy, int background) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 102; x++) {
            for (int y = 0; y < 126; y++) {
                int grey = (x - cx) * (x - cx) + (y - cy) * (y - cy) < 400 ? 230 : background + (x + y) % 7;
                bitmap.setPixel(x, y, 0xff000000 | grey << 16 | grey << 8 | grey);
            }
        }
        File file = File.createTempFile("picture", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A merchant with this ID card, logged in, who installed the lock; answers the lock as the server shows it. */
    static SmartLock merchantsLock(String number) throws Exception {
        TestServer.get().addAccount("13900000004", NAME, number);
        TestServer.login("13900000004");
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        String sn = lockInfo().getSn();
        // the lock as it leaves the factory: other tests may have installed it for another merchant
        TestServer.get().addLock(sn, MAC);
        service.init_install(sn).execute();
        return service.smartlock_banner(sn).execute().body().getT().getBanner();
    }

    /** What the ID card screen, started with these extras, hands the face screen. */
    static Intent faceScreenIntent(Bundle extras) {
        start(AuthenticationActivity.class, new Intent().putExtras(extras));
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(FaceAuthActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The face screen the ID card screen opened, when it takes its first photo (4 s). */
    static FaceAuthActivity faceScreen(Bundle extras) {
        FaceAuthActivity face = start(FaceAuthActivity.class, faceScreenIntent(extras)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return face;
    }

    static LockInfoEntity lockInfo() throws InterruptedException {
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        LockScreens.connect().getLockInfo(new GetLockInfoListener() {
            @Override
            public void success(int code, LockInfoEntity info) {
                answer.add(info);
            }

            @Override
            public void fail(int code, String message) {
                answer.add(message);
            }
        });
        return (LockInfoEntity) answer.poll(15, TimeUnit.SECONDS);
    }

    /** Waits for the app to start the screen, and starts it. */
    public static <T extends Activity> T next(Class<T> screen) {
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent).get();
    }

    /** The screen the app started last, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the loading box (LoadingUtil) shows this text. */
    static void awaitBox(String text) {
        TestServer.await(() -> text.equals(boxText()));
    }

    static String boxText() {
        return LockScreens.loadingText();
    }
}

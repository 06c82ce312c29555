/*
 * Drives the face screens through failure paths over the shared test server. Each test sets up a
 * merchant's lock or a guest, lays an ID card on the readers and puts a picture before the camera.
 * It then opens the face screen through the intent the ID card screen builds, and waits for a
 * toast, the loading box's text, a log line or the screen finishing. Some tests first make the
 * server fail one named call. Person.leave runs after each test, so screens and the card and photo
 * properties do not carry over.
 */
package com.welvavik.samrtlockb.auth;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthArcsoftActivity;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.LockApiService;
import com.welvavik.samrtlockb.api.LockRetrofitFactory;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face screens when the face does not pass: FaceAuthActivity's failed compares and its 60 s
 * timeout, and FaceAuthArcsoftActivity, whose engine the licence check refuses; and when a server
 * answers an HTTP error with no body.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceAuthTest {
    /**
     * In every test here, the card presented carries the same number as the account, check-in or
     * member the screen is asked about.
     */
    private static final String NUMBER = "530102199001010127";

    @BeforeClass
    public static void server() {
        // Runs once per class, so the server listens where URLConstant points before any test
        // makes a call.
        TestServer.get();
    }

    @After
    public void tearDown() {
        // Destroys the screens Person.start opened and clears the card and camera properties, so
        // one test's timers and picture cannot reach the next.
        Person.leave();
    }

    /** The merchant's unlock (SettingActivity: FACE_TYPE 2), his card on the lock's reader. */
    private static Bundle unlock() throws Exception {
        // Logs in a merchant with this card number and installs the lock for him; the banner
        // answer supplies the SmartLock that is passed on.
        SmartLock lock = Person.merchantsLock(NUMBER);
        Person.presentCard(NUMBER);
        Bundle bundle = new Bundle();
        // On the unlock path, serialNo carries the lock's MAC, not its serial number.
        bundle.putString("serialNo", lock.getMac());
        bundle.putInt("FACE_TYPE", 2);
        bundle.putSerializable("smartlock", lock);
        return bundle;
    }

    @Test
    public void anotherFaceOrAPhotoIsAskedAgain() throws Exception {
        Person.allowCamera();
        Bundle bundle = unlock();
        // 'other' draws the disc at (14, 16) on a background of 200, far from the portrait's disc
        // at (32, 40), so the compare is expected to fail.
        Person.faceBeforeCamera("other");
        FaceAuthActivity face = Person.faceScreen(bundle);
        TestServer.await(() -> ShadowToast.showedToast("请换个姿势"));
        String similarity = ((TextView) face.findViewById(R.id.tv_face_compare_result)).getText().toString();
        // A refused face is expected to leave the similarity view empty.
        assertEquals("", similarity);

        // 'portrait' draws exactly the card's portrait (disc at (32, 40), background 40), which
        // the screen is expected to reject as a photo.
        Person.faceBeforeCamera("portrait");
        // Four seconds of clock let the screen take its next photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestServer.await(() -> ShadowToast.showedToast("请不要使用照片"));
        // A refused photo does not close the screen, so the person can try again.
        assertFalse(face.isFinishing());
    }

    @Test
    public void nobodyBeforeTheCameraTimesOut() throws Exception {
        Person.allowCamera();
        // No picture is put before the camera here; backdating the start field by 60000 ms after
        // the screen opens makes its next elapsed-time check see the 60 s limit reached without
        // running the clock that long.
        FaceAuthActivity face = Person.faceScreen(unlock());
        // a minute has gone by
        ReflectionHelpers.setField(face, "activityStartTime", System.currentTimeMillis() - 60000);
        Person.awaitBox("认证超时");
        // The screen is only expected to finish after two more seconds of clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(face.isFinishing());
    }

    @Test
    public void theArcsoftEngineIsRefusedItsLicence() throws Exception {
        // The Arcsoft screen is started with the intent the ID card screen built, and this test
        // grants no camera permission.
        FaceAuthArcsoftActivity face = Person.start(FaceAuthArcsoftActivity.class, Person.faceScreenIntent(unlock())).get();
        assertEquals(Person.NAME, ((TextView) face.findViewById(R.id.face_tv_name)).getText().toString());
        // Only the first four and the last four of the 18 characters are expected to show, with
        // the 10 between masked by asterisks.
        assertEquals("5301**********0127", ((TextView) face.findViewById(R.id.face_tv_idcard)).getText().toString());
        TestServer.await(() -> ShadowToast.showedToast("活体引擎激活失败，errorcode：90113"));
    }

    @Test
    public void aCheckInTheServerFailsEndsInAnAuthFailure() throws Exception {
        Person.allowCamera();
        // The serial number is read from the lock over the SDK and used for the check-in extras.
        String sn = Person.lockInfo().getSn();
        Person.presentCard(NUMBER);
        Person.faceBeforeCamera("same");
        // Armed before the screen opens, so that the check-in call made after the face passes is
        // the one that fails.
        TestServer.get().failNext("wyf/checkin/handleCheckin", 500);
        FaceAuthActivity face = Person.faceScreen(Person.accredit(sn, NUMBER));
        Person.awaitBox("认证失败");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(face.isFinishing());
    }

    @Test
    public void aVersionUploadTheServerFailsLeavesTheLockBound() throws Exception {
        Person.allowCamera();
        Bundle bundle = unlock();
        // FACE_TYPE 1 replaces unlock()'s 2, turning the merchant's unlock into binding the lock.
        bundle.putInt("FACE_TYPE", 1);
        Person.faceBeforeCamera("same");
        // Only the version upload fails; the bind is still expected to be reported as done, and
        // the failure only logged under the FaceAuthActivity tag.
        TestServer.get().failNext("lock/manager/updatelock", 500);
        Person.faceScreen(bundle);
        Person.awaitBox("绑定成功");
        TestServer.await(() -> ShadowLog.getLogsForTag("FaceAuthActivity").stream().anyMatch(log -> "版本上传失败".equals(log.msg)));
    }

    @Test
    public void theArcsoftScreenShowsTheCardPortraitWhenTheAvatarQueryFails() throws Exception {
        // A merchant with another card number owns this lock, so NUMBER enters only as a guest.
        SmartLock lock = Person.merchantsLock("530102199001010143");
        // Authorizes NUMBER's holder on the lock; the member search then returns that row first on
        // page 0 of size 10.
        LockRetrofitFactory.getINSTANCE().create(LockApiService.class).lockAuthorize("", "", 0, NUMBER, Person.NAME, "13900000005",
                lock.getSerialNo(), "", "", 0, 0, 0, "", "", 0, "", "").execute();
        Member member = RetrofitFactory.getINSTANCE().create(ApiService.class).member_search(lock.getSerialNo(), 0, 10, NUMBER)
                .execute().body().getT().getRows().get(0);
        Person.presentCard(NUMBER);
        Bundle bundle = new Bundle();
        bundle.putInt("FACE_TYPE", 3);
        bundle.putSerializable("member", member);
        bundle.putSerializable("smartlock", lock);
        bundle.putString("serialNo", lock.getSerialNo());
        // With the avatar query failing, the picture must come from the portrait that presentCard
        // wrote.
        TestServer.get().failNext("lock/manager/querymemberavatar", 500);
        FaceAuthArcsoftActivity face = Person.start(FaceAuthArcsoftActivity.class, Person.faceScreenIntent(bundle)).get();
        assertEquals("customer", face.getIntent().getStringExtra("type"));
        ImageView portrait = face.findViewById(R.id.ivPhotoLeft);
        TestServer.await(() -> {
            // Each check also advances the clock by 100 ms, so work the screen posts for later on
            // the main looper gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return portrait.getDrawable() != null;
        });
    }
}

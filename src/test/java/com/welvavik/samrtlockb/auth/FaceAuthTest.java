package com.welvavik.samrtlockb.auth;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthArcsoftActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face screens when the face does not pass: FaceAuthActivity's failed compares and its 60 s
 * timeout, and FaceAuthArcsoftActivity, whose engine the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceAuthTest {
    private static final String NUMBER = "530102199001010127";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        Person.leave();
    }

    /** The merchant's unlock (SettingActivity: FACE_TYPE 2), his card on the lock's reader. */
    private static Bundle unlock() throws Exception {
        SmartLock lock = Person.merchantsLock(NUMBER);
        Person.presentCard(NUMBER);
        Bundle bundle = new Bundle();
        bundle.putString("serialNo", lock.getMac());
        bundle.putInt("FACE_TYPE", 2);
        bundle.putSerializable("smartlock", lock);
        return bundle;
    }

    @Test
    public void anotherFaceOrAPhotoIsAskedAgain() throws Exception {
        Person.allowCamera();
        Bundle bundle = unlock();
        Person.faceBeforeCamera("other");
        FaceAuthActivity face = Person.faceScreen(bundle);
        TestServer.await(() -> ShadowToast.showedToast("请换个姿势"));
        String similarity = ((TextView) face.findViewById(R.id.tv_face_compare_result)).getText().toString();
        assertEquals("", similarity);

        Person.faceBeforeCamera("portrait");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestServer.await(() -> ShadowToast.showedToast("请不要使用照片"));
        assertFalse(face.isFinishing());
    }

    @Test
    public void nobodyBeforeTheCameraTimesOut() throws Exception {
        Person.allowCamera();
        FaceAuthActivity face = Person.faceScreen(unlock());
        // a minute has gone by
        ReflectionHelpers.setField(face, "activityStartTime", System.currentTimeMillis() - 60000);
        Person.awaitBox("认证超时");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(face.isFinishing());
    }

    @Test
    public void theArcsoftEngineIsRefusedItsLicence() throws Exception {
        FaceAuthArcsoftActivity face = Person.start(FaceAuthArcsoftActivity.class, Person.faceScreenIntent(unlock())).get();
        assertEquals(Person.NAME, ((TextView) face.findViewById(R.id.face_tv_name)).getText().toString());
        assertEquals("5301**********0127", ((TextView) face.findViewById(R.id.face_tv_idcard)).getText().toString());
        TestServer.await(() -> ShadowToast.showedToast("活体引擎激活失败，errorcode：90113"));
    }
}

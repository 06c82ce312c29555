/*
 * Runs AuthenticationActivity with the extras its callers put, over the shared test server, and
 * then the face screen it opens. The tests assert on the loading box's text, the screens the app
 * started and the lock's ID card count. Camera permission is granted before each test, and
 * Person.leave clears screens, card and photo after it. The card presented decides whether the
 * flow reaches the face screen at all.
 */
package com.welvavik.samrtlockb.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.MemberAuthorActivity;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.LockRetrofitFactory;
import com.welvavik.samrtlockb.api.LockApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AuthenticationActivity (the ID card on the lock's reader), started with what its callers put, then
 * the face screen it opens, to the job's end: a card that is not the one asked for, the merchant's
 * unlock, a guest's ID card written to the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockReaderTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() {
        // Granted before every test, so any test here that reaches the face screen finds the
        // camera allowed.
        Person.allowCamera();
    }

    @After
    public void tearDown() {
        Person.leave();
    }

    @Test
    public void anotherCardIsRefused() throws Exception {
        // The card on the reader ends in 046, while the screen is asked for the number ending in
        // 054, so the read is expected to be refused.
        Person.presentCard("530102199001010046");
        AuthenticationActivity screen = Person.start(AuthenticationActivity.class,
                new Intent().putExtras(Person.accredit("8800000000000001", "530102199001010054"))).get();
        Person.awaitBox("身份证信息\n不一致");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        // started() takes the next screen the app opened; null shows that no face screen followed
        // the refusal.
        assertNull(Person.started());
    }

    @Test
    public void merchantUnlocks() throws Exception {
        String number = "530102199001010089";
        SmartLock lock = Person.merchantsLock(number);
        Person.presentCard(number);
        // 'same' draws the portrait's disc moved one pixel to (33, 41) on a background of 70, so
        // it should match the card's portrait without being the same picture.
        Person.faceBeforeCamera("same");

        Bundle bundle = new Bundle();
        // As on every unlock path here, serialNo carries the lock's MAC.
        bundle.putString("serialNo", lock.getMac());
        bundle.putInt("FACE_TYPE", 2);
        bundle.putSerializable("smartlock", lock);
        Person.faceScreen(bundle);
        Person.awaitBox("开锁成功");
    }

    @Test
    public void guestGetsHisIdCardOnTheLock() throws Exception {
        String guest = "530102199001010097";
        // The lock belongs to a merchant with another card number, so the guest is only a member.
        SmartLock lock = Person.merchantsLock("530102199001010100");
        LockRetrofitFactory.getINSTANCE().create(LockApiService.class).lockAuthorize("", "", 0, guest, "李四", "13900000005",
                lock.getSerialNo(), "", "", 0, 0, 0, "", "", 0, "", "").execute();
        Member member = RetrofitFactory.getINSTANCE().create(ApiService.class).member_search(lock.getSerialNo(), 0, 10, guest)
                .execute().body().getT().getRows().get(0);
        Person.presentCard(guest);
        Person.faceBeforeCamera("same");
        // The lock's ID card count before the flow, so the check after success can expect exactly
        // one more.
        int idCards = Person.lockInfo().getIDCard();

        Bundle bundle = new Bundle();
        bundle.putInt("FACE_TYPE", 3);
        bundle.putSerializable("member", member);
        bundle.putSerializable("smartlock", lock);
        bundle.putString("serialNo", lock.getSerialNo());
        bundle.putBoolean("ismuiltgroup", false);
        FaceAuthActivity face = Person.faceScreen(bundle);
        // With FACE_TYPE 3 and a member, the face screen's intent is expected to carry type
        // customer.
        assertEquals("customer", face.getIntent().getStringExtra("type"));
        Person.awaitBox("认证成功");
        assertEquals(idCards + 1, Person.lockInfo().getIDCard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second the next screen the app started is expected to be
        // MemberAuthorActivity.
        Intent author = Person.started();
        assertEquals(MemberAuthorActivity.class.getName(), author.getComponent().getClassName());
        // The member handed on carries in its idCode the card's DN, 32 copies of A5, which
        // presentCard wrote.
        assertTrue(((Member) author.getSerializableExtra("member")).getIdCode().contains(Person.DN));
    }
}

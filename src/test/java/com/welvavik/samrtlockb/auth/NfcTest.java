package com.welvavik.samrtlockb.auth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.welvavik.samrtlockb.activitiy.AuthenticationNFCActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.event.RefreshPageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AuthenticationNFCActivity: the ID card on the phone's NFC reader (the holy-monster stand-in),
 * as the page's accreditNFC opens it, then the face check and the check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    private int reloads;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        Person.leave();
    }

    @Subscribe
    public void onEvent(RefreshPageEvent event) {
        reloads++;
    }

    /** The card laid on the phone: an NfcB tag, as the system dispatches it. */
    private static Intent tag() {
        Bundle nfcB = new Bundle();
        nfcB.putByteArray("appdata", new byte[4]);
        nfcB.putByteArray("protinfo", new byte[3]);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}), ClassParameter.from(int[].class, new int[]{2}),
                ClassParameter.from(Bundle[].class, new Bundle[]{nfcB}), ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void tenantChecksInWithTheCardOnThePhone() throws Exception {
        Person.allowCamera();
        String number = "530102199001010119";
        TestServer.login(Person.TENANT);
        TestServer.get().addRoom(302, "302");
        TestServer.get().addCheckin(72, 302, 82L, Person.NAME, number, System.currentTimeMillis(), System.currentTimeMillis() + 86400000L);
        Person.presentCard(number);
        Person.faceBeforeCamera("same");
        EventBus.getDefault().register(this);
        try {
            // a room without a lock: no mac, isAuth 1
            Bundle bundle = Person.accredit("", number);
            bundle.putString("mac", "");
            bundle.putInt("orderCheckinId", 72);
            bundle.putLong("memberId", 82L);
            bundle.putInt("roomId", 302);
            bundle.putInt("isAuth", 1);
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
            ActivityController<AuthenticationNFCActivity> screen = Person.start(AuthenticationNFCActivity.class,
                    new Intent().putExtras(bundle));
            screen.newIntent(tag());
            FaceAuthActivity face = Person.next(FaceAuthActivity.class);
            assertEquals(1, face.getIntent().getIntExtra("isNfc", 0));
            assertEquals(1, face.getIntent().getIntExtra("isAuth", 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Person.awaitBox("认证成功");
            assertEquals(1, reloads);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(face.isFinishing());
            assertEquals(WebActivity.class.getName(), Person.started().getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aPhoneWithoutNfcSaysSo() {
        AuthenticationNFCActivity screen = Robolectric.buildActivity(AuthenticationNFCActivity.class,
                new Intent().putExtras(Person.accredit("8800000000000001", "530102199001010135"))).create().start().get();
        assertEquals("当前设备不支持NFC!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}

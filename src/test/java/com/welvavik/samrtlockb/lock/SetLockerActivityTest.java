/*
 * Opens SetLockerActivity for a lock with three authorised members, two with a DN and one without,
 * and reads its two ViewPager pages. It finds the names by walking each fragment's view tree for
 * tv_member_name rows. setUp waits until page 0 shows two names and page 1 shows one. Tests then
 * check the page titles, the search, and which activity a tap on a row starts. The last test
 * writes the guest's card through lockApi and resumes the screen to see him move to the verified
 * page.
 */
package com.welvavik.samrtlockb.lock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.MemberAuthorActivity;
import com.welvavik.samrtlockb.activitiy.SetLockerActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock's users (SetLockerActivity): its members on the "已认证" and "未认证" pages, searched, and
 * where a tap on one leads.
 */
@RunWith(RobolectricTestRunner.class)
public class SetLockerActivityTest {
    /**
     * Given DN "AB0101", so he is listed on page 0 (已认证, verified).
     */
    private static final String VERIFIED = "110101199001010021";
    /**
     * Authorised with an empty DN, so he is the only member on page 1 (未认证, not verified).
     */
    private static final String GUEST = "110101199001010048";

    private SmartLock lock;
    private ActivityController<SetLockerActivity> controller;
    private SetLockerActivity screen;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        lock = ownLock();
        member(VERIFIED, "钱七", "13900000101", "AB0101");
        member(GUEST, "孙八", "13900000102", "");
        // A second verified member; the search for "周" must keep him and drop 钱七.
        member("110101199001010056", "周九", "13900000103", "AB0103");
        controller = Robolectric.buildActivity(SetLockerActivity.class, new Intent().putExtras(extras(lock))).setup();
        screen = controller.get();
        // Both pages fill asynchronously, so the tests only start once the counts match the three
        // members added above.
        await(() -> names(0).size() == 2 && names(1).size() == 1);
    }

    /** A person the platform authorised on the lock; with a DN his ID card is on it (verified). */
    private static void member(String number, String name, String mobile, String dn) throws Exception {
        // The sixteenth argument is the DN; "" leaves the member unverified.
        lockApi.lockAuthorize("", "", 0, number, name, mobile, SN, "", "", 0, 0, 0, "", "", 20, dn, "").execute();
    }

    private View page(int index) {
        // Assumes the fragment manager lists the pages in pager order, index 0 being verified. A
        // fragment without a view gives null, and collectRows then finds no rows.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    /**
     * Names come in view-tree order, which the list assertions treat as display order.
     */
    private List<String> names(int index) {
        List<TextView> rows = new ArrayList<>();
        collectRows(page(index), rows);
        List<String> names = new ArrayList<>();
        for (TextView row : rows) {
            names.add(row.getText().toString());
        }
        return names;
    }

    /** Taps the row of the member with this name on the page. */
    private void tap(int index, String name) {
        List<TextView> rows = new ArrayList<>();
        collectRows(page(index), rows);
        for (TextView row : rows) {
            if (row.getText().toString().equals(name)) {
                View item = row;
                // The click listener sits on the list item, so the walk climbs from the name view
                // to the RecyclerView's direct child. With no RecyclerView above, the walk ends in
                // a ClassCastException.
                while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                    item = (View) item.getParent();
                }
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no row on that page carries the name.
        throw new AssertionError("no row " + name);
    }

    private static void collectRows(View view, List<TextView> rows) {
        // A matching name view is collected and not descended into. Other groups are walked
        // depth-first, which keeps rows in layout order.
        if (view != null && view.getId() == R.id.tv_member_name) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    @Test
    public void membersAreShownOnTheirPagesAndSearched() {
        PagerAdapter pages = ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
        assertEquals("已认证", pages.getPageTitle(0));
        assertEquals("未认证", pages.getPageTitle(1));
        assertEquals(Arrays.asList("钱七", "周九"), names(0));
        assertEquals(Arrays.asList("孙八"), names(1));

        EditText search = screen.findViewById(R.id.edittext);
        search.setText("周");
        // The search runs on the keyboard's search action, not on text change, so the text alone
        // would leave both lists as they were.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filter applies to both pages: page 1 empties because 孙八 does not match "周".
        await(() -> names(0).size() == 1 && names(1).isEmpty());
        assertEquals(Arrays.asList("周九"), names(0));
    }

    @Test
    public void aVerifiedMemberOpensHisCredentials() {
        tap(0, "钱七");
        // Tapping a verified member starts MemberAuthorActivity directly, with the member and lock
        // as serializable extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberAuthorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VERIFIED, ((Member) next.getSerializableExtra("member")).getIdentityCard());
        assertEquals(SN, ((SmartLock) next.getSerializableExtra("smartlock")).getSerialNo());
    }

    @Test
    public void aGuestIsFirstCheckedByHisIdCardOnTheLock() throws Exception {
        tap(1, "孙八");
        // The guest's activity starts only after asynchronous work, so the test waits for it
        // before reading it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // A guest is sent to AuthenticationActivity with FACE_TYPE 3; the lock extra carries the
        // MAC.
        assertEquals(3, next.getIntExtra("FACE_TYPE", 0));
        assertEquals(GUEST, ((Member) next.getSerializableExtra("member")).getIdentityCard());
        assertEquals(MAC, ((SmartLock) next.getSerializableExtra("smartlock")).getMac());

        // back from the checks, which put his card on the lock, he is verified
        lockApi.setIdCodeDN("", "", 1, GUEST, SN, "孙八", 20, DN).execute();
        controller.pause().resume();
        await(() -> names(0).size() == 3 && names(1).isEmpty());
    }
}

/*
 * Logs a merchant in on the shared test server, adds seven notices and opens the notice screen to
 * check its paged list. The first page holds five rows with the newest notice on top. A drag at
 * the end loads the other two, and a further drag shows the end-of-list text while the count stays
 * at seven.
 */
package com.welvavik.samrtlockb.merchant;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.NoticeActivity;
import com.welvavik.samrtlockb.api.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notices, five a page.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @BeforeClass
    public static void server() {
        // Obtains the shared test server once for the whole class, before any screen is built.
        TestServer.get();
    }

    @Test
    public void theNoticesComeFiveAPageNewestFirst() throws Exception {
        TestServer.login("13900000401");
        for (int i = 1; i <= 7; i++) {
            TestServer.get().addNotice("公告" + i, "内容" + i);
        }
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.mRecyclerView);
        TestServer.await(() -> Screen.rows(list) == 5);
        // Adapter position 1 is the first notice, because position 0 is the list's header
        // (Screen.rows subtracts two, for header and footer).
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_notice_title);
        assertEquals("公告7", title.getText().toString());

        Screen.scrollToEnd(list);
        TestServer.await(() -> Screen.rows(list) == 7);
        Screen.scrollToEnd(list);
        assertTrue(Screen.shows(list, "已经全部为你呈现了"));
        assertEquals(7, Screen.rows(list));
    }
}

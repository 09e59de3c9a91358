/*
 * Drives the message centre screen against the test server, checking how raised alarms appear on
 * its two pages and how reading, ticking, deleting and swiping change both the list and the
 * server's isRead flags and records. Paging and pull-down refresh are checked as well. The helpers
 * reach into the screen's views: list and tab find a page's ListView and tab label, row and
 * contents render rows through the adapter, and tap and touch deliver clicks and raw gestures.
 * onServer reads the server's own data so it can be compared with what the screen shows. Each test
 * first calls loggedInWithBike, so a logged-in user with a bound bike exists before open is
 * called.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.adapter.MyFragmentPagerAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 13: the message centre, its two pages of alarms, read, delete and detail. */
public class MessageUI2Test extends AppTestBase {

    /** Opened as a user does: the message icon in the title of the first tab. */
    private static MessageUI2 open() throws Exception {
        TabUI tabs = start(TabUI.class);
        // The message icon lives in the tab host's current child activity, not in TabUI itself, so
        // it is found through the local activity manager; the intent its click fires is then
        // started as the MessageUI2.
        click(tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_img_rl_img));
        return start(MessageUI2.class, nextStarted(tabs));
    }

    private static ListView list(MessageUI2 ui, int page) {
        ViewPager pager = (ViewPager) ui.findViewById(R.id.vp_mycircle_square_viewpager);
        // getItem gives the page's fragment, and Fragment.getView is null until that fragment has
        // built its view, so this only works once the pager has created the page.
        return (ListView) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_news);
    }

    private static View tab(MessageUI2 ui, int page) {
        // The tab strip's first child holds one label per page in order, so page 0 and page 1 pick
        // the two tab texts checked in the first test.
        return ((ViewGroup) ((ViewGroup) ui.findViewById(R.id.pst_vip_myorder_tab)).getChildAt(0)).getChildAt(page);
    }

    /** A row as the list draws it now. */
    private static View row(ListView list, int i) {
        // Passing null as the recycled view makes the adapter inflate a fresh row, so the text
        // read reflects the adapter's current data rather than a row left on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> contents(ListView list) {
        List<String> texts = new ArrayList<>();
        // Walks every adapter item, not only the visible children, so the order is the adapter's
        // data order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.tv_news_content)).getText().toString());
        }
        return texts;
    }

    private static void tap(ListView list, int i) {
        // getChildAt counts visible children only, so the adapter index is shifted by the first
        // visible position; the row must therefore be on screen.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        idle();
    }

    /** The server's alarms of the user's bike: id to isRead. */
    private static Map<String, String> onServer(Session s) throws Exception {
        // One page of up to 100 alarms covers every alarm these tests raise.
        JSONArray all = call("getQueyExpByImei", "token=" + s.token + "&pageIndex=1&pageSize=100").getJSONArray("list");
        Map<String, String> read = new HashMap<>();
        for (int i = 0; i < all.length(); i++) {
            // A deleted alarm is simply absent from the map, so containsKey tells deletion apart
            // from reading, while the value tells read from unread.
            read.put(all.getJSONObject(i).getString("id"), all.getJSONObject(i).getString("isRead"));
        }
        return read;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // The event is recycled once dispatched because it came from the MotionEvent pool.
        ev.recycle();
        idleFor(100); // past the list's pressed-state delay, after which a lift counts as a tap
    }

    @Test
    public void alarmsListedAndTappedOneIsReadAndShown() throws Exception {
        Session s = loggedInWithBike();
        String old = server.raiseAlarm(s.imei, "1", "震动报警", "西安市雁塔区科技路1号");
        String fresh = server.raiseAlarm(s.imei, "2", "断电报警", "西安市雁塔区科技路2号");
        // The update on the older alarm before opening is what leaves page 1 with only the newer
        // alarm, while page 0 keeps both, newest first.
        call("updateNewestExpByTypeAndId", "token=" + s.token + "&id=" + old + "&type=1");
        MessageUI2 ui = open();
        assertEquals("历史消息", ((TextView) tab(ui, 0)).getText().toString());
        assertEquals("最近消息", ((TextView) tab(ui, 1)).getText().toString());
        // Rows arrive asynchronously, so both counts are awaited before any row text is read.
        waitFor(() -> list(ui, 0).getCount() == 2 && list(ui, 1).getCount() == 1);
        assertEquals(Arrays.asList("断电报警", "震动报警"), contents(list(ui, 0)));
        assertEquals(Arrays.asList("断电报警"), contents(list(ui, 1)));

        click(tab(ui, 1));
        // Tapping the single recent row starts the detail screen and sets that alarm's isRead to 1
        // on the server; the server is polled rather than checked once.
        tap(list(ui, 1), 0);
        Intent detail = nextStarted(ui);
        waitFor(() -> "1".equals(onServer(s).get(fresh)));
        TextView text = (TextView) start(MessageContentUI.class, detail).findViewById(R.id.message_content_text);
        // The detail text is the alarm's address preceded by four tab characters.
        assertEquals("\t\t\t\t西安市雁塔区科技路2号", text.getText().toString());
    }

    @Test
    public void editModeMarksReadAndDeletesTickedRowsAndSwipeDeletesOne() throws Exception {
        Session s = loggedInWithBike();
        String a = server.raiseAlarm(s.imei, "1", "报警A", "甲");
        String b = server.raiseAlarm(s.imei, "1", "报警B", "乙");
        String c = server.raiseAlarm(s.imei, "1", "报警C", "丙");
        MessageUI2 ui = open();
        ListView list = list(ui, 0);
        waitFor(() -> list.getCount() == 3);
        TextView edit = (TextView) ui.findViewById(R.id.title_btn_rl_btn);
        assertEquals("编辑", edit.getText().toString());
        // Edit mode swaps the title button's label; pressing read with nothing ticked only shows a
        // toast.
        click(edit);
        assertEquals("完成", edit.getText().toString());
        click(ui.findViewById(R.id.tv_news_read));
        assertEquals("请选择消息", toast());
        // In edit mode a tap ticks a row instead of opening the detail, which is why no intent is
        // started; rows 0 and 1 are c and b because the list is newest first.
        tap(list, 0);
        tap(list, 1);
        assertNull(nextStarted(ui));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_news)).isChecked());
        click(ui.findViewById(R.id.tv_news_read));
        // Marking read leaves edit mode and sets isRead to 1 for the ticked b and c, while the
        // unticked a keeps 0.
        waitFor(() -> "编辑".equals(edit.getText().toString()) && "1".equals(onServer(s).get(b)));
        assertEquals("1", onServer(s).get(c));
        assertEquals("0", onServer(s).get(a));
        // Row 0 is c, whose unread dot must go once the list has reloaded.
        waitFor(() -> row(list, 0).findViewById(R.id.v_news_unread).getVisibility() != View.VISIBLE);

        click(edit);
        // Row 2 is a, the only alarm never ticked, so deleting it leaves c and b.
        tap(list, 2);
        click(ui.findViewById(R.id.tv_news_del));
        waitFor(() -> list.getCount() == 2 && !onServer(s).containsKey(a));
        assertEquals(Arrays.asList("报警C", "报警B"), contents(list));

        View first = list.getChildAt(0);
        // The drag runs across the vertical middle of the first row.
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 250, y);
        // A horizontal drag from x 250 to x 50 opens the row's delete button instead of counting
        // as a tap, so nothing is started.
        touch(list, MotionEvent.ACTION_MOVE, 50, y);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        assertNull(nextStarted(ui));
        // Row 0 is c; its own delete button drops it from the list at once and from the server
        // afterwards.
        click(list.getChildAt(0).findViewById(R.id.tv_news_delete));
        assertEquals(Arrays.asList("报警B"), contents(list));
        waitFor(() -> !onServer(s).containsKey(c));
    }

    @Test
    public void laterPagesAppendUpToTotalPageAlsoAfterBatchDeleteAndPullDownStartsAgain() throws Exception {
        Session s = loggedInWithBike();
        for (int i = 1; i <= 12; i++) {
            server.raiseAlarm(s.imei, "1", "报警" + i, "");
        }
        MessageUI2 ui = open();
        ListView list = list(ui, 0);
        // The first load brings 10 of the 12 alarms; selecting the last row loads the next page
        // with the two oldest.
        waitFor(() -> list.getCount() == 10);
        list.setSelection(9);
        idleFor(100);
        waitFor(() -> list.getCount() == 12);
        // Newest first: alarm 12 is at the top and alarm 1 at the bottom.
        assertEquals("报警12", contents(list).get(0));
        assertEquals("报警1", contents(list).get(11));

        // A batch delete reloads page 1; the page after it is still reached by scrolling.
        click(ui.findViewById(R.id.title_btn_rl_btn));
        // The top row is alarm 12; deleting it reloads page 1, so alarm 11 becomes the first row.
        tap(list, 0);
        click(ui.findViewById(R.id.tv_news_del));
        waitFor(() -> "报警11".equals(contents(list).get(0)));
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        // Scrolling to the end again appends the next page, which now holds only alarm 1, giving
        // 10 + 1 = 11 rows.
        waitFor(() -> list.getCount() == 11);
        assertEquals("报警1", contents(list).get(10));

        for (int i = 1; i <= 10; i++) {
            server.raiseAlarm(s.imei, "1", "新报警" + i, "");
        }
        Dialog spinner = ShadowDialog.getLatestDialog();
        // Ten newer alarms now wait on the server, but the list has already reached its last known
        // page, so scrolling to the end must open no new loading dialog; assertSame checks that
        // the latest dialog is unchanged.
        list.setSelection(10);
        idleFor(100);
        assertSame(spinner, ShadowDialog.getLatestDialog());

        list.setSelection(0);
        idleFor(100);
        ViewGroup refresh = (ViewGroup) list.getParent();
        // A downward drag from y 50 to y 350 in 30-pixel steps pulls the refresh layout that wraps
        // the list.
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 50);
        for (int y = 80; y <= 350; y += 30) {
            touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(refresh, MotionEvent.ACTION_UP, 100, 350);
        // Robolectric draws no frames: the spinner's animation ends as the next drawn frame would end it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever child of the refresh layout is not the list.
        end.invoke(refresh.getChildAt(refresh.getChildAt(0) == list ? 1 : 0));
        // The refresh starts again from page 1: ten rows, with the newest of the new alarms first.
        waitFor(() -> list.getCount() == 10 && "新报警10".equals(contents(list).get(0)));
    }

    @Test
    public void expiredSessionOnMessageListLogsOut() throws Exception {
        Session s = loggedInWithBike();
        TabUI tabs = start(TabUI.class);
        // Logging out on the server invalidates the token the app still holds, so the list request
        // meets an expired session.
        call("loginOut", "token=" + s.token);
        click(tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_img_rl_img));
        MessageUI2 ui = start(MessageUI2.class, nextStarted(tabs));
        // The screen finishes, shows the expiry toast, starts the login screen and leaves the
        // stored token empty.
        waitFor(ui::isFinishing);
        assertEquals("登录已失效，请重新登录", toast());
        Intent next = nextStarted(ui);
        assertEquals(LoginUI2.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppConfig.getInstance().getmToken());
    }
}

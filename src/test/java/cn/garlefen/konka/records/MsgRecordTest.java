/*
 * Tests the message records tab against the greenDAO database. save() inserts rows, open() builds
 * PullMsgActivity and keeps the MsgRecordFragment and its view, and saved() reads back what the
 * database still holds, newest first. Gestures come from drag(), which sends one down, ten moves
 * and one up: a tap is a drag that stays in place, and a slide is a leftward drag. idle() and
 * confirmDelete are static because the other record tests in this package import them.
 */
package cn.garlefen.konka.records;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.*;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the message records tab of PullMsgActivity, on the greenDAO database. */
@RunWith(RobolectricTestRunner.class)
public class MsgRecordTest {
    private PullMsgActivity activity;
    private MsgRecordFragment fragment;
    private View page;

    static void idle() {
        // Advances Robolectric's main-looper clock by 300 ms and runs everything that falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Confirms the delete dialog shown, then waits (bounded) for the background delete to end. */
    static void confirmDelete(PullMsgActivity activity, View page) throws InterruptedException {
        ((HintDialogFragmemt) activity.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt"))
                .getView().findViewById(R.id.btn_confirm).performClick();
        // Waits up to 50 rounds of 20 ms, about one second, for the delete container to leave
        // VISIBLE. On timeout it returns quietly, and the caller's assertions fail instead.
        for (int i = 0; i < 50 && page.findViewById(R.id.fl_delete_container).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void save(String title, long time) {
        // Rows are ordered by the time value, which is independent of insert order.
        DaoManager.getInstance().getMsgRecordDao().insert(new MsgRecord(null, title, title + " text", null, time));
    }

    private void open() {
        activity = Robolectric.buildActivity(PullMsgActivity.class).setup().get();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MsgRecordFragment)
                fragment = (MsgRecordFragment) f;
        page = fragment.getView();
    }

    private RecyclerView list() {
        return (RecyclerView) page.findViewById(R.id.rv_content);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++)
            titles.add(((TextView) list().getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    private static List<String> saved() {
        List<String> titles = new ArrayList<>();
        for (MsgRecord record : DaoManager.getInstance().getMsgRecordDao().queryBuilder()
                .orderDesc(MsgRecordDao.Properties.Time).list())
            titles.add(record.getTitle());
        return titles;
    }

    /** A finger moving from (fromX, fromY) to (toX, toY) over the view, then lifted. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The ten moves are evenly spaced. For a drag from 250 to 20, move i lands at 250 − 23·i,
        // so the tenth move lands exactly on 20.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private void tap(int row) {
        // Start and end are the same point, so the row sees a press without movement.
        drag(list().getChildAt(row), 100, 10, 100, 10);
    }

    private void slideDelete(int row) {
        // A 230-pixel drag to the left must open the row's slide, shown as a positive scrollX,
        // before its delete button and the popup's confirm are clicked.
        drag(list().getChildAt(row), 250, 10, 20, 10);
        assertTrue(list().getChildAt(row).getScrollX() > 0);
        list().getChildAt(row).findViewById(R.id.fl_delete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete).performClick();
        idle();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    @Test
    public void newestFirstAndSlidingARowShowsDelete() {
        save("old", 1000);
        save("new", 3000);
        save("middle", 2000);
        open();
        // Insert order was old, new, middle, yet the list shows new, middle, old.
        assertEquals(asList("new", "middle", "old"), titles());
        slideDelete(1);
        assertEquals(asList("new", "old"), titles());
        assertEquals(asList("new", "old"), saved());
    }

    @Test
    public void chooseMoreSelectAllAndDelete() throws InterruptedException {
        save("a", 1000);
        save("b", 2000);
        open();
        click(R.id.tv_choose_more);
        // Delete with nothing chosen only shows the toast.
        click(R.id.ibtn_delete);
        assertEquals(activity.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        click(R.id.rl_choose_all);
        click(R.id.ibtn_delete);
        confirmDelete(activity, page);
        assertEquals(0, list().getChildCount());
        assertEquals(0, saved().size());
    }

    @Test
    public void pullToRefreshReloads() {
        save("first", 1000);
        open();
        save("second", 2000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.srl_refresh);
        // A 590-pixel downward drag starts the spinner. "second" was saved after open(), so it can
        // only appear after a reload.
        drag(refresh, 10, 10, 10, 600);
        assertTrue(refresh.isRefreshing());
        // The spinner calls its listener, the page, once its settle animation (run by drawing) ends.
        fragment.onRefresh();
        idle();
        assertEquals(asList("second", "first"), titles());
        assertFalse(refresh.isRefreshing());
    }

    private boolean checked(int row) {
        return ((CheckBox) list().getChildAt(row).findViewById(R.id.cb_choose)).isChecked();
    }

    private boolean allBox() {
        return ((CheckBox) page.findViewById(R.id.cb_choose_all)).isChecked();
    }

    /** Row taps and select all keep the select-all box and the rows in step, across modes. */
    @Test
    public void selectAllState() throws InterruptedException {
        save("a", 1000);
        save("b", 2000);
        save("c", 3000);
        open();
        // After a slide's delete no slide is open, so the next tap selects.
        slideDelete(2);
        click(R.id.tv_choose_more);
        // slideDelete(2) removed the oldest row, leaving c and b. Choosing one of the two rows
        // leaves select-all unchecked, choosing the other checks it, and unchoosing clears both.
        tap(0);
        assertTrue(checked(0) && !allBox());
        tap(1);
        assertTrue(allBox());
        tap(1);
        assertFalse(allBox() || checked(1));

        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0) && checked(1));
        // Leaving choose mode clears the box, and re-entering starts with no row chosen.
        click(R.id.tv_completed);
        assertFalse(allBox());
        click(R.id.tv_choose_more);
        assertFalse(checked(0) || checked(1));
        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0) && checked(1));
        click(R.id.rl_choose_all);
        assertFalse(allBox() || checked(0) || checked(1));

        // With row 0, c, chosen, the delete leaves only b in the database. Select all on that
        // single row then checks both boxes.
        tap(0);
        click(R.id.ibtn_delete);
        confirmDelete(activity, page);
        assertEquals(asList("b"), saved());
        click(R.id.tv_choose_more);
        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0));
    }
}

package cn.garlefen.konka.records;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.MsgRecord;
import cn.garlefen.konka.bean.MsgRecordDao;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.MsgRecordFragment;
import cn.garlefen.konka.doorbell.PullMsgActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the message records tab of PullMsgActivity, on the greenDAO database. */
@RunWith(RobolectricTestRunner.class)
public class MsgRecordTest {
    private PullMsgActivity activity;
    private View page;
    private MsgRecordFragment fragment;

    private static MsgRecord save(String title, long time) {
        MsgRecord record = new MsgRecord(null, title, title + " text", null, time);
        DaoManager.getInstance().getMsgRecordDao().insert(record);
        return record;
    }

    private void open() {
        activity = Robolectric.buildActivity(PullMsgActivity.class).setup().get();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof MsgRecordFragment)
                this.fragment = (MsgRecordFragment) fragment;
        page = fragment.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger sliding from fromX to toX over the view. */
    private static void slide(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 5; i++)
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5);
        touch(view, MotionEvent.ACTION_UP, toX);
        idle();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Confirms the delete dialog, then waits (bounded) for the background delete to finish. */
    private void confirmDelete() throws InterruptedException {
        HintDialogFragmemt dialog = (HintDialogFragmemt) activity.getSupportFragmentManager()
                .findFragmentByTag(HintDialogFragmemt.class.getSimpleName());
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 50 && page.findViewById(R.id.fl_delete_container).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void slidingARowShowsDeleteWhichRemovesTheRecord() {
        save("old", 1000);
        save("new", 3000);
        save("middle", 2000);
        open();
        assertEquals(java.util.Arrays.asList("new", "middle", "old"), titles());

        View row = list().getChildAt(1);
        slide(row, 250, 20);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.fl_delete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_delete).performClick();
        idle();

        assertEquals(java.util.Arrays.asList("new", "old"), titles());
        assertEquals(java.util.Arrays.asList("new", "old"), saved());
    }

    @Test
    public void chooseMoreSelectAllAndDeleteRemoveTheChosenRecords() throws InterruptedException {
        save("a", 1000);
        save("b", 2000);
        open();
        click(R.id.tv_choose_more);
        click(R.id.ibtn_delete);
        assertEquals(activity.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());

        click(R.id.rl_choose_all);
        assertTrue(((CheckBox) page.findViewById(R.id.cb_choose_all)).isChecked());
        click(R.id.ibtn_delete);
        confirmDelete();

        assertEquals(0, list().getChildCount());
        assertEquals(0, saved().size());
        assertEquals(View.GONE, page.findViewById(R.id.fl_delete_container).getVisibility());
    }

    @Test
    public void pullToRefreshReloads() {
        save("first", 1000);
        open();
        save("second", 2000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.srl_refresh);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        refresh.dispatchTouchEvent(down);
        for (int y = 20; y <= 600; y += 20)
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
        assertTrue(refresh.isRefreshing());
        // The spinner calls its listener, the page, once its settle animation (run by drawing) ends.
        fragment.onRefresh();
        idle();
        assertEquals(java.util.Arrays.asList("second", "first"), titles());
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
        // A slide opened and deleted leaves no slide open: the next tap selects.
        slide(list().getChildAt(2), 250, 20);
        list().getChildAt(2).findViewById(R.id.fl_delete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete).performClick();
        idle();
        click(R.id.tv_choose_more);
        slide(list().getChildAt(0), 100, 102);
        assertTrue(checked(0));
        assertFalse(allBox());
        slide(list().getChildAt(1), 100, 100);
        assertTrue(allBox());
        slide(list().getChildAt(1), 100, 100);
        assertFalse(allBox());
        assertFalse(checked(1));

        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0) && checked(1));
        click(R.id.tv_completed);
        assertFalse(allBox());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.cb_choose).getVisibility());
        click(R.id.tv_choose_more);
        assertFalse(checked(0) || checked(1));
        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0) && checked(1));
        click(R.id.rl_choose_all);
        assertFalse(allBox() || checked(0) || checked(1));

        // After a delete the box starts unchecked, and select all selects.
        slide(list().getChildAt(0), 100, 100);
        click(R.id.ibtn_delete);
        confirmDelete();
        assertEquals(java.util.Arrays.asList("b"), saved());
        click(R.id.tv_choose_more);
        assertFalse(allBox());
        click(R.id.rl_choose_all);
        assertTrue(allBox() && checked(0));
    }
}

package cn.garlefen.konka.records;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.ImgRecordDescActivity;
import cn.garlefen.konka.doorbell.ImgRecordFragment;
import cn.garlefen.konka.doorbell.PullMsgActivity;
import cn.garlefen.konka.util.FileStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the image records tab of PullMsgActivity, on real files in the record folder. */
@RunWith(RobolectricTestRunner.class)
public class ImgRecordTest {
    private File recordDir;
    private PullMsgActivity activity;
    private View page;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        recordDir = new File(FileStorage.getInstance().getRecordDir());
    }

    private File file(String path) throws IOException {
        File file = new File(recordDir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private void open() {
        activity = Robolectric.buildActivity(PullMsgActivity.class).setup().get();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ImgRecordFragment)
                page = fragment.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private RecyclerView rows() {
        return (RecyclerView) page.findViewById(R.id.rv_content);
    }

    private List<String> dates() {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++)
            dates.add(((TextView) rows().getChildAt(i).findViewById(R.id.tv_date)).getText().toString());
        return dates;
    }

    /** The picture at index in the row at row. */
    private View picture(int row, int index) {
        return ((RecyclerView) rows().getChildAt(row).findViewById(R.id.rv_imgs)).getChildAt(index);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void deleteConfirmed() throws InterruptedException {
        click(page.findViewById(R.id.ibtn_delete));
        HintDialogFragmemt dialog = (HintDialogFragmemt) activity.getSupportFragmentManager()
                .findFragmentByTag("HintDialogFragmemt");
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 50 && page.findViewById(R.id.fl_delete_container).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void pictureOpensFullScreenAndChosenPicturesAreDeleted() throws Exception {
        File a = file("20261214/a.jpg");
        File b = file("20261214/b.jpg");
        File c = file("20261215/c.png");
        open();
        assertEquals(Arrays.asList("20261215", "20261214"), dates());

        click(picture(1, 1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgRecordDescActivity.class.getName(), intent.getComponent().getClassName());
        ImgRecordDescActivity full = Robolectric.buildActivity(ImgRecordDescActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.vp_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        for (FileBean bean : intent.<FileBean>getParcelableArrayListExtra("fileBeenList"))
            shown.add(bean.getFilePath());
        assertTrue(shown.containsAll(Arrays.asList(a.getPath(), b.getPath())));

        click(page.findViewById(R.id.tv_choose_more));
        click(picture(0, 0));
        deleteConfirmed();
        assertFalse(c.exists() || c.getParentFile().exists());
        assertEquals(Arrays.asList("20261214"), dates());

        click(page.findViewById(R.id.tv_choose_more));
        click(page.findViewById(R.id.rl_choose_all));
        deleteConfirmed();
        assertFalse(a.exists() || b.exists() || a.getParentFile().exists());
        assertEquals(0, rows().getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.rl_header1).getVisibility());
    }

    /** Folders newest first, empty folders and stray files pruned; choosing and cancelling. */
    @Test
    public void foldersOrderedAndPrunedAndChoosing() throws Exception {
        File x = file("20261130/x.jpg");
        File y = file("20261201/y.png");
        file("20261201/z.JPG");
        File empty = new File(recordDir, "20261202");
        empty.mkdirs();
        File notes = file("20261203/notes.txt");
        File stray = file("readme.txt");
        open();
        assertEquals(Arrays.asList("20261201", "20261130"), dates());
        assertFalse(empty.exists() || stray.exists());
        assertTrue(notes.exists());

        click(page.findViewById(R.id.tv_choose_more));
        click(page.findViewById(R.id.ibtn_delete));
        assertEquals(activity.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        CheckBox all = (CheckBox) page.findViewById(R.id.cb_choose_all);
        click(picture(0, 0));
        assertFalse(all.isChecked());
        click(picture(1, 0));
        assertTrue(all.isChecked());

        click(page.findViewById(R.id.ibtn_delete));
        HintDialogFragmemt dialog = (HintDialogFragmemt) activity.getSupportFragmentManager()
                .findFragmentByTag("HintDialogFragmemt");
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(x.exists() && y.exists());
        click(page.findViewById(R.id.tv_completed));
        assertFalse(all.isChecked());
        assertEquals(View.GONE, picture(0, 0).findViewById(R.id.cb_choose).getVisibility());
    }

    /** A video among the pictures shows its first frame with a play button opening it through the FileProvider. */
    @Test
    public void videoPageHasAPlayButton() throws Exception {
        File picture = file("20261214/a.jpg");
        File video = file("20261214/v.mp4");
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, frame);
        ArrayList<FileBean> beans = new ArrayList<>();
        for (File file : new File[]{picture, video}) {
            FileBean bean = new FileBean();
            bean.setFilePath(file.getPath());
            bean.setFileType(file == video ? 1 : 0);
            beans.add(bean);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgRecordDescActivity.class)
                .putParcelableArrayListExtra("fileBeenList", beans).putExtra("index", 1);
        ImgRecordDescActivity full = Robolectric.buildActivity(ImgRecordDescActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.vp_content);
        assertEquals(1, pager.getCurrentItem());
        // The pager's pages are added current one first; only the video's has a second view.
        ViewGroup videoPage = (ViewGroup) pager.getChildAt(0);
        assertEquals(2, videoPage.getChildCount());
        assertEquals(1, ((ViewGroup) pager.getChildAt(1)).getChildCount());

        click(videoPage.getChildAt(1));
        Intent play = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertEquals("com.szjcyh.konka.fileprovider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

/*
 * Tests the image records tab and the full-screen pager on real files in the record directory,
 * with storage mounted under Robolectric. Each test first creates files with file(); open() then
 * builds PullMsgActivity and keeps the ImgRecordFragment's view in page. The row and picture
 * helpers read from that view, so open() must run after the files exist and before any helper.
 * Each folder gets one row, and each row holds a nested RecyclerView of pictures. Deletes go
 * through MsgRecordTest's confirmDelete, which waits for the background delete to finish.
 */
package cn.garlefen.konka.records;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.*;
import cn.garlefen.konka.util.FileStorage;

import static cn.garlefen.konka.records.MsgRecordTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the image records tab of PullMsgActivity, on real files in the record folder. */
@RunWith(RobolectricTestRunner.class)
public class ImgRecordTest {
    /**
     * Read in setUp only after mountStorage, so the path is taken while storage is mounted.
     */
    private File recordDir;
    private PullMsgActivity activity;
    /**
     * Root view of the image tab, set by open(); it stays null if no ImgRecordFragment is among
     * the fragments.
     */
    private View page;

    /**
     * Mounts the storage. Each test has storage of its own, so FileProvider's roots, cached once
     * per process, are dropped.
     */
    static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getDeclaredField reaches the support library's private static field; if that field is
        // renamed, the lookup throws NoSuchFieldException and every test fails in setUp.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        mountStorage();
        recordDir = new File(FileStorage.getInstance().getRecordDir());
    }

    /**
     * Creates parent folders first, so a folder and name can be made in one call. createNewFile
     * leaves an existing file alone and returns false rather than throwing.
     */
    private File file(String path) throws IOException {
        File file = new File(recordDir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private void open() {
        activity = Robolectric.buildActivity(PullMsgActivity.class).setup().get();
        idle();
        // If several ImgRecordFragment instances are held, the last one found wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ImgRecordFragment)
                page = fragment.getView();
    }

    private RecyclerView rows() {
        return (RecyclerView) page.findViewById(R.id.rv_content);
    }

    /**
     * Counts only the rows RecyclerView has laid out as children, not the adapter's full count.
     */
    private List<String> dates() {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++)
            dates.add(((TextView) rows().getChildAt(i).findViewById(R.id.tv_date)).getText().toString());
        return dates;
    }

    /**
     * row picks the folder row and index picks a picture inside that row's own grid; both count
     * laid-out children.
     */
    private View picture(int row, int index) {
        return ((RecyclerView) rows().getChildAt(row).findViewById(R.id.rv_imgs)).getChildAt(index);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(page.findViewById(id));
    }

    @Test
    public void pictureOpensFullScreenAndChosenPicturesAreDeleted() throws Exception {
        File a = file("20261214/a.jpg");
        File b = file("20261214/b.jpg");
        File c = file("20261215/c.png");
        open();
        // c's folder is newer, so it is listed first; a and b share the older folder.
        assertEquals(asList("20261215", "20261214"), dates());

        // Row 1, index 1 is b, the second picture of the older folder. The full-screen pager gets
        // that folder's two pictures and starts on item 1.
        click(picture(1, 1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ImgRecordDescActivity.class, intent).setup().get()
                .findViewById(R.id.vp_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // In choose mode a picture click selects it instead of opening it. Deleting a folder's
        // only picture removes the folder too.
        click(R.id.tv_choose_more);
        click(picture(0, 0));
        click(R.id.ibtn_delete);
        confirmDelete(activity, page);
        assertFalse(c.exists() || c.getParentFile().exists());
        assertEquals(asList("20261214"), dates());

        // Select all followed by delete leaves no rows and hides the header.
        click(R.id.tv_choose_more);
        click(R.id.rl_choose_all);
        click(R.id.ibtn_delete);
        confirmDelete(activity, page);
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
        // Loading removes an empty folder and a file lying directly in the record folder. A folder
        // holding only a non-picture file stays on disk but gets no row.
        File empty = new File(recordDir, "20261202");
        empty.mkdirs();
        File notes = file("20261203/notes.txt");
        File stray = file("readme.txt");
        open();
        assertEquals(asList("20261201", "20261130"), dates());
        assertFalse(empty.exists() || stray.exists());
        assertTrue(notes.exists());

        click(R.id.tv_choose_more);
        // Deleting with nothing chosen shows the no_choose toast.
        click(R.id.ibtn_delete);
        assertEquals(activity.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        CheckBox all = (CheckBox) page.findViewById(R.id.cb_choose_all);
        click(picture(0, 0));
        assertFalse(all.isChecked());
        // Choosing the first picture of both rows checks the select-all box, so the box follows
        // what has been chosen, not only its own clicks.
        click(picture(1, 0));
        assertTrue(all.isChecked());
        click(R.id.ibtn_delete);
        ((HintDialogFragmemt) activity.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt"))
                .getView().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(x.exists() && y.exists());
        // Leaving choose mode clears the box and hides each picture's checkbox.
        click(R.id.tv_completed);
        assertFalse(all.isChecked());
        assertEquals(View.GONE, picture(0, 0).findViewById(R.id.cb_choose).getVisibility());
    }

    /** Pages made again after swiping far away hold only their own views; an unreadable video still gets its page. */
    @Test
    public void pagesMadeAgainHoldTheirOwnViewsAndAnUnreadableVideoStillShows() throws Exception {
        // Ten pages in all: nine pictures plus one video whose file is never created.
        ArrayList<FileBean> beans = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            FileBean bean = new FileBean();
            bean.setFilePath(file("20261214/" + i + ".jpg").getPath());
            beans.add(bean);
        }
        FileBean gone = new FileBean();
        gone.setFilePath(new File(recordDir, "20261214/gone.mp4").getPath());
        gone.setFileType(1);
        beans.add(gone);
        // as on a device, the retriever refuses a file that isn't there
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone.getFilePath()), new IllegalArgumentException());
        // The extra's key must match the one ImgRecordDescActivity reads, or the pager gets no
        // pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgRecordDescActivity.class)
                .putParcelableArrayListExtra("fileBeenList", beans);
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ImgRecordDescActivity.class, intent).setup().get()
                .findViewById(R.id.vp_content);
        // Jumping to the last page and back without smooth scrolling makes the pager build the
        // first pages again. Each remaining child must then hold a single view, so no page's view
        // was added twice.
        pager.setCurrentItem(9, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(4, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++)
            assertEquals(1, ((ViewGroup) pager.getChildAt(i)).getChildCount());
    }

    /** A video among the pictures gets a play button opening it through the FileProvider. */
    @Test
    public void videoPageHasAPlayButton() throws Exception {
        ArrayList<FileBean> beans = new ArrayList<>();
        for (String name : new String[]{"20261214/a.jpg", "20261214/v.mp4"}) {
            FileBean bean = new FileBean();
            bean.setFilePath(file(name).getPath());
            // As set here, fileType 1 marks the video and 0 the picture; the index extra of 1
            // opens the pager on the video.
            bean.setFileType(name.endsWith(".mp4") ? 1 : 0);
            beans.add(bean);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgRecordDescActivity.class)
                .putParcelableArrayListExtra("fileBeenList", beans).putExtra("index", 1);
        ImgRecordDescActivity full = Robolectric.buildActivity(ImgRecordDescActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.vp_content);
        // The pager adds the current page first; only the video's page has a second view.
        ViewGroup videoPage = (ViewGroup) pager.getChildAt(0);
        assertEquals(2, videoPage.getChildCount());
        assertEquals(1, ((ViewGroup) pager.getChildAt(1)).getChildCount());

        click(videoPage.getChildAt(1));
        Intent play = shadowOf(full).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("com.szjcyh.konka.fileprovider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

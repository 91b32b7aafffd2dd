/*
 * Shows image records stored in subfolders of the record directory and lets the user select and
 * delete them. initViews scans the record directory through loadRecordDirs. The scan fills
 * recordDirs with folders holding .jpg or .png files, and the static DoorBellManager.fileBeans
 * list with one unselected bean per image; the adapter shows these. A swipe refresh clears both
 * lists and rescans. Choose-more enters edit mode, choose-all toggles every bean, and delete asks
 * for confirmation, removes selected files and emptied folders on a background thread, then
 * updates the lists and headers on the main thread.
 */
package cn.garlefen.konka.doorbell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import app.log.Logger;
import cn.garlefen.konka.R;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.adapter.ImgRecordAdapter;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.base.BaseFragment;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.util.FileStorage;
import cn.garlefen.konka.util.ToastUtil;
import cn.garlefen.konka.widget.MyLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ImgRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.rv_content)
    RecyclerView rv_content;
    @Bind(R.id.rl_header1)
    RelativeLayout rl_header1;
    @Bind(R.id.rl_header2)
    RelativeLayout rl_header2;
    @Bind(R.id.cb_choose_all)
    CheckBox cb_choose_all;
    @Bind(R.id.fl_delete_container)
    FrameLayout fl_delete_container;
    @Bind(R.id.srl_refresh)
    SwipeRefreshLayout srl_refresh;
    /**
     * Folders that contain at least one image, in descending numeric name order; the same list
     * object is cleared and refilled on refresh rather than replaced.
     */
    private List<File> recordDirs;
    private ProgressDialog progressDialog;
    /**
     * Record root taken from FileStorage on each scan; it stays null while getRecordDir returns
     * null.
     */
    private File currentDir;
    private Handler handler = new Handler();
    private ImgRecordAdapter adapter;

    private class DirNameComparator implements Comparator<File> {//按文件名由大到小排序

        @Override
        public int compare(File file, File t1) {
            // Folder names are compared as integers, so a name that is not an integer makes
            // parseInt throw. For names "3" and "12", 3 < 12 gives 1, so "12" sorts first, whereas
            // string order would put "3" first. Equal names still give -1, never 0.
            return Integer.parseInt(file.getName()) < Integer.parseInt(t1.getName()) ? 1 : -1;
        }
    }

    /**
     * With null args the fragment simply has no arguments bundle.
     */
    public static ImgRecordFragment newInstance(Bundle args) {
        ImgRecordFragment fragment = new ImgRecordFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_record;
    }

    @Override
    public void initViews() {
        rv_content.setLayoutManager(new MyLinearLayoutManager(context));
        adapter = new ImgRecordAdapter(context, cb_choose_all);
        recordDirs = new ArrayList<>();
        // A fresh shared bean list must exist before the scan, because loadRecordDirs appends to
        // it and to recordDirs rather than creating them.
        DoorBellManager.fileBeans = new ArrayList<>();
        loadRecordDirs();
        adapter.setData(recordDirs);
        rv_content.setAdapter(adapter);
        srl_refresh.setOnRefreshListener(this);
    }

    /**
     * Appends to recordDirs and fileBeans without clearing them, so callers clear both first, as
     * onRefresh does. It creates the root if missing and does nothing when FileStorage returns no
     * path.
     */
    private void loadRecordDirs() {
        String recordDir = FileStorage.getInstance().getRecordDir();
        if (recordDir != null) {
            currentDir = new File(recordDir);
            if (!currentDir.exists()) {
                currentDir.mkdirs();
            }
            // The header follows the raw listing: any entry, image or not, makes it visible.
            if (currentDir.list() != null && currentDir.list().length != 0) {
                rl_header1.setVisibility(View.VISIBLE);
                for (String name : currentDir.list()) {
                    File dateDir = new File(currentDir.getAbsolutePath() + File.separator + name);
                    // isDirectory is checked first, so list() is only called on directories; plain
                    // files in the root and empty folders fall to the else branch and are deleted.
                    if (dateDir.isDirectory() && dateDir.list().length != 0) {
                        boolean isImg = false;
                        for (int j = 0; j < dateDir.list().length; j++) {
                            String filePath = dateDir.getAbsolutePath() + File.separator + dateDir.list()[j];
                            // The suffix test is case-sensitive, so a file named "a.JPG" is
                            // neither listed nor counted.
                            if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
                                isImg = true;
                                FileBean fileBean = new FileBean();
                                fileBean.setFilePath(filePath);
                                fileBean.setSelected(false);
                                DoorBellManager.fileBeans.add(fileBean);
                            }
                        }
                        if (isImg) {
                            recordDirs.add(dateDir);
                            // Re-sorting after each add keeps the list ordered throughout; the
                            // final order matches one sort at the end.
                            Collections.sort(recordDirs, new DirNameComparator());
                        }
                    } else {//文件夹为空或不是文件夹
                        dateDir.delete();
                    }
                }
            } else {
                rl_header1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Both lists are cleared before rescanning because the scan appends; the steps after it
        // leave edit mode, untick choose-all and stop the refresh spinner.
        recordDirs.clear();
        DoorBellManager.fileBeans.clear();
        loadRecordDirs();
        fl_delete_container.setVisibility(View.GONE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        srl_refresh.setRefreshing(false);
    }

    @OnClick({R.id.tv_choose_more, R.id.tv_completed, R.id.rl_choose_all, R.id.ibtn_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_more:
                fl_delete_container.setVisibility(View.VISIBLE);
                rl_header1.setVisibility(View.GONE);
                rl_header2.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                break;
            case R.id.rl_choose_all:
                // The checkbox is flipped first and its new state copied to every bean: unchecked
                // becomes checked and selects all, checked becomes unchecked and clears all.
                if (cb_choose_all.isChecked()) {
                    cb_choose_all.setChecked(false);
                } else {
                    cb_choose_all.setChecked(true);
                }
                for (int i = 0; i < DoorBellManager.fileBeans.size(); i++) {
                    DoorBellManager.fileBeans.get(i).setSelected(cb_choose_all.isChecked());
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_completed:
                resetSelection();
                break;
            case R.id.ibtn_delete:
                onDeleteClick();
                break;
        }
    }

    /**
     * Leaves edit mode without deleting anything: the normal header returns, the delete bar hides
     * and every bean is unselected.
     */
    private void resetSelection() {
        fl_delete_container.setVisibility(View.GONE);
        rl_header1.setVisibility(View.VISIBLE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        adapter.setEditMode(false);
        for (int i = 0; i < DoorBellManager.fileBeans.size(); i++) {
            DoorBellManager.fileBeans.get(i).setSelected(false);
        }
    }

    /**
     * 没有选中则toast提示，选中则进行删除后续工作
     *
     */
    private void onDeleteClick() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        // Stops at the first selected bean; with none selected the user gets a toast and no
        // dialog.
        boolean hasSelected = false;
        for (int i = 0; i < DoorBellManager.fileBeans.size(); i++) {
            if (DoorBellManager.fileBeans.get(i).isSelected()) {
                hasSelected = true;
                break;
            }
        }
        if (hasSelected) {
            final HintDialogFragmemt dialog = new HintDialogFragmemt();
            dialog.setMessage(getString(R.string.enture_cancel));
            dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {

                @Override
                public void onConfirm(boolean confirmed) {
                    dialog.dismiss();
                    // A cancelled dialog only dismisses itself; nothing is deleted.
                    if (confirmed) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(getString(R.string.waiting));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Deletion runs off the main thread, and view changes are posted back
                        // through handler, which is built when the fragment is created. The lists
                        // the rows read change there too, on the main thread.
                        final List<FileBean> deletedBeans = new ArrayList<>();
                        final List<File> deletedDirs = new ArrayList<>();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Selected beans are collected instead of removed here, so the
                                    // shared list is only changed later on the main thread.
                                    for (Iterator<FileBean> iterator = DoorBellManager.fileBeans.iterator(); iterator.hasNext(); ) {
                                        FileBean fileBean = iterator.next();
                                        if (fileBean.isSelected()) {
                                            Logger.log("------将删除：" + fileBean.getFilePath());
                                            new File(fileBean.getFilePath()).delete();
                                            deletedBeans.add(fileBean);
                                        }
                                    }
                                    // After the files go, any folder whose listing is now empty is
                                    // deleted and collected; a folder still holding other files
                                    // stays.
                                    for (Iterator<File> iterator = recordDirs.iterator(); iterator.hasNext(); ) {
                                        File file = iterator.next();
                                        if (file.list().length == 0) {
                                            file.delete();
                                            deletedDirs.add(file);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // removeAll matches by equals, dropping exactly the beans
                                        // and folders collected by the worker.
                                        DoorBellManager.fileBeans.removeAll(deletedBeans);
                                        recordDirs.removeAll(deletedDirs);
                                        adapter.setEditMode(false);
                                        fl_delete_container.setVisibility(View.GONE);
                                        // The normal header returns only if any image bean
                                        // survives the deletion.
                                        if(DoorBellManager.fileBeans.size() != 0){
                                            rl_header1.setVisibility(View.VISIBLE);
                                        }else{
                                            rl_header1.setVisibility(View.GONE);
                                        }
                                        rl_header2.setVisibility(View.GONE);
                                        cb_choose_all.setChecked(false);
                                        // The dialog may already be gone if onDestroy dismissed it
                                        // first, hence the isShowing check.
                                        if(progressDialog != null && progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
            dialog.show(getFragmentManager(), "HintDialogFragmemt");
        } else {
            ToastUtil.showToast(context, getString(R.string.no_choose));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A still-showing progress dialog is dismissed, then the static bean list is emptied so
        // its beans do not outlive this fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DoorBellManager.fileBeans.clear();
    }
}

/*
 * Builds a two-level image record list. Each outer row is a date folder from the list given to
 * setData, and binding a row scans DoorBellManager.fileBeans for files whose parent directory is
 * that folder, then shows them in a nested four-column grid. The edit flag and each FileBean's
 * selected field are shared by the outer and inner adapters, so setEditMode rebinds every row and
 * rebuilds its grid. A tap either flips a picture's selection and recomputes the external
 * select-all box, or opens ImgRecordDescActivity on that folder's pictures.
 */
package cn.garlefen.konka.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.doorbell.ImgRecordDescActivity;
import cn.garlefen.konka.manager.DoorBellManager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像记录：每行是一个日期文件夹，行内以网格列出DoorBellManager.fileBeans中属于该文件夹的图片。
 * 编辑模式下点击图片切换选中，并让全选框跟随；否则点击全屏查看该文件夹的图片。
 */
public class ImgRecordAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context context;
    private CheckBox chooseAllBox;
    /**
     * Starts empty so that getItemCount is 0 before setData is called.
     */
    private List<File> dateDirs = new ArrayList<>();
    private boolean editMode = false;

    public ImgRecordAdapter(Context context, CheckBox chooseAllBox) {
        this.context = context;
        this.chooseAllBox = chooseAllBox;
    }

    /**
     * 保存列表本身(不复制)，之后列表的增删由notifyDataSetChanged反映
     */
    public void setData(List<File> dateDirs) {
        this.dateDirs = dateDirs;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.rv_img_record_item, parent, false));
        RecyclerView rv_imgs = holder.getView(R.id.rv_imgs);
        // The layout manager is set once per holder here, not on bind, because rebinding only
        // swaps the inner adapter. Nested scrolling is off so that the outer list does the
        // scrolling.
        rv_imgs.setLayoutManager(new GridLayoutManager(context, 4));
        rv_imgs.setNestedScrollingEnabled(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File dateDir = dateDirs.get(position);
        holder.setText(R.id.tv_date, dateDir.getName());
        final ArrayList<FileBean> pictures = new ArrayList<>();
        for (FileBean fileBean : DoorBellManager.fileBeans) {
            // Files are grouped by parent directory equality: a path dir/a.jpg lands in the row
            // for dir. Every bind walks the whole shared list.
            if (dateDir.equals(new File(fileBean.getFilePath()).getParentFile())) {
                pictures.add(fileBean);
            }
        }
        CommonAdapter<FileBean> imgAdapter = new CommonAdapter<FileBean>(context, R.layout.rv_img_record_img_item, pictures) {
            @Override
            protected void convert(ViewHolder imgHolder, FileBean fileBean, int index) {
                ImageView iv_img = imgHolder.getView(R.id.iv_img);
                Glide.with(context).load(fileBean.getFilePath()).centerCrop().error(R.drawable.img_load_failure).into(iv_img);
                CheckBox cb_choose = imgHolder.getView(R.id.cb_choose);
                cb_choose.setVisibility(editMode ? View.VISIBLE : View.GONE);
                cb_choose.setChecked(fileBean.isSelected());
            }
        };
        imgAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder imgHolder, int index) {
                // index is the inner holder's adapter position, and it matches pictures because
                // the inner adapter is built on that same list.
                FileBean fileBean = pictures.get(index);
                if (editMode) {
                    fileBean.setSelected(!fileBean.isSelected());
                    ((CheckBox) view.findViewById(R.id.cb_choose)).setChecked(fileBean.isSelected());
                    chooseAllBox.setChecked(isAllSelected());
                } else {
                    Intent intent = new Intent(context, ImgRecordDescActivity.class);
                    // The whole folder list and the tapped index are passed so the viewer can
                    // start at that picture. FileBean is Parcelable, and its selection flags
                    // travel with it.
                    intent.putParcelableArrayListExtra("fileBeenList", pictures);
                    intent.putExtra("index", index);
                    context.startActivity(intent);
                }
            }
        });
        RecyclerView rv_imgs = holder.getView(R.id.rv_imgs);
        rv_imgs.setAdapter(imgAdapter);
    }

    /**
     * Checks every file in DoorBellManager.fileBeans. An empty list counts as all selected and
     * returns true.
     */
    private boolean isAllSelected() {
        for (FileBean fileBean : DoorBellManager.fileBeans) {
            if (!fileBean.isSelected())
                return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return dateDirs.size();
    }
}

/*
 * Shows the pictures fetched from one doorbell in a three-column grid and fetches the ones still
 * missing. initViews fills the list from the doorbell's own folder. initData registers a receiver
 * and asks the doorbell for its latest picture names through MediaRecordActivity.sendCommand. The
 * receiver then requests each name not found on disk and adds every arriving file to the same list
 * the adapter was built from. Tapping a picture opens ImgRecordDescActivity with the whole list
 * and the tapped position.
 */
package cn.garlefen.konka.doorbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.base.BaseFragment;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.util.FileStorage;
import cn.garlefen.konka.service.KeepBackLocalService;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃上的图片：列出已取回的图片(图片目录/门铃id)，并向门铃要最近图片的文件名(LastedPicsNames)，
 * 本地没有的逐个用MediaFile取回，取回一张显示一张。点击全屏查看。
 */
public class MediaImgFragment extends BaseFragment {
    private DoorBellBean doorBell;
    private File imgDir;
    private List<File> pictures;
    private CommonAdapter<File> adapter;
    private MediaReceiver receiver;

    public static MediaImgFragment newInstance(Bundle args) {
        MediaImgFragment fragment = new MediaImgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_img;
    }

    @Override
    protected void initViews() {
        doorBell = (DoorBellBean) getArguments().getSerializable("doorBell");
        // One folder per doorbell, named by its AnyChat id: id 5 gives <imageDir>/5.
        imgDir = new File(FileStorage.getInstance().getImageDir(), String.valueOf(doorBell.getDevice_anychat_id()));
        pictures = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, which leaves the list empty.
        File[] files = imgDir.listFiles();
        if (files != null)
            pictures.addAll(Arrays.asList(files));
        // File order compares paths, so the reversed order sorts names descending: b.jpg comes
        // before a.jpg.
        Collections.sort(pictures, Collections.<File>reverseOrder());
        RecyclerView rv_content = (RecyclerView) getView().findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new CommonAdapter<File>(context, R.layout.rv_media_img_item, pictures) {
            @Override
            protected void convert(ViewHolder holder, File file, int position) {
                ImageView iv_img = holder.getView(R.id.iv_img);
                Glide.with(context).load(file).centerCrop().error(R.drawable.img_load_failure).into(iv_img);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The viewer gets every picture in display order, so position points at the tapped
                // one.
                ArrayList<FileBean> fileBeans = new ArrayList<>();
                for (File file : pictures) {
                    FileBean fileBean = new FileBean();
                    fileBean.setFilePath(file.getAbsolutePath());
                    fileBeans.add(fileBean);
                }
                Intent intent = new Intent(context, ImgRecordDescActivity.class);
                intent.putParcelableArrayListExtra("fileBeenList", fileBeans);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        rv_content.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        receiver = new MediaReceiver();
        // Only broadcasts sent with KeepBackLocalService.EVENT_PERMISSION are delivered. No
        // handler is given, so the receiver runs on the main thread, which lets it change the list
        // and adapter directly.
        context.registerReceiver(receiver, new IntentFilter("cn.garlefen.eagleking.trans_data_event"),
                KeepBackLocalService.EVENT_PERMISSION, null);
        ((MediaRecordActivity) getActivity()).sendCommand("LastedPicsNames", null);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData, so no events reach the adapter after the view
        // is gone.
        context.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * 门铃的回复：LastedPicsNames带图片文件名数组"names"；图片文件到达时(lParam 12)加入列表
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events for other doorbells share the same action and are dropped here; a missing
            // dwUserid reads as -1.
            if (intent.getIntExtra("dwUserid", -1) != doorBell.getDevice_anychat_id())
                return;
            String type = intent.getStringExtra("type");
            if ("type_anychat_trans_buffer".equals(type) && "LastedPicsNames".equals(intent.getStringExtra("type2"))) {
                try {
                    JSONArray names = new JSONObject(intent.getStringExtra("result"))
                            .getJSONObject("command").getJSONArray("names");
                    for (int i = 0; i < names.length(); i++) {
                        // Sends one MediaFile command per missing name; names already on disk are
                        // not requested again.
                        if (!new File(imgDir, names.getString(i)).exists())
                            ((MediaRecordActivity) getActivity()).sendCommand("MediaFile", names.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("type_anychat_trans_file".equals(type) && intent.getIntExtra("lParam", 0) == 12) {
                File file = new File(intent.getStringExtra("targetPath"));
                // Each file is added only once. File.equals compares paths, so a repeat arrival of
                // the same path only refreshes the grid.
                if (!pictures.contains(file)) {
                    pictures.add(file);
                    // Re-sorting keeps the descending name order set in initViews.
                    Collections.sort(pictures, Collections.<File>reverseOrder());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Lists one doorbell's videos, shows a thumbnail for each, and fetches a video on demand before
 * playing it full screen. The list starts from local files and is then replaced by the names the
 * doorbell reports, so it can hold entries not yet on disk. A fetch is a three-step exchange.
 * First, fetch sends MediaFile and shows a progress dialog. Next, the doorbell's reply with a
 * matching name hands its taskId to the bound DownloadService. Finally, the file's arrival ends
 * the fetch and plays it. pendingVideo, pendingTask and progressDialog describe the single fetch
 * in progress and are cleared together by stopFetch.
 */
package cn.garlefen.konka.doorbell;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.base.BaseFragment;
import cn.garlefen.konka.bean.AnyChatTask;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.service.DownloadService;
import cn.garlefen.konka.util.FileStorage;
import cn.garlefen.konka.widget.MyLinearLayoutManager;
import cn.garlefen.konka.service.KeepBackLocalService;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃上的视频：向门铃要视频文件名(VideoNames)，本地没有缩略图(视频名.jpg)的要VideoThumbnail；
 * 点击未取回的视频时用MediaFile取回，门铃回复的任务号交给DownloadService查询进度，取回后全屏查看。
 * 视频和缩略图都存在视频目录/门铃id下(lParam 10)。
 */
public class MediaVideoFragment extends BaseFragment {
    private DoorBellBean doorBell;
    private File videoDir;
    private List<File> videos;
    private CommonAdapter<File> adapter;
    private MediaReceiver receiver;
    /**
     * Null until the service connects and again after unbind; every use checks it first.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ProgressDialog progressDialog;
    /**
     * 正在取回的视频及其传输任务
     */
    private File pendingVideo;
    private AnyChatTask pendingTask;
    /**
     * Bound to the looper of the thread that creates the fragment; progress is posted through it
     * rather than applied where the listener is called.
     */
    private Handler handler = new Handler();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }
    };

    private DownloadService.ProgressListener progressListener = new DownloadService.ProgressListener() {
        @Override
        public void onProgress(AnyChatTask task, final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fetch may have been stopped between posting and running, which leaves
                    // progressDialog null.
                    if (progressDialog != null)
                        progressDialog.setProgress(progress);
                }
            });
        }
    };

    public static MediaVideoFragment newInstance(Bundle args) {
        MediaVideoFragment fragment = new MediaVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_video;
    }

    @Override
    protected void initViews() {
        doorBell = (DoorBellBean) getArguments().getSerializable("doorBell");
        videoDir = new File(FileStorage.getInstance().getVideoDir(), String.valueOf(doorBell.getDevice_anychat_id()));
        videos = new ArrayList<>();
        File[] files = videoDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Thumbnails sit beside their video as its name plus .jpg, for example a.mp4 and
                // a.mp4.jpg, so they are kept out of the list.
                if (!file.getName().endsWith(".jpg"))
                    videos.add(file);
            }
        }
        Collections.sort(videos, Collections.<File>reverseOrder());
        RecyclerView rv_content = (RecyclerView) getView().findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new MyLinearLayoutManager(context));
        adapter = new CommonAdapter<File>(context, R.layout.rv_media_video_item, videos) {
            @Override
            protected void convert(ViewHolder holder, File file, int position) {
                File thumbnail = new File(file.getPath() + ".jpg");
                ImageView iv_thumb = holder.getView(R.id.iv_thumb);
                // Falls back to the video file when no thumbnail is stored; the play icon shows
                // when neither loads, which includes entries not yet fetched.
                Glide.with(context).load(thumbnail.exists() ? thumbnail : file).centerCrop()
                        .error(R.drawable.gwell_icon_play).into(iv_thumb);
                holder.setText(R.id.tv_name, file.getName());
                // Entries from the doorbell's name list may not exist locally; only those are
                // marked as not fetched.
                holder.setText(R.id.tv_state, file.exists() ? "" : getString(R.string.media_not_fetched));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                File video = videos.get(position);
                // Existence is checked at tap time, so a video that has arrived since the row was
                // bound plays directly.
                if (video.exists())
                    play(video);
                else
                    fetch(video);
            }
        });
        rv_content.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Binding is asynchronous; a MediaFile reply that arrives before the connection finds
        // downloadBinder null and starts no download.
        context.bindService(new Intent(context, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        receiver = new MediaReceiver();
        // Restricted to senders holding EVENT_PERMISSION and delivered on the main thread, so the
        // receiver can change the list and adapter.
        context.registerReceiver(receiver, new IntentFilter("cn.garlefen.eagleking.trans_data_event"),
                KeepBackLocalService.EVENT_PERMISSION, null);
        ((MediaRecordActivity) getActivity()).sendCommand("VideoNames", null);
    }

    /**
     * 请门铃发送该视频，进度框取消时停止查询进度
     */
    private void fetch(File video) {
        // Only the video named here is matched against the MediaFile reply and against the
        // arriving file.
        pendingVideo = video;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.media_fetching));
        // Back or a touch outside cancels the dialog and stops the fetch; a dismiss from stopFetch
        // does not fire this listener.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopFetch();
            }
        });
        progressDialog.show();
        ((MediaRecordActivity) getActivity()).sendCommand("MediaFile", video.getName());
    }

    private void stopFetch() {
        // The download can only be stopped once the doorbell's reply has supplied a task and the
        // service is bound.
        if (pendingTask != null && downloadBinder != null)
            downloadBinder.stopDownload(pendingTask.getTastId());
        pendingTask = null;
        pendingVideo = null;
        // Every step is guarded, so calling this with nothing pending, as onDestroyView may do,
        // only clears the fields.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * 全屏查看已取回的视频，从该视频开始
     */
    private void play(File video) {
        ArrayList<FileBean> fileBeans = new ArrayList<>();
        int index = 0;
        // Only videos on disk are passed on, so index counts among those rather than adapter
        // positions. With videos a (missing), b and c, tapping c gives the list b, c and index 1.
        for (File file : videos) {
            if (!file.exists())
                continue;
            if (file.equals(video))
                index = fileBeans.size();
            FileBean fileBean = new FileBean();
            fileBean.setFilePath(file.getAbsolutePath());
            fileBean.setFileType(1);
            fileBeans.add(fileBean);
        }
        Intent intent = new Intent(context, ImgRecordDescActivity.class);
        intent.putParcelableArrayListExtra("fileBeenList", fileBeans);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Stops any fetch while downloadBinder is still usable, then unbinds.
        // onServiceDisconnected is not called on unbind, so the binder is cleared here directly.
        stopFetch();
        context.unregisterReceiver(receiver);
        context.unbindService(serviceConnection);
        downloadBinder = null;
        super.onDestroyView();
    }

    /**
     * 门铃的回复：VideoNames带视频文件名数组"names"；MediaFile带所发文件"name"和传输任务号"taskId"；
     * 视频或缩略图文件到达时(lParam 10)刷新，等待中的视频到达即播放
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("dwUserid", -1) != doorBell.getDevice_anychat_id())
                return;
            String type = intent.getStringExtra("type");
            if ("type_anychat_trans_buffer".equals(type)) {
                String type2 = intent.getStringExtra("type2");
                try {
                    if ("VideoNames".equals(type2)) {
                        JSONArray names = new JSONObject(intent.getStringExtra("result"))
                                .getJSONObject("command").getJSONArray("names");
                        showVideoNames(names);
                    } else if ("MediaFile".equals(type2) && pendingVideo != null) {
                        JSONObject command = new JSONObject(intent.getStringExtra("result")).getJSONObject("command");
                        // Replies for any other name, or with no fetch pending, are ignored.
                        if (pendingVideo.getName().equals(command.optString("name")) && downloadBinder != null) {
                            // A reply without taskId throws JSONException here, which the catch
                            // below logs.
                            pendingTask = new AnyChatTask(command.getInt("taskId"));
                            downloadBinder.startDownload(doorBell.getDevice_anychat_id(), pendingTask, progressListener);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("type_anychat_trans_file".equals(type) && intent.getIntExtra("lParam", 0) == 10) {
                File file = new File(intent.getStringExtra("targetPath"));
                // Refreshes on every arrival, since a new thumbnail or video changes its row.
                adapter.notifyDataSetChanged();
                if (file.equals(pendingVideo)) {
                    // stopFetch runs first, so the dialog is dismissed and the fields are clear
                    // before the viewer opens.
                    stopFetch();
                    play(file);
                }
            }
        }
    }

    private void showVideoNames(JSONArray names) throws JSONException {
        // The doorbell's list replaces the local scan entirely, so local files it does not name
        // drop out of the list.
        videos.clear();
        for (int i = 0; i < names.length(); i++) {
            File video = new File(videoDir, names.getString(i));
            videos.add(video);
            // Sends one VideoThumbnail request per missing thumbnail; each thumbnail arrives as a
            // file event that refreshes the list.
            if (!new File(video.getPath() + ".jpg").exists())
                ((MediaRecordActivity) getActivity()).sendCommand("VideoThumbnail", video.getName());
        }
        adapter.notifyDataSetChanged();
    }
}

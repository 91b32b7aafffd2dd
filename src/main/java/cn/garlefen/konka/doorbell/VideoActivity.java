/*
 * Shows the live video from a door bell and drives talk-back, mute, snapshot, recording, remote
 * unlock and fullscreen. initViews reads the door bell and room from the intent, registers a
 * broadcast receiver, enters the room and starts a worker that posts message 1 every 500 ms.
 * UiHandler then calls refreshVideoState until the camera reports a nonzero state, which ends the
 * loading animation. Broadcasts rebind the surface, start the unlock countdown and close the
 * screen. Timers post messages 2 and 3 to the handler so view changes happen on its looper.
 * onDestroy cancels timers, stops the loop and unregisters the receiver.
 */
package cn.garlefen.konka.doorbell;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.util.DisplayUtil;
import cn.garlefen.konka.util.ToastUtil;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.config.ConfigHelper;

import app.log.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频页面
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.actionbar)
    LinearLayout actionbar;
    @Bind(R.id.surface_remote)
    SurfaceView surface_remote;
    @Bind(R.id.video_session)
    RelativeLayout video_session;
    @Bind(R.id.ibtn_mute)
    ImageButton ibtn_mute;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.tv_title)
    TextView tv_title;
    /**
     * SDK instance fetched in initViews; used for volume, camera state, surface placement and
     * sending data to the door bell.
     */
    private AnyChatCoreSDK anyChatSdk;
    /**
     * The refresh thread and both timers send what codes 1 to 3 here so that view work leaves the
     * worker and timer threads.
     */
    private UiHandler uiHandler;
    @Bind(R.id.ibtn_shortcut)
    ImageButton ibtn_shortcut;
    @Bind(R.id.ibtn_record)
    ImageButton ibtn_record;
    @Bind(R.id.rl_top)
    RelativeLayout rl_top;
    @Bind(R.id.rl_top_container)
    RelativeLayout rl_top_container;
    @Bind(R.id.ibtn_speak)
    ImageButton ibtn_speak;
    /**
     * Counts message-3 ticks; at 3 the overlay bars hide and it resets to 0, and a tap while the
     * timer already runs does not restart the count.
     */
    private int hideControlsCounter = 0;
    @Bind(R.id.rl_bottom_container)
    RelativeLayout rl_bottom_container;
    /**
     * Remote user id taken from the door bell bean; it stays 0 when the intent carries no bean.
     */
    private int anyChatId;
    private EventReceiver eventReceiver;
    private Timer hideControlsTimer;
    private TimerTask hideControlsTask;
    /**
     * Starts true, so talk-back is off and a successful room entry sends local audio state 0 until
     * the speak button is pressed.
     */
    private boolean isSpeakOff = true;
    /**
     * Besides the volume, this flag decides the audio state (0 or 1) requested for the door bell
     * when it comes online or is found in the room.
     */
    private boolean isMuted = false;
    private AnimatorSet loadingAnimator;
    @Bind(R.id.ibtn_open_door)
    ImageButton ibtn_open_door;
    @Bind(R.id.ll_menu_container)
    LinearLayout ll_menu_container;
    /**
     * While true, back and the exit buttons leave fullscreen instead of asking to end the call.
     */
    private boolean isFullscreen = false;

    private Timer doorLockTimer;
    private DoorLockTimerTask doorLockTask;
    /**
     * Static, so the value is shared by every instance; 0 means no unlock is showing and the
     * unlock dialog may open, and other values count seconds of the unlocked icon.
     */
    private static int unlockCountdown = 0;
    @Bind(R.id.rl_title)
    RelativeLayout rl_title;
    @Bind(R.id.tv_time)
    TextView tv_time;
    @Bind(R.id.iv_record)
    ImageView iv_record;
    @Bind(R.id.c_record_time)
    Chronometer c_record_time;
    @Bind(R.id.rl_record)
    RelativeLayout rl_record;
    private DoorBellManager doorBellManager;
    /**
     * Checked by the refresh thread on every pass; cleared in onDestroy so the loop ends after its
     * current sleep.
     */
    private boolean videoLoopRunning;
    @Bind(R.id.rl_have_camera)
    RelativeLayout rl_have_camera;
    @Bind(R.id.btn_exit_video2)
    Button btn_exit_video2;
    @Bind(R.id.fl_anim)
    FrameLayout fl_anim;
    @Bind(R.id.iv_cat_load)
    ImageView iv_cat_load;
    @Bind(R.id.iv_load_bg)
    ImageView iv_load_bg;
    @Bind(R.id.tv_loading)
    TextView tv_loading;
    /**
     * Once true, refreshVideoState does nothing; room and user events set it back to false so the
     * surface is bound again.
     */
    boolean videoStateResolved = false;
    private DoorBellBean doorBell;
    private int roomId;
    /**
     * Makes the layout listener record the session size only once, on the first layout, before any
     * fullscreen change.
     */
    boolean firstLayoutPending = true;
    /**
     * Portrait size of the video area, restored by restoreVideoSize; both stay 0 until the first
     * layout.
     */
    int sessionWidth = 0;
    int sessionHeight = 0;
    private boolean isLandscape;
    private ProgressDialog progressDialog;
    private boolean isRecording = false;
    int videoBindId = 0;//视频绑定ID
    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Order matters: the handler exists before the refresh thread that posts to it, and the
     * receiver is registered before enterRoom, so the room event it triggers can reach it.
     */
    @Override
    protected void initViews() {
        // These window flags let the call screen show over the lock screen and dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        tv_title.setText(getString(R.string.video_full));
        doorBell = (DoorBellBean) getIntent().getSerializableExtra("doorBell");
        // -1 when the intent has no room id; it is passed to enterRoom as is.
        roomId = getIntent().getIntExtra("roomId", -1);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        // isDualCamera 0 shows the camera-switch area and 1 shows the second exit button; any
        // other value hides both.
        if (doorBell != null) {
            tv_title.setText(doorBell.getAlias() + "  " + doorBell.getDevice_name());
            tv_title.setTextColor(getResources().getColor(R.color.black_888888));
            int isDualCamera = doorBell.getIsDualCamera();
            rl_have_camera.setVisibility(isDualCamera == 0 ? View.VISIBLE : View.GONE);
            btn_exit_video2.setVisibility(isDualCamera == 1 ? View.VISIBLE : View.GONE);
        }
        rl_back.setVisibility(View.VISIBLE);
        uiHandler = new UiHandler(this);
        doorBellManager = DoorBellManager.getInstance(this);
        eventReceiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garlefen.eagleking.video_call_event");
        filter.addAction("cn.garlefen.eagleking.base_event");
        filter.addAction("cn.garlefen.eagleking.trans_data_event");
        filter.addAction("cn.garlefen.eagleking.record_event");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 设置音量大小
        AudioManager audioManager = (AudioManager) getApplicationContext()
                .getSystemService(AUDIO_SERVICE);
        // Only a volume at the very top is lowered, by two steps: with a maximum of 15, a level of
        // 15 becomes 13 while 14 is left alone.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume == maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    volume - 2, 0);
        }
        if (doorBell != null) {
            anyChatId = doorBell.getDevice_anychat_id();
        }
        anyChatSdk = AnyChatCoreSDK.getInstance(getApplicationContext());
        // Push buffers let the SDK write frames into the surface itself.
        surface_remote.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Frames go through the video helper binding only when the display driver is 5. Otherwise
        // bindSurfaceState pushes them with SetVideoPos.
        if (AnyChatCoreSDK.GetSDKOptionInt(ConfigHelper.SO_VIDEOSHOW_DRIVERCTRL) == 5) {
            videoBindId = anyChatSdk.mVideoHelper.bindVideo(surface_remote.getHolder());//视频数据绑定到当前的SurfaceView
            anyChatSdk.mVideoHelper.SetVideoUser(videoBindId, anyChatId);//把用户对应到所绑定的SurfaceView上
        }
        // Passing a permission means only broadcasters holding EVENT_PERMISSION can deliver events
        // to this receiver.
        registerReceiver(eventReceiver, filter, KeepBackLocalService.EVENT_PERMISSION, null);
        doorBellManager.enterRoom(roomId, "");//进入房间
        setupVideoSession();//设置视频参数
        startLoadingAnimation();//显示加载动画
        // Started last; it keeps posting until onDestroy, whether or not the video has already
        // appeared.
        startRefreshThread();//开启视频刷新线程
    }
    /**
     * 数据加载动画
     */
    public void startLoadingAnimation() {
        // Shows the loading layer and starts an animation set that only ends when end() is called,
        // because every child repeats forever.
        fl_anim.setVisibility(View.VISIBLE);
        // The icon pulses 1 to 0.9 and back (REVERSE), while the background grows from 0.8 to 3
        // and fades from 0.6 to 0, restarting each second.
        ObjectAnimator anim_cat_x = ObjectAnimator.ofFloat(iv_cat_load, "scaleX", 1.f, 0.9f, 1.f);
        ObjectAnimator anim_cat_y = ObjectAnimator.ofFloat(iv_cat_load, "scaleY", 1.f, 0.9f, 1.f);
        ObjectAnimator anim_load_bg_x = ObjectAnimator.ofFloat(iv_load_bg, "scaleX", 0.8f, 3.f);
        ObjectAnimator anim_load_bg_y = ObjectAnimator.ofFloat(iv_load_bg, "scaleY", 0.8f, 3.f);
        ObjectAnimator anim_load_bg_alpha = ObjectAnimator.ofFloat(iv_load_bg, "alpha", 0.6f, 0.f);
        loadingAnimator = new AnimatorSet();
        // Over the one-second duration set on the group, the linear 1 to 4 value spends about a
        // third of a second on each of 1, 2 and 3, so the text cycles one, two and three dots; 4
        // appears only at the end of a cycle and leaves the text as is.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 4);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                if (curValue == 1) {
                    tv_loading.setText(getString(R.string.loading) + ".");
                } else if (curValue == 2) {
                    tv_loading.setText(getString(R.string.loading) + "..");
                } else if (curValue == 3) {
                    tv_loading.setText(getString(R.string.loading) + "...");
                }
            }
        });
        anim_cat_x.setRepeatCount(ObjectAnimator.INFINITE);
        anim_cat_x.setRepeatMode(ObjectAnimator.REVERSE);
        anim_cat_y.setRepeatCount(ObjectAnimator.INFINITE);
        anim_cat_y.setRepeatMode(ObjectAnimator.REVERSE);
        anim_load_bg_x.setRepeatCount(ObjectAnimator.INFINITE);
        anim_load_bg_x.setRepeatMode(ObjectAnimator.RESTART);
        anim_load_bg_y.setRepeatCount(ObjectAnimator.INFINITE);
        anim_load_bg_y.setRepeatMode(ObjectAnimator.RESTART);
        anim_load_bg_alpha.setRepeatCount(ObjectAnimator.INFINITE);
        anim_load_bg_alpha.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnimator.playTogether(anim_cat_x, anim_load_bg_x, anim_cat_y, anim_load_bg_y, anim_load_bg_alpha, valueAnimator);
        loadingAnimator.setDuration(1000);
        loadingAnimator.start();
        // onAnimationEnd runs when stopLoadingAnimation or onDestroy calls end(), and hides the
        // layer a second time.
        loadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fl_anim.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 关闭加载动画
     */
    public void stopLoadingAnimation() {
        // Requires startLoadingAnimation to have run, because loadingAnimator is created only
        // there.
        fl_anim.setVisibility(View.GONE);
        loadingAnimator.end();
    }

    /**
     * 设置视频界面各个参数
     */
    private void setupVideoSession() {

        // Any failure is only printed, so initViews goes on to start the animation and refresh
        // thread even if setup breaks.
        try {
            anyChatSdk.AudioSetVolume(-1, 60);
            // The remote user id is stored as the surface's tag.
            surface_remote.setTag(anyChatId);
            // 记录视频区域的初始尺寸
            ViewTreeObserver viewTreeObserver = video_session
                    .getViewTreeObserver();
            // The listener is never removed; firstLayoutPending makes its body run once, capturing
            // the portrait size and applying it to the views.
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (firstLayoutPending) {
                                firstLayoutPending = false;
                                sessionWidth = video_session.getWidth();
                                sessionHeight = video_session.getHeight();
                                //恢复视频尺寸
                                restoreVideoSize();

                            }
                        }
                    });

            // 根据采集驱动选择摄像头
            if (AnyChatCoreSDK.GetSDKOptionInt(ConfigHelper.SO_LOCALVIDEO_CAPDRIVER) == 3) {
                // 根据摄像头个数进行处理
                int videoCount = AnyChatCoreSDK.mCameraHelper.GetCameraNumber();

                // With capture driver 3, camera index 0 is chosen only when more than one camera
                // exists; with one camera the default is kept.
                if (videoCount > 1) {
                    // 选择第一个摄像头
                    AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(0);
                }
            } else {
                // 判断是否有多个摄像头，默认打开前置
                String[] strVideoCaptures = anyChatSdk.EnumVideoCapture();
                // Otherwise the first device whose name contains "Front" is selected; with a null
                // list, one device or no match, no selection is made.
                if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                    // 检测是否有前置摄像头
                    for (String strVideoCapture : strVideoCaptures) {
                        if (strVideoCapture.contains("Front")) {// 有前置摄像头
                            anyChatSdk.SelectVideoCapture(strVideoCapture);
                            break;
                        }
                    }
                }
            }

            int orientation = getResources().getConfiguration().orientation;
            // Any orientation other than portrait, including an undefined one, counts as landscape
            // for toggleControls.
            isLandscape = orientation != Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始视频刷新线程
     */
    private void startRefreshThread() {
        // Posts message 1 every 500 ms; refreshVideoState returns early once the video is
        // resolved, so the loop keeps ticking cheaply until onDestroy clears the flag.
        videoLoopRunning = true;
        new Thread(new Runnable() {
            public void run() {
                while (videoLoopRunning) {
                    uiHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {//视频全屏的时候旋转屏幕
        // Portrait restores the saved session size and gives the action bar status-bar padding;
        // landscape fills the display and hides the status bar on API 16 and up.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            restoreVideoSize();
            isLandscape = false;
            if (Build.VERSION.SDK_INT >= 16) {
                actionbar.setSystemUiVisibility(0);
                actionbar.setPadding(0, DisplayUtil.getStatusBarHeight(this), 0, 0);
            }

        } else {
            setFullScreenSize();
            isLandscape = true;
            if (Build.VERSION.SDK_INT >= 16) {
                actionbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                actionbar.setPadding(0, 0, 0, 0);
            }
        }
        // Runs after isLandscape is updated, so portrait hides the overlay bars and landscape
        // shows them and starts the auto-hide timer.
        toggleControls();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 正常显示视频
     */
    public void restoreVideoSize() {
        // The container gets back the size captured at first layout and the surface is reset to
        // fill it.
        RelativeLayout.LayoutParams surface = (RelativeLayout.LayoutParams) video_session.getLayoutParams();
        surface.width = sessionWidth;
        surface.height = sessionHeight;
        video_session.setLayoutParams(surface);
        RelativeLayout.LayoutParams surface_remote_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surface_remote.setLayoutParams(surface_remote_params);
    }

    /**
     * 全屏显示视频
     */
    public void setFullScreenSize() {
        // One params object sized to the current display metrics is given to both the container
        // and the surface, and the surface is centred.
        int displayWidth;
        int displayHeight;
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams surface_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surface_params.width = displayWidth;
        surface_params.height = displayHeight;
        video_session.setLayoutParams(surface_params);
        surface_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        surface_remote.setLayoutParams(surface_params);
    }

    @Override
    protected void onStart() {
        Logger.e("-------------onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logger.e("-------------onRestart");
        super.onRestart();
        // Coming back reopens streams: local audio on with local video 0, then remote audio and
        // video on.
        setStreamOptions(-1, 1);
        setStreamOptions(anyChatId, 1);

        // 重新绑定视频
        if (AnyChatCoreSDK.GetSDKOptionInt(ConfigHelper.SO_VIDEOSHOW_DRIVERCTRL) == 5) {
            // With display driver 5 the surface is rebound, and videoBindId takes the new id that
            // refreshVideoState uses.
            videoBindId = anyChatSdk.mVideoHelper.bindVideo(surface_remote.getHolder());//视频数据绑定到当前的SurfaceView
            anyChatSdk.mVideoHelper.SetVideoUser(videoBindId, anyChatId);//把用户对应到所绑定的SurfaceView上
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("-------------onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.e("-------------onStop");
    }

    @Override
    protected void onResume() {
        Logger.e("-----onResume");
        super.onResume();
    }

    /**
     * Asks the manager to close the remote video without finishing. The exit dialog relies on a
     * later event, such as the call-finish broadcast, to close the screen; onDestroy then
     * dismisses the progress dialog.
     */
    public void closeRemoteVideo() {
        try {
            doorBellManager.closeVideo(anyChatId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cleanup runs inside one try, so a failing step skips the steps after it; the progress dialog
     * is dismissed outside it and always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (doorLockTimer != null) {
                doorLockTimer.cancel();
                doorLockTimer = null;
            }
            if (doorLockTask != null) {
                doorLockTask.cancel();
                doorLockTask = null;
            }
            // Stops the control-hide ticks (message 3): the views are unbound after this.
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            // Removes message-3 ticks already queued, which cancelling the timer does not clear.
            uiHandler.removeMessages(3);
            if (c_record_time != null) {
                c_record_time.setBase(SystemClock.elapsedRealtime());
            }
            if (loadingAnimator.isRunning()) {
                loadingAnimator.end();
            }
            // Resetting the shared static lets the next instance open the unlock dialog
            // immediately.
            unlockCountdown = 0;
            videoLoopRunning = false;
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.d("-------onDestroy");
        super.onDestroy();
    }

    /**
     * 设置音频和视频的打开状态，id为-1时视频状态固定为0
     */
    private void setStreamOptions(int id, int val) {
        // For -1 the audio state follows val and the video state is always 0; setStreamOptions(-1,
        // 1) sends audio 1, video 0. For any other id both follow val.
        if (id == -1) {
            doorBellManager.setAudioState(id, val);
            doorBellManager.setVideoState(id, 0);
        } else {
            doorBellManager.setAudioState(id, val);
            doorBellManager.setVideoState(id, val);
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * In fullscreen this only returns to portrait; otherwise it asks for confirmation first.
     */
    private void onExitRequested() {
        try {
            if (isFullscreen) {
                exitFullscreen();
            } else {
                final HintDialogFragmemt dialog = new HintDialogFragmemt();
                dialog.setMessage(getString(R.string.is_video_exit));
                dialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
                dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean isConfirm) {
                        dialog.dismiss();
                        if (isConfirm) {
                            // Recording is stopped before the video is closed.
                            if (isRecording) {
                                stopRecording();
                            }
                            progressDialog.show();
                            closeRemoteVideo();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频状态
     */
    private void refreshVideoState() {
        // Called by message 1 every 500 ms. Camera state 0 binds the surface but leaves the
        // loading state unresolved, so the next tick tries again; any other state binds and
        // resolves.
        try {
            if (!videoStateResolved) {
                // 通过摄像头状态判断是否有视频数据
                int cameraState = anyChatSdk.GetCameraState(anyChatId);
                Logger.e("----------camerastate:" + cameraState + "----videowidth:" + anyChatSdk.GetUserVideoWidth(anyChatId));
                boolean otherVideo = AnyChatCoreSDK.GetSDKOptionInt(ConfigHelper.SO_VIDEOSHOW_DRIVERCTRL) == 5;
                SurfaceHolder holder = surface_remote.getHolder();
                if (cameraState == 0) {
                    bindSurfaceState(holder, otherVideo, false);
                } else {
                    bindSurfaceState(holder, otherVideo, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without display driver 5, the surface is set to RGB 565 at the size reported for id -1 and
     * handed to SetVideoPos. With driver 5 the remote user is reattached to the existing binding.
     */
    private void bindSurfaceState(SurfaceHolder holder, boolean otherVideo, boolean isBinded) {
        if (!otherVideo) {
            holder.setFormat(PixelFormat.RGB_565);
            holder.setFixedSize(anyChatSdk.GetUserVideoWidth(-1), anyChatSdk.GetUserVideoHeight(-1));
            // 把视频画面显示到SurfaceView控件上面
            anyChatSdk.SetVideoPos(anyChatId, holder.getSurface(), 0, 0, 0, 0);
        } else {
            anyChatSdk.mVideoHelper.SetVideoUser(videoBindId, anyChatId); // 把用户对应到所绑定的SurfaceView上
        }
        // Only a bound camera stops the loading animation, clears the surface background so frames
        // are visible, and ends further polling.
        if (isBinded) {
            if (loadingAnimator.isRunning()) {
                stopLoadingAnimation();
            }
            surface_remote.setBackgroundDrawable(null);
            surface_remote.setBackgroundColor(Color.TRANSPARENT);
            videoStateResolved = true;
        }
    }

    /**
     * Any exception from a button is printed and swallowed, so a failing action leaves the screen
     * open.
     */
    @Override
    @OnClick({R.id.rl_back, R.id.btn_exit_video, R.id.ibtn_shortcut, R.id.btn_change_camera, R.id.ibtn_record, R.id.ibtn_mute, R.id.ibtn_speak, R.id.ibtn_open_door, R.id.ibtn_fullscreen, R.id.btn_exit_video2, R.id.video_session, R.id.rl_exit_fullscreen, R.id.ibtn_exit_fullscreen})
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ibtn_record:
                    // isRecording flips before the manager call, so a failing startRecording
                    // leaves the flag true and the next tap goes to the stop branch.
                    if (!isRecording) {
                        Logger.d("开始录制视频");
                        isRecording = true;
                        startRecording();//开始录制视频
                        ibtn_record.setImageResource(R.drawable.icon_camera_p);
                        rl_record.setVisibility(View.VISIBLE);
                        if (c_record_time != null) {
                            c_record_time.setBase(SystemClock.elapsedRealtime());
                        }
                        // Computed right after the base is reset, so elapsed is about 0 ms and the
                        // prefix is "00". It is fixed at start, so after 65 seconds the text reads
                        // 00:01:05.
                        String hour = "0" + (int) ((SystemClock.elapsedRealtime() - c_record_time
                                .getBase()) / 1000 / 60);
                        c_record_time.setFormat(hour + ":%s");
                        c_record_time.start();
                    } else {
                        stopRecording();
                        ibtn_record.setImageResource(R.drawable.icon_camera_n);
                        isRecording = false;
                        // Resetting the base makes the next recording count from zero.
                        c_record_time.setBase(SystemClock.elapsedRealtime());
                        rl_record.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ibtn_speak://对讲开关
                    // From API 23 the microphone needs a runtime grant; a denial leaves talk-back
                    // and its icon unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                            @Override
                            public void onResult(boolean isAllGranted) {
                                if (isAllGranted) {
                                    // Talk-back toggles the audio state for id -1 between 60 and 0
                                    // and swaps the icon to match.
                                    if (isSpeakOff) {//开启对讲
                                        doorBellManager.setAudioState(-1, 60);
                                        ibtn_speak.setImageResource(R.drawable.icon_speake_p);
                                        Logger.d("开启对讲");
                                        isSpeakOff = false;
                                    } else {//关闭对讲
                                        doorBellManager.setAudioState(-1, 0);
                                        ibtn_speak.setImageResource(R.drawable.icon_speake_n);
                                        Logger.d("关闭对讲");
                                        isSpeakOff = true;
                                    }
                                }
                            }
                        });
                    } else {
                        if (isSpeakOff) {//开启对讲
                            doorBellManager.setAudioState(-1, 60);
                            ibtn_speak.setImageResource(R.drawable.icon_speake_p);
                            Logger.d("开启对讲");
                            isSpeakOff = false;
                        } else {//关闭对讲
                            doorBellManager.setAudioState(-1, 0);
                            ibtn_speak.setImageResource(R.drawable.icon_speake_n);
                            Logger.d("关闭对讲");
                            isSpeakOff = true;
                        }
                    }
                    break;
                case R.id.ibtn_mute://MIC静音状态
                    // Unmuting sets volume 60 for id -1, and muting sets 0 for id 1.
                    if (isMuted) {//关闭静音
                        anyChatSdk.AudioSetVolume(-1, 60);
                        ibtn_mute.setImageResource(R.drawable.icon_mute_n);
                        Logger.d("MIC 关闭静音");
                        isMuted = false;
                    } else {//开启静音
                        anyChatSdk.AudioSetVolume(1, 0);
                        ibtn_mute.setImageResource(R.drawable.icon_mute_p);
                        Logger.d("MIC 开启静音");
                        isMuted = true;
                    }
                    break;
                case R.id.ibtn_shortcut://截图
                    takeSnapshot();
                    break;
                case R.id.ibtn_open_door://锁开关
                    // While the unlock countdown runs (nonzero), taps are ignored. Confirming
                    // sends the "OpenDoor" bytes to the door bell; success arrives as a
                    // transparent-data broadcast that starts the countdown.
                    if (unlockCountdown == 0) {
                        final HintDialogFragmemt dialog = new HintDialogFragmemt();
                        dialog.setMessage(getString(R.string.unlock_msg));
                        dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
                            @Override
                            public void onConfirm(boolean isConfirm) {
                                if (isConfirm) {
                                    anyChatSdk.TransBuffer(anyChatId, "OpenDoor".getBytes(), "OpenDoor".getBytes().length);//向门铃发送开锁命令
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
                    }
                    break;
                case R.id.ibtn_fullscreen://全屏显示视频
                    // Shows the overlay bars and hides the portrait menu and title, stamps the
                    // current date and time, then forces landscape; onConfigurationChanged then
                    // resizes the video.
                    isFullscreen = true;
                    rl_top_container.setVisibility(View.VISIBLE);
                    rl_bottom_container.setVisibility(View.VISIBLE);
                    ll_menu_container.setVisibility(View.GONE);
                    rl_have_camera.setVisibility(View.GONE);
                    btn_exit_video2.setVisibility(View.GONE);
                    rl_title.setVisibility(View.GONE);
                    tv_time.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case R.id.btn_change_camera://切换摄像头
                    doorBellManager.switchCamera(anyChatId);
                    break;
                // All three exit controls share the confirm flow.
                case R.id.btn_exit_video:
                case R.id.btn_exit_video2:
                case R.id.rl_back:
                    onExitRequested();
                    break;
                case R.id.video_session://点击屏幕显示或隐藏控制条
                    toggleControls();
                    break;
                case R.id.rl_exit_fullscreen:
                case R.id.ibtn_exit_fullscreen:
                    exitFullscreen();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses the fullscreen layout, recomputes the dual-camera controls as initViews does, and
     * forces portrait.
     */
    private void exitFullscreen() {
        isFullscreen = false;
        rl_top_container.setVisibility(View.GONE);
        rl_bottom_container.setVisibility(View.GONE);
        ll_menu_container.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);
        if (doorBell != null) {
            rl_have_camera.setVisibility(doorBell.getIsDualCamera() == 0 ? View.VISIBLE : View.GONE);
            btn_exit_video2.setVisibility(doorBell.getIsDualCamera() == 1 ? View.VISIBLE : View.GONE);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 截图
     */
    private void takeSnapshot() {
        // The result comes back as a record broadcast that shows a toast.
        doorBellManager.takeSnapshot(anyChatId);
    }

    /**
     * 开始录制视频
     */
    private void startRecording() {
        doorBellManager.startRecord(anyChatId);
    }

    /**
     * 停止录制视频
     */
    private void stopRecording() {
        doorBellManager.stopRecord(anyChatId);
    }

    /**
     * In landscape the bars are shown and a timer first fires after 1 ms, then every second; the
     * third tick, about 2 s in, hides them. In portrait the bars hide at once and a running timer
     * is left to finish.
     */
    private void toggleControls() {
        if (isLandscape) {
            rl_top_container.setVisibility(View.VISIBLE);
            rl_bottom_container.setVisibility(View.VISIBLE);
            // Task and timer are created only when null; the handler nulls both after hiding, so
            // the next tap builds fresh ones.
            if (hideControlsTask == null) {
                hideControlsTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = 3;
                        uiHandler.sendMessage(m);

                    }
                };


            }
            if (hideControlsTimer == null) {
                hideControlsTimer = new Timer();
                hideControlsTimer.schedule(hideControlsTask, 1, 1 * 1000);
            }
        } else {
            rl_top_container.setVisibility(View.GONE);
            rl_bottom_container.setVisibility(View.GONE);
        }


    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class UiHandler extends Handler {

        private WeakReference<VideoActivity> activityRef;

        UiHandler(VideoActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);

        }

        /**
         * Codes: 1 refreshes video state, 2 advances the unlock countdown, 3 advances auto-hide, 4
         * finishes the activity.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    if (activity != null) {
                        activity.refreshVideoState();
                    }
                    break;
                case 2://计数6次后恢复锁图标
                    // The door-lock timer fires at 0 s and then every second, so the sixth tick,
                    // about 5 s after success, restores the locked icon, resets the counter and
                    // cancels the timer.
                    unlockCountdown++;
                    if (unlockCountdown == 6) {
                        activity.ibtn_open_door.setImageResource(R.drawable.icon_lock_n);
                        unlockCountdown = 0;
                        if (activity.doorLockTask != null) {
                            activity.doorLockTask.cancel();
                        }
                        if (activity.doorLockTimer != null) {
                            activity.doorLockTimer.cancel();
                        }

                    }
                    break;
                case 3://计数3次后控制条自动隐藏
                    if (activity != null) {
                        activity.hideControlsCounter++;
                        // Reaching the third tick hides the bars, cancels and clears the timer and
                        // task, and resets the count for the next show.
                        if (activity.hideControlsCounter == 3) {
                            activity.rl_top_container.setVisibility(View.GONE);
                            activity.rl_bottom_container.setVisibility(View.GONE);
                            if (activity.hideControlsTimer != null) {
                                activity.hideControlsTimer.cancel();
                                activity.hideControlsTimer = null;
                            }
                            if (activity.hideControlsTask != null) {
                                activity.hideControlsTask.cancel();
                                activity.hideControlsTask = null;
                            }
                            activity.hideControlsCounter = 0;
                        }
                    }

                    break;
                case 4://强制退出
                    if (activity != null) {
                        activity.finish();
                        Logger.d("强制退出视频！");
                    }
                    break;
            }
        }
    }

    private class EventReceiver extends BroadcastReceiver {//注册广播
        /**
         * Dispatches on the action, with the sub-event name in the "type" extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {//接收广播
            final String type = intent.getStringExtra("type");
            switch (intent.getAction()) {
                case "cn.garlefen.eagleking.video_call_event"://视频通话事件
                    // 关闭视频
                    if ("type_brac_videocall_event_finish".equals(type)) {
                        Logger.e("------------TYPE_BRAC_VIDEOCALL_EVENT_FINISH");
                        setStreamOptions(-1, 0);
                        setStreamOptions(anyChatId, 0);
                        doorBellManager.release(-1);
                        finish();

                    }
                    break;
                case "cn.garlefen.eagleking.base_event"://基础事件
                    switch (type) {
                        case "type_anychat_enter_room"://房间
                            // Error code 0 means the room was entered; local audio follows the
                            // talk-back toggle, and clearing the resolved flag makes polling bind
                            // the surface again.
                            if (intent.getIntExtra("dwErrorCode", -1) == 0) {
                                if (isSpeakOff) {
                                    setStreamOptions(-1, 0);
                                } else {
                                    setStreamOptions(-1, 1);
                                }
                                videoStateResolved = false;
                            }
                            break;
                        case "type_anychat_online_user":
                            // The door bell is online: the surface is rebound, remote audio
                            // follows isMuted, video is opened, and polling restarts.
                            videoBindId = anyChatSdk.mVideoHelper.bindVideo(surface_remote.getHolder());//视频数据绑定到当前的SurfaceView
                            anyChatSdk.mVideoHelper.SetVideoUser(videoBindId, anyChatId);//把用户对应到所绑定的SurfaceView上
                            doorBellManager.setAudioState(anyChatId, isMuted ? 0 : 1);//设置音频状态
                            doorBellManager.setVideoState(anyChatId, 1);//打开视频
                            videoStateResolved = false;
                            Logger.e("----------TYPE_ANYCHAT_ONLINE_USER:" + anyChatId);
                            break;
                        case "type_anychat_user_at_room":
                            // Same steps when the door bell is already in the room on entry.
                            videoBindId = anyChatSdk.mVideoHelper.bindVideo(surface_remote.getHolder());//视频数据绑定到当前的SurfaceView
                            anyChatSdk.mVideoHelper.SetVideoUser(videoBindId, anyChatId);//把用户对应到所绑定的SurfaceView上
                            doorBellManager.setAudioState(anyChatId, isMuted ? 0 : 1);//设置音频状态
                            doorBellManager.setVideoState(anyChatId, 1);//打开视频
                            videoStateResolved = false;
                            break;
                        case "type_anychat_link_close":
                            // The link dropped, so the video is closed and the screen finishes at
                            // once.
                            closeRemoteVideo();
                            finish();
                            break;
                    }

                    break;
                case "cn.garlefen.eagleking.trans_data_event"://透传事件
                    // On a successful unlock the open-lock icon is shown and any running countdown
                    // is cancelled first, so only one timer counts the 6 ticks from zero.
                    if ("type_anychat_trans_buffer".equals(type) && "success".equals(intent.getStringExtra("result"))) {

                        ToastUtil.showToast(getApplicationContext(), R.string.open_door_succ);
                        ibtn_open_door.setImageResource(R.drawable.icon_lock_p);
                        unlockCountdown = 0;
                        if (doorLockTimer != null) {
                            doorLockTimer.cancel();
                            doorLockTimer.purge();
                        }
                        if (doorLockTask != null) {
                            doorLockTask.cancel();
                        }
                        doorLockTimer = new Timer();
                        doorLockTask = new DoorLockTimerTask();
                        // A delay of 0 sends the first tick at once, then one every second.
                        doorLockTimer.schedule(doorLockTask, 0, 1 * 1000);

                    }
                    break;
                case "cn.garlefen.eagleking.record_event"://录制事件
                    if ("type_anychat_record".equals(type)) {
                        // The saved recording path is turned into a file URI and passed to the
                        // media scanner so the file shows up in the gallery.
                        Uri uri = Uri.parse("file://" + intent.getStringExtra("lpFileName"));
                        // 通知图库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } else if ("type_anychat_snap_shot".equals(type)) {
                        ToastUtil.showToast(getApplicationContext(), R.string.cut_picture);
                    }
                    break;
                // Screen off only closes the remote video; the activity stays open.
                case Intent.ACTION_SCREEN_OFF://监听屏幕熄灭事件
                    closeRemoteVideo();
                    break;
            }

        }
    }

    //计数器
    private class DoorLockTimerTask extends TimerTask {
        /**
         * Runs on the timer thread, so it only posts message 2 and leaves the counter and icon to
         * the handler.
         */
        @Override
        public void run() {

            Message m = new Message();
            m.what = 2;
            uiHandler.sendMessage(m);

        }

    }

}

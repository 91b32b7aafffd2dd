/*
 * Home screen for a user's doorbell devices: it shows the selected device and whether it is
 * online, switches devices from a popup list, starts video calls, lists bound users, and opens
 * settings, help and account actions from a drawer. initViews must run first: it reads the user
 * extras, registers EventReceiver for four broadcast actions, and starts and binds
 * KeepBackLocalService. EventReceiver turns the service's broadcasts into UI updates and
 * call-dialog steps. The selected device lives in currentDoorBell and is remembered across
 * launches under the "last_door_bell_no" preference, written in onStop and onDestroy and read by
 * refreshCurrentDevice.
 */
package cn.garlefen.konka.doorbell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.app.ActivityStack;
import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.activity.HelpActivity;
import cn.garlefen.konka.activity.HelpDescActivity;
import cn.garlefen.konka.adapter.UserDoorBellsAdapter;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.HeaderAndFooterWrapper;
import cn.garlefen.konka.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellBindUser;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.dialog.CommonProgressDialog;
import cn.garlefen.konka.dialog.DialogCallback;
import cn.garlefen.konka.dialog.DialogManager;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.DisplayUtil;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;
import cn.garlefen.konka.widget.MyLinearLayoutManager;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log.Logger;

/**
 * Implements OnRefreshListener for the main swipe layout, and OnDoorBellBoundListener so the
 * device adapter can hand back an updated device bean.
 */
public class DoorBellHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        UserDoorBellsAdapter.OnDoorBellBoundListener {
    @Bind(R.id.dl_main)
    DrawerLayout dl_main;
    @Bind(R.id.tv_account)
    TextView tv_account;
    @Bind(R.id.tv_version)
    TextView tv_version;
    @Bind(R.id.ll_home1)
    LinearLayout ll_home1;
    @Bind(R.id.sv_home)
    ScrollView sv_home;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.ll_door_bell_list)
    LinearLayout ll_door_bell_list;
    @Bind(R.id.ll_user_list)
    LinearLayout ll_user_list;
    @Bind(R.id.srl_refresh)
    SwipeRefreshLayout srl_refresh;
    @Bind(R.id.rl_offline_msg)
    RelativeLayout rl_offline_msg;
    @Bind(R.id.tv_conncet_video)
    TextView tv_conncet_video;
    /**
     * Device list taken from doorBellUser in initViews. onActivityResult clears and refills this
     * same list instead of replacing the field, and the popup's item click indexes into it by
     * position.
     */
    private List<DoorBellBean> doorBells;
    private PopupWindow devicePopup;
    private PopupWindow userPopup;
    private DoorBellManager doorBellManager;
    private EventReceiver eventReceiver;
    /**
     * Non-cancelable dialog shown in initViews and dismissed when a login result broadcast
     * arrives; logout shows it again while it waits.
     */
    private ProgressDialog loadingDialog;
    /**
     * Call-waiting dialog fragment. startVideoCall adds it; the video call events, onStop and
     * onDestroy dismiss it. Its "is showing" check also stops a second call request from being
     * sent.
     */
    private CommonProgressDialog callProgressDialog;
    private UserBean user;
    private DoorBellUser doorBellUser;
    /**
     * Device name to persist. It can lag behind currentDoorBell, so onStop and onDestroy copy the
     * current device's name into it before saving.
     */
    private String currentDeviceName;
    private PrefsUtil preferences;
    private DoorBellBean currentDoorBell;
    /**
     * Wraps the device adapter with one header row, so its item count is the device count plus
     * one.
     */
    private HeaderAndFooterWrapper<DoorBellBean> headerAdapter;

    /**
     * The activity is not finished here. It closes the drawer if open; otherwise it sends a
     * home-screen intent and sets AppConfig.exitApp.
     */
    @Override
    public void onBackPressed() {
        if (dl_main.isDrawerOpen(Gravity.LEFT)) {
            dl_main.closeDrawer(Gravity.LEFT);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            AppConfig.exitApp = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_bell_home;
    }

    @Override
    public void initViews() {
        // Both extras are required. Without them the screen goes to login and returns before any
        // receiver or service is registered, which leaves eventReceiver null for the check in
        // onDestroy.
        user = (UserBean) getIntent().getSerializableExtra("user");
        doorBellUser = (DoorBellUser) getIntent().getSerializableExtra("doorbellUser");
        if (user == null || doorBellUser == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.login_error);
            AppConfig.goToLogin(this);
            return;
        }
        doorBells = doorBellUser.getUserDevices();
        tv_account.setText(user.getAccount());
        preferences = PrefsUtil.getInstance(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading));
        // Shown until the receiver gets a login result broadcast; the user cannot dismiss it.
        loadingDialog.show();
        try {
            // The version name comes from the package manager; if the lookup fails, the text is
            // simply left unset.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        doorBellManager = DoorBellManager.getInstance(this);
        eventReceiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garlefen.eagleking.login_result_msg");
        filter.addAction("cn.garlefen.eagleking.doorbell_login_result");
        filter.addAction("cn.garlefen.eagleking.user_info_event");
        filter.addAction("cn.garlefen.eagleking.video_call_event");
        // Only broadcasts from senders holding KeepBackLocalService.EVENT_PERMISSION are
        // delivered. The receiver is unregistered in onDestroy.
        registerReceiver(eventReceiver, filter, KeepBackLocalService.EVENT_PERMISSION, null);
        dl_main.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });
        // The same intent is both started and bound. Starting keeps the service running beyond
        // this activity's binding, and binding delivers the LocalBinder to serviceConnection.
        Intent intent = new Intent(this, KeepBackLocalService.class);
        intent.putExtra("doorbellUser", doorBellUser);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        srl_refresh.setOnRefreshListener(this);
        callProgressDialog = new CommonProgressDialog();
        callProgressDialog.setMessage(getString(R.string.waiting));
        callProgressDialog.setCancelable(false);
        // Cancelling the waiting dialog cancels the pending call to the current device by its
        // device_anychat_id.
        callProgressDialog.setOnCancelListener(new CommonProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                doorBellManager.cancelCall(currentDoorBell.getDevice_anychat_id());
            }
        });
        initDevicePopup();
        // Picks the current device and sets the title and online indicators from it.
        refreshCurrentDevice();
    }

    /**
     * Builds the device-switch popup once. Its height gives one 63dp row per device plus one for
     * the header, capped at six rows: 3 devices give 4 × 63dp, while 8 devices give 6 × 63dp and
     * the list scrolls.
     */
    private void initDevicePopup() {
        UserDoorBellsAdapter adapter = new UserDoorBellsAdapter(this, R.layout
                .rv_devices_item_item, doorBells);
        adapter.setOnBindListener(this);
        headerAdapter = new HeaderAndFooterWrapper<>(adapter);
        View headView = LayoutInflater.from(this).inflate(R.layout
                .rv_doorbell_refresh_head, null);
        headerAdapter.addHeaderView(headView);
        View devicePopupView = LayoutInflater.from(this).inflate(R.layout.devices_item_layout, null);
        if (adapter.getItemCount() > 5)
            devicePopup = new PopupWindow(devicePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dp(this, 63) * 6);
        else
            devicePopup = new PopupWindow(devicePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dp(this, 63) * (adapter.getItemCount() + 1));
        devicePopup.setFocusable(true);
        // Setting a background drawable together with focusable lets a touch outside the popup
        // dismiss it.
        devicePopup.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView rv_content = (RecyclerView) devicePopupView.findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new MyLinearLayoutManager(this));
        rv_content.setAdapter(headerAdapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position is used directly as an index into doorBells. The click selects that
                // device, saves its name at once, and applies the same styling as
                // refreshCurrentDevice: online shows the call button with a blue title, offline
                // shows the offline message with a grey title.
                currentDoorBell = doorBells.get(position);
                currentDeviceName = currentDoorBell.getDevice_name();
                preferences.putString("last_door_bell_no", currentDoorBell.getDevice_name());
                tv_title.setText(getString(R.string.current_device) + currentDoorBell.getAlias());
                if (currentDoorBell.getIsOnLine() == 1) {
                    tv_conncet_video.setVisibility(View.VISIBLE);
                    rl_offline_msg.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.blue_091ff1));
                } else {
                    tv_conncet_video.setVisibility(View.GONE);
                    rl_offline_msg.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                }
                devicePopup.dismiss();
            }
        });
        final SwipeRefreshLayout devicesRefresh = (SwipeRefreshLayout) devicePopupView.findViewById(R.id.srl_refresh_devices);
        devicesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh in the popup marks every device, and the current one, offline,
                // then restarts the service with firstLogin false. EventReceiver's user_info_event
                // branch later copies the online flag from doorBells back onto currentDoorBell.
                for (DoorBellBean b : doorBells) {
                    b.setIsOnLine(0);
                }
                currentDoorBell.setIsOnLine(0);
                tv_conncet_video.setVisibility(View.GONE);
                rl_offline_msg.setVisibility(View.VISIBLE);
                tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                headerAdapter.notifyDataSetChanged();
                Intent intent = new Intent(DoorBellHomeActivity.this, KeepBackLocalService.class);
                intent.putExtra("firstLogin", false);
                startService(intent);
                // The spinner stops right away; it does not wait for the service.
                devicesRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user == null || doorBellUser == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.login_error);
            AppConfig.goToLogin(this);
            return;
        }
        // Re-syncs the manager with doorBellUser each time the screen returns to the front. The
        // same null guard as initViews covers the case where initViews already sent the user to
        // login.
        DoorBellManager.getInstance(this).syncUser(doorBellUser);
    }

    /**
     * With no devices, shows the empty-state layout and clears currentDeviceName, leaving
     * currentDoorBell as it was. Otherwise it looks up the saved name in doorBells and falls back
     * to the first device if the name is empty or not found. For example, a saved name belonging
     * to a removed device matches nothing, so doorBells.get(0) becomes current.
     */
    private void refreshCurrentDevice() {
        if (doorBellUser.getDevice_count() == 0) {
            ll_home1.setVisibility(View.VISIBLE);
            srl_refresh.setVisibility(View.GONE);
            currentDeviceName = "";
        } else {
            ll_home1.setVisibility(View.GONE);
            srl_refresh.setVisibility(View.VISIBLE);
            currentDeviceName = preferences.getString("last_door_bell_no", "");
            Logger.d("------------->lastDoorBellNo:" + currentDeviceName);
            // Reset first so that a failed name match shows up as null below.
            currentDoorBell = null;
            if (!TextUtils.isEmpty(currentDeviceName)) {
                for (int i = 0; i < doorBells.size(); i++) {
                    if (currentDeviceName.equals(doorBells.get(i).getDevice_name())) {
                        currentDoorBell = doorBells.get(i);
                        tv_title.setText(getString(R.string.current_device) + currentDoorBell.getAlias());
                        if (currentDoorBell.getIsOnLine() == 1) {
                            tv_conncet_video.setVisibility(View.VISIBLE);
                            rl_offline_msg.setVisibility(View.GONE);
                            tv_title.setTextColor(getResources().getColor(R.color.blue_091ff1));
                        } else {
                            tv_conncet_video.setVisibility(View.GONE);
                            rl_offline_msg.setVisibility(View.VISIBLE);
                            tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                        }
                        break;
                    }
                }
            }
            Logger.d("-----mCurrentDoorBell:" + currentDoorBell + "--->" + String.valueOf(doorBells.get(0)));
            if (currentDoorBell == null) {
                currentDoorBell = doorBells.get(0);
                tv_title.setText(getString(R.string.current_device) + currentDoorBell.getAlias());
                if (currentDoorBell.getIsOnLine() == 1) {
                    tv_conncet_video.setVisibility(View.VISIBLE);
                    rl_offline_msg.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.blue_091ff1));
                } else {
                    tv_conncet_video.setVisibility(View.GONE);
                    rl_offline_msg.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the selected device name so the next launch reopens it. A waiting dialog still on
        // screen is dismissed when the screen stops.
        if (currentDoorBell != null) {
            currentDeviceName = currentDoorBell.getDevice_name();
        }
        if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
            callProgressDialog.dismiss();
        }
        PrefsUtil.getInstance(this).putString("last_door_bell_no", currentDeviceName);
    }

    /**
     * The main swipe-refresh sends a "command" setting with the value "reboot" for the current
     * device through ApiClient. The spinner stops on either outcome, and the null check covers the
     * case where the field has been cleared by unbind.
     */
    @Override
    public void onRefresh() {
        ApiClient.getInstance(this).updateSetting("command", currentDoorBell.getDevice_name(), "reboot",
                new ResponseCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean rt) {
                        if (srl_refresh != null && srl_refresh.isRefreshing()) {
                            srl_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (srl_refresh != null && srl_refresh.isRefreshing()) {
                            srl_refresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Recomputes the height from headerAdapter, whose count already includes the header, so it
     * matches initDevicePopup: 3 devices give 4 rows, and more than 5 items cap at 6 rows. The
     * list may have changed since the popup was built. The gravity overload of showAsDropDown
     * exists only from KitKat on, so older versions use the three-argument form.
     */
    private void showDevicePopup() {
        devicePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (headerAdapter.getItemCount() > 5)
            devicePopup.setHeight(DisplayUtil.dp(this, 63) * 6);
        else
            devicePopup.setHeight(DisplayUtil.dp(this, 63) * headerAdapter.getItemCount());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            devicePopup.showAsDropDown(ll_door_bell_list, DisplayUtil.dp(this, 16), 0, Gravity.CENTER);
        } else {
            devicePopup.showAsDropDown(ll_door_bell_list, DisplayUtil.dp(this, 16), 0);
        }
    }

    /**
     * Refuses a missing or offline device with a toast. It also returns silently when the device's
     * id equals DoorBellManager.currentAnyChatId or the waiting dialog is already up, so repeated
     * taps send only one request.
     */
    private void startVideoCall() {
        if (currentDoorBell == null || currentDoorBell.getIsOnLine() != 1) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_offline));
        } else {
            if (currentDoorBell.getDevice_anychat_id() == DoorBellManager.currentAnyChatId) {
                return;
            }
            if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(callProgressDialog, "CommonProgressDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, instead of throwing.
            transaction.commitAllowingStateLoss();
            doorBellManager.requestCall(currentDoorBell.getDevice_anychat_id());
        }
    }

    /**
     * One handler for all drawer and header buttons, dispatched by view id.
     */
    @OnClick({R.id.rl_change_pwd, R.id.btn_logout, R.id.ibtn_add_device1, R.id.ibtn_add, R.id.iv_drawer,
            R.id.ll_door_bell_list, R.id.ll_user_list, R.id.tv_conncet_video, R.id.btn_solution,
            R.id.rl_params, R.id.rl_pull_msg, R.id.rl_help_guide, R.id.rl_media})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_drawer:
                if (dl_main.isDrawerOpen(Gravity.LEFT))
                    dl_main.closeDrawer(Gravity.LEFT);
                else
                    dl_main.openDrawer(Gravity.LEFT);
                break;
            case R.id.rl_change_pwd:
                showChangePwdDialog();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.ibtn_add_device1:
            case R.id.ibtn_add:
                intent = new Intent(this, AddDoorBellActivity.class);
                intent.putExtra("doorbellUser", doorBellUser);
                // Request codes 17 (add device) and 18 (device parameters) are both handled in
                // onActivityResult by logging in again and reloading the device list.
                startActivityForResult(intent, 17);
                break;
            case R.id.ll_door_bell_list:
                showDevicePopup();
                break;
            case R.id.ll_user_list:
                showUserListPopup();
                break;
            case R.id.tv_conncet_video:
                startVideoCall();
                break;
            case R.id.btn_solution:
                openActivityWithExtra(HelpDescActivity.class, "number", 100);
                break;
            case R.id.rl_params:
                intent = new Intent(this, DoorBellParamsActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current device bean and doorBellUser's id to the parameters screen.
                bundle.putSerializable("doorbell", currentDoorBell);
                bundle.putInt("doorbellId", doorBellUser.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, 18);
                break;
            case R.id.rl_pull_msg:
                openActivity(PullMsgActivity.class);
                break;
            case R.id.rl_media:
                openActivityWithExtra(MediaRecordActivity.class, "doorBell", currentDoorBell);
                break;
            case R.id.rl_help_guide:
                openActivity(HelpActivity.class);
                break;
        }
    }

    /**
     * The loading dialog covers the logout. When server login is enabled the server is told first,
     * and either result still goes to login, so a network failure never blocks logging out.
     */
    private void logout() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        if (DoorBellManager.serverLoginEnabled)
            ApiClient.getInstance(this).logout(new ResponseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean rt) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    AppConfig.goToLogin(DoorBellHomeActivity.this);
                }

                @Override
                public void onError(String message) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    AppConfig.goToLogin(DoorBellHomeActivity.this);
                }
            });
        else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            AppConfig.goToLogin(this);
        }
    }

    /**
     * Opens the change-password dialog. On input it closes the dialog and sends the old and new
     * passwords for the current account. Success returns to login; an error message of "002" shows
     * the wrong-password text, and any other error shows a generic edit failure.
     */
    private void showChangePwdDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onInput(String oldPwd, String newPwd) {
                DialogManager.getInstance().dismiss();
                //用户更改密码
                ApiClient.getInstance(getApplicationContext()).changePassword(user.getAccount(), oldPwd, newPwd,
                        new ResponseCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean rt) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_succ));
                                AppConfig.goToLogin(getApplicationContext());
                            }

                            @Override
                            public void onError(String message) {
                                if ("002".equals(message)) {
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.pwd_error));
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_error));
                                }
                            }
                        });
            }
        };
        DialogManager.getInstance().create(this, DialogManager.TYPE_CHANGE_PWD).setCallback(callback).show();
    }

    /**
     * Two requests run in sequence. The device's user list is fetched and serialized to a JSON
     * array of strings with Gson, then sent with the device name and alias to get DoorBellBindUser
     * details. An empty result or a finishing activity shows nothing; a failure at either step
     * shows a network-error toast.
     */
    private synchronized void showUserListPopup() {
        ApiClient.getInstance(this).getUserList(currentDoorBell.getDevice_name(), new ResponseCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> rt) {
                String bindUsers = new Gson().toJson(rt, new TypeToken<List<String>>() {
                }.getType());
                ApiClient.getInstance(getApplicationContext()).getBindUsers(currentDoorBell.getDevice_name(),
                        currentDoorBell.getAlias(), bindUsers, new ResponseCallback<List<DoorBellBindUser>>() {
                            @Override
                            public void onSuccess(List<DoorBellBindUser> bindUsers) {
                                if (isFinishing())
                                    return;
                                if (bindUsers == null || bindUsers.size() == 0)
                                    return;
                                CommonAdapter adapter = new CommonAdapter<DoorBellBindUser>
                                        (getApplicationContext(), R.layout.rv_bind_users_item, bindUsers) {
                                    @Override
                                    protected void convert(ViewHolder holder, DoorBellBindUser user, int position) {
                                        holder.setText(R.id.tv_account, user.getAccount());
                                        holder.setText(R.id.tv_device_id, user.getUid());

                                    }
                                };
                                View usersPopupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bind_users_item_layout, null);

                                // The popup is created once, with the first result's content view
                                // and size (a fixed 718-pixel height for more than five users).
                                // Later calls reuse it, so the list is found through userPopup's
                                // own content view rather than the newly inflated one.
                                if (userPopup == null) {
                                    if (bindUsers.size() > 5)
                                        userPopup = new PopupWindow(usersPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, 718);
                                    else
                                        userPopup = new PopupWindow(usersPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                                userPopup.setFocusable(true);
                                userPopup.setBackgroundDrawable(new BitmapDrawable());
                                userPopup.showAsDropDown(ll_user_list);
                                RecyclerView rv_content = (RecyclerView) userPopup.getContentView().findViewById(R.id.rv_content);
                                rv_content.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                rv_content.setAdapter(adapter);
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtil.showToast(getApplicationContext(), R.string.net_error);
                            }
                        });
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(getApplicationContext(), R.string.net_error);
            }
        });
    }

    /**
     * Saves the device name as onStop does and dismisses any dialogs still showing before the
     * receiver and the service binding are released.
     */
    @Override
    public void onDestroy() {
        if (currentDoorBell != null) {
            currentDeviceName = currentDoorBell.getDevice_name();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
            callProgressDialog.dismiss();
        }
        // 没有登录信息时 initViews 在注册之前就回到了登录界面
        if (eventReceiver != null) {
            unregisterReceiver(eventReceiver);
            unbindService(serviceConnection);
        }
        PrefsUtil.getInstance(this).putString("last_door_bell_no", currentDeviceName);
        super.onDestroy();
    }

    /**
     * Set when the service connects and null until then, so onActivityResult checks it before
     * passing a new user.
     */
    private KeepBackLocalService.LocalBinder serviceBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Hands the current doorBellUser to the service as soon as the binding is made.
            serviceBinder = (KeepBackLocalService.LocalBinder) service;
            serviceBinder.setUser(doorBellUser);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from requests 17 and 18 triggers a fresh login for the stored user. The
        // returned DoorBellUser replaces doorBellUser and is passed to the service and the
        // manager. The device list is then refilled in place, the current device is chosen again,
        // and the popup is refreshed. A null result or an error leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Logger.d("--------->>>>" + PrefsUtil.getInstance(getApplicationContext()).getString("last_door_bell_no", ""));
            switch (requestCode) {
                case 17:
                case 18:
                    DoorBellManager.getInstance(getApplicationContext()).login(user, new DoorBellManager.DoorBellCallback() {
                        @Override
                        public void onSuccess(DoorBellUser newUser) {
                            if (newUser == null)
                                return;
                            if (serviceBinder != null)
                                serviceBinder.setUser(newUser);
                            doorBellUser = newUser;
                            Logger.d("---------doorbell:" + newUser);
                            doorBells.clear();
                            doorBells.addAll(doorBellUser.getUserDevices());
                            DoorBellManager.getInstance(getApplicationContext()).syncUser(doorBellUser);
                            refreshCurrentDevice();
                            headerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String status) {

                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onBound(DoorBellBean doorBell) {
        // When the adapter reports a bound device with the same name as the current one, that bean
        // replaces currentDoorBell so later actions use the updated object.
        if (currentDoorBell.getDevice_name().equals(doorBell.getDevice_name())) {
            currentDoorBell = doorBell;
        }
    }

    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (isFinishing() || getSupportFragmentManager() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "cn.garlefen.eagleking.login_result_msg":
                    int dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                    if (dwErrorCode != 0) {
                    }
                    // Any login result, success or not, ends the initial loading dialog.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    break;
                case "cn.garlefen.eagleking.doorbell_login_result":
                    String uid = intent.getStringExtra("uid");
                    Logger.d("-----------uid" + uid);
                    // A non-empty uid is registered with JPushInterface as the tag set for this
                    // install.
                    if (!TextUtils.isEmpty(uid)) {
                        Set<String> set = new HashSet<>();
                        set.add(uid);
                        JPushInterface.setTags(getApplicationContext(), set, null);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Braces give this case its own scope, so its local type does not clash with the
                // type declared in the video_call_event case below.
                case "cn.garlefen.eagleking.user_info_event": {
                    String type = intent.getStringExtra("type");
                    // Only the friend-status and user-info-update types trigger a re-sync; other
                    // types are ignored.
                    if (!"type_anychat_friend_status".equals(type) && !"type_anychat_user_info_update".equals(type)) {

                    } else {
                        doorBellManager.syncUser(doorBellUser);
                        if (headerAdapter != null) {
                            headerAdapter.notifyDataSetChanged();
                        }
                        if (doorBellUser.getDevice_count() == 0) {

                        } else {
                            // Matches the current device by device_anychat_id and copies the
                            // online flag from the synced list. If the current device is no longer
                            // listed, the first device takes its place. Either way the title and
                            // indicators are redrawn.
                            boolean found = false;
                            for (DoorBellBean doorBell : doorBells) {
                                if (doorBell.getDevice_anychat_id() == currentDoorBell.getDevice_anychat_id()) {
                                    currentDoorBell.setIsOnLine(doorBell.getIsOnLine());
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                currentDoorBell = doorBells.get(0);
                            }
                            tv_title.setText(getString(R.string.current_device) + currentDoorBell.getAlias());
                            if (currentDoorBell.getIsOnLine() == 1) {
                                tv_conncet_video.setVisibility(View.VISIBLE);
                                rl_offline_msg.setVisibility(View.GONE);

                                tv_title.setTextColor(getResources().getColor(R.color.blue_091ff1));
                            } else {
                                tv_conncet_video.setVisibility(View.GONE);
                                rl_offline_msg.setVisibility(View.VISIBLE);
                                tv_title.setTextColor(getResources().getColor(R.color.black_888888));
                            }
                        }
                    }
                    break;
                }
                case "cn.garlefen.eagleking.video_call_event":
                    // Call events are ignored while a call is in progress or the call page is
                    // shown, so only the waiting state on this screen reacts to them.
                    if (DoorBellManager.inVideoCall || DoorBellManager.callPageShowing) {
                        return;
                    }
                    String type = intent.getStringExtra("type");
                    int dwUserId = intent.getIntExtra("dwUserId", 0);
                    // dwErrorCode is the variable declared in the login_result_msg case. All cases
                    // share one switch scope, so it is reassigned here instead of declared again.
                    dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                    int dwFlags = intent.getIntExtra("dwFlags", 0);
                    int dwParam = intent.getIntExtra("dwParam", 0);
                    String userStr = intent.getStringExtra("userStr");
                    // Type strings map to 1 (start), 2 (finish) and 0 (reply). Any other type
                    // leaves -1, which matches no case below and does nothing.
                    int event = -1;
                    switch (type) {
                        case "type_brac_videocall_event_start":
                            event = 1;
                            break;
                        case "type_brac_videocall_event_finish":
                            event = 2;
                            break;
                        case "type_brac_videocall_event_reply":
                            event = 0;
                            break;
                    }
                    switch (event) {
                        case 1://连接开始
                            Logger.d("--------->开始进入会话窗口");
                            // The session starts for currentDoorBell with the event's flags,
                            // parameter and user string, and then the waiting dialog is removed.
                            doorBellManager.startSession(DoorBellHomeActivity.this, currentDoorBell, dwFlags, dwParam, userStr);
                            if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                                callProgressDialog.dismiss();
                            }
                            break;
                        case 2://连接结束
                            if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                                callProgressDialog.dismiss();
                            }
                            break;
                        case 0://请求回复
                            // Every reply goes to the manager first, and the error code then
                            // decides the UI. A code of 0 keeps the dialog and changes its text to
                            // the connecting message; any other code dismisses it with a toast.
                            // For 100104 a non-empty userStr is shown in place of the default
                            // message, and 100103 shows the busy text.
                            doorBellManager.VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                            if (dwErrorCode == 0) {
                                Logger.d("------------请求得到猫眼回复");
                                if (callProgressDialog != null && callProgressDialog.getDialog() != null)
                                    callProgressDialog.setMessage(getString(R.string.connecting));
                            } else if (dwErrorCode == 100104) {
                                Logger.e("----目标用户拒绝会话");
                                if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                                    callProgressDialog.dismiss();
                                }
                                if (userStr != null && !userStr.contentEquals("")) {
                                    Logger.e("------设备端在用户绑定房间");
                                    ToastUtil.showToast(getApplicationContext(), userStr);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), R.string.str_returncode_requestrefuse);
                                }
                            } else if (dwErrorCode == 100103) {
                               ToastUtil.showToast(getApplicationContext(), getString(R.string.device_busy));
                                if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                                    callProgressDialog.dismiss();
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), R.string.connect_fail);
                                if (callProgressDialog != null && callProgressDialog.getDialog() != null && callProgressDialog.getDialog().isShowing()) {
                                    callProgressDialog.dismiss();
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }
}

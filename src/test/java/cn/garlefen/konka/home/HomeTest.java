/*
 * Drives DoorBellHomeActivity against the test server with accounts made by LoggedIn, covering the
 * header and doorbell list, the bound-users list, online state from SDK events, password change,
 * logout and the drawer links. Each test logs a new account in, opens the home screen through
 * LoggedIn.home, clicks views and runs the main looper with idle. It then reads texts,
 * visibilities, the latest toast, dialog or popup, and the next started activity or service.
 * Server replies arrive asynchronously, so steps that wait on them poll with until. The doorbell
 * list popup has a refresh header at row 0, so row i + 1 is the i-th doorbell.
 */
package cn.garlefen.konka.home;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.soltetra.anychat.AnyChatCoreSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.HelpActivity;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.activity.WelcomeActivity;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.doorbell.AddDoorBellActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.doorbell.DoorBellParamsActivity;
import cn.garlefen.konka.doorbell.MediaRecordActivity;
import cn.garlefen.konka.doorbell.PullMsgActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.PrefsUtil;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

/**
 * LoggedIn.startServer supplies the server and application before each test, and LoggedIn.settle
 * lets the click debouncing reopen afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends LoggedIn {

    @Test
    public void homeShowsTheCurrentDoorBellAndItsList() throws Exception {
        // Two doorbells, "front-account" and "back-account"; front is current because nothing is
        // remembered yet.
        login("front", "back");
        DoorBellHomeActivity home = home();
        assertEquals(account, text(home, R.id.tv_account));
        assertEquals("1.0", text(home, R.id.tv_version));
        assertEquals(home.getString(R.string.current_device) + "front", text(home, R.id.tv_title));
        // Doorbells start offline, so the offline message shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_offline_msg).getVisibility());

        RecyclerView list = openList(home);
        // Row 2 is back because row 0 is the refresh header; choosing it retitles the screen and
        // remembers its device number.
        list.getChildAt(2).performClick();
        assertEquals(home.getString(R.string.current_device) + "back", text(home, R.id.tv_title));
        assertEquals("back-" + account, PrefsUtil.getInstance(app).getString("last_door_bell_no", ""));

        // Back is now current, so its online status is what shows the connect button.
        setOnline(doorBellUser.getUserDevices().get(1), 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_conncet_video).getVisibility());
        list = openList(home);
        // Cleared so that the next started service is the one the refresh starts.
        shadowOf(app).clearStartedServices();
        // The test expects the pulled list to show the offline message and the offline row state
        // again, and to restart the background service with firstLogin false.
        pull((SwipeRefreshLayout) list.getParent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_offline_msg).getVisibility());
        assertEquals(home.getString(R.string.string_underline), text(list.getChildAt(2), R.id.tv_state));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(KeepBackLocalService.class.getName(), restart.getComponent().getClassName());
        assertFalse(restart.getBooleanExtra("firstLogin", true));

        // The home screen's own refresh ends asynchronously; the test only waits for its spinner
        // to stop.
        SwipeRefreshLayout homeRefresh = (SwipeRefreshLayout) home.findViewById(R.id.srl_refresh);
        pull(homeRefresh);
        until(() -> !homeRefresh.isRefreshing());
    }

    @Test
    public void usersListShowsTheAccountsBoundToTheCurrentDoorBell() throws Exception {
        // Two accounts bound to the same front device, the second under the alias "gate"; the
        // first account's back device has no other user.
        newAccount();
        String me = account, myUid = uid;
        bind("front-" + me, "front");
        bind("back-" + me, "back");
        newAccount();
        bind("front-" + me, "gate");
        String other = account, otherUid = uid;
        // loginAs reads these fields, so they are set back to the first account before logging in.
        account = me;
        uid = myUid;
        loginAs();
        DoorBellHomeActivity home = home();
        // Each row gives an account followed by its uid, expected here in this order.
        assertEquals(me + myUid + other + otherUid, usersShown(home));

        openList(home).getChildAt(2).performClick();
        // After switching to back through row 2, only the first account is listed.
        assertEquals(me + myUid, usersShown(home));
    }

    @Test
    public void onlineStateFollowsTheSdkAndTheLoginTagsThePushClient() throws Exception {
        login("front");
        DoorBellHomeActivity home = home();
        AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(app);
        // A login message from the SDK is expected to tag the push client with the uid and to
        // leave no dialog showing.
        sdk.baseEvent.OnAnyChatLoginMessage(90001, 0);
        idle();
        assertEquals(Collections.singleton(uid), JPushInterface.tags);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DoorBellBean doorBell = doorBellUser.getUserDevices().get(0);
        setOnline(doorBell, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_conncet_video).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_offline_msg).getVisibility());
        // Offline arrives here through a user-info update instead of a friend-status event; either
        // way the stored status is set first.
        sdk.friendStatus.put(doorBell.getDevice_anychat_id(), 0);
        sdk.userInfoEvent.OnAnyChatUserInfoUpdate(doorBell.getDevice_anychat_id(), 0);
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.tv_conncet_video).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_offline_msg).getVisibility());
    }

    @Test
    public void changedPasswordSendsBackToLoginWhereItWorks() throws Exception {
        login("front");
        DoorBellHomeActivity home = home();
        // The server rejects the wrong old password; its toast arrives asynchronously, hence
        // until.
        changePassword(home, "wrong", "pw2");
        until(() -> home.getString(R.string.pwd_error).equals(ShadowToast.getTextOfLatestToast()));

        // The right one opens the login screen with a success toast and an empty password field,
        // and the new password then logs in.
        changePassword(home, "pw", "pw2");
        Intent next = StartTest.nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(home.getString(R.string.edit_succ), ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("the old password is gone", "", text(login, R.id.et_pwd));
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pw2");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(DoorBellHomeActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheCloudSessionThenReturnsToLogin() throws Exception {
        login("front");
        home().findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());
        // The cloud now answers this call with an error, which shows that logout ended the cloud
        // session.
        assertEquals("onError", answer((ResponseCallback<Boolean> cb) ->
                ApiClient.getInstance(app).updateDeviceAlias("front-" + account, "front", cb))[0]);
        // the next start shows the login screen instead of logging in by itself
        PrefsUtil.getInstance(app).putBoolean("is_first_into", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());
        // the session is gone, so the cloud refuses this logout: the login screen opens all the same
        home().findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());

        // With the cloud login switched off, logout still opens the login screen.
        DoorBellManager.serverLoginEnabled = false;
        home().findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        login("front");
        DoorBellHomeActivity home = home();
        // Each drawer entry opens its screen. Media and params carry the current doorbell under
        // the extra keys "doorBell" and "doorbell", params also carries the cloud user's id, and
        // add carries the cloud user, whose count is 1.
        assertEquals(PullMsgActivity.class.getName(), click(home, R.id.rl_pull_msg).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(home, R.id.rl_help_guide).getComponent().getClassName());
        Intent media = click(home, R.id.rl_media);
        assertEquals(MediaRecordActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("front", ((DoorBellBean) media.getSerializableExtra("doorBell")).getAlias());
        Intent params = click(home, R.id.rl_params);
        assertEquals(DoorBellParamsActivity.class.getName(), params.getComponent().getClassName());
        assertEquals("front", ((DoorBellBean) params.getSerializableExtra("doorbell")).getAlias());
        assertEquals(doorBellUser.getId(), params.getIntExtra("doorbellId", 0));
        Intent add = click(home, R.id.ibtn_add);
        assertEquals(AddDoorBellActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, ((DoorBellUser) add.getSerializableExtra("doorbellUser")).getDevice_count());
    }

    @Test
    public void currentDoorBellIsTheRememberedOneElseTheFirst() throws Exception {
        // With no doorbells the screen shows the empty layout in place of the refreshable list.
        login();
        DoorBellHomeActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.srl_refresh).getVisibility());

        login("front", "back");
        // A remembered device number picks that doorbell; one that matches none falls back to the
        // first.
        PrefsUtil.getInstance(app).putString("last_door_bell_no", "back-" + account);
        assertEquals(home.getString(R.string.current_device) + "back", text(home(), R.id.tv_title));
        PrefsUtil.getInstance(app).putString("last_door_bell_no", "gone");
        assertEquals(home.getString(R.string.current_device) + "front", text(home(), R.id.tv_title));
    }

    @Test
    public void listRowsBelowTheHeaderPickTheirOwnDoorBell() throws Exception {
        login("front", "back");
        PrefsUtil.getInstance(app).putString("last_door_bell_no", "back-" + account);
        DoorBellHomeActivity home = home();
        RecyclerView list = openList(home);
        // The header plus one row per doorbell.
        assertEquals(3, list.getChildCount());
        assertEquals(home.getString(R.string.refresh_devices), ((android.widget.TextView) list.getChildAt(0)).getText().toString());
        // Rows keep the account's device order even while back is current, so row 1 is front.
        assertEquals("front-" + account, text(list.getChildAt(1), R.id.tv_id));
        list.getChildAt(1).performClick();
        assertEquals(home.getString(R.string.current_device) + "front", text(home, R.id.tv_title));
        openList(home).getChildAt(2).performClick();
        assertEquals(home.getString(R.string.current_device) + "back", text(home, R.id.tv_title));
    }

    @Test
    public void changePasswordErrorsOtherThanTheOldPasswordSayTheChangeFailed() throws Exception {
        login("front");
        // An account the server does not know, set before the screen is built from this user, so
        // that the change fails for a reason other than the old password.
        user.setAccount("nobody");
        DoorBellHomeActivity home = home();
        // An empty old password is caught by the dialog itself, as an error on the field, before
        // any request.
        changePassword(home, "", "pw2");
        EditText old = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_old_pwd);
        assertEquals(home.getString(R.string.dialog_pwd_empty), old.getError().toString());
        old.setText("pw");
        // The dialog is still open, so confirming again sends the change; the expected toast is
        // the general failure, not the wrong-password one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until(() -> home.getString(R.string.edit_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the change dialog and confirms it with both fields filled; it does not wait for the
     * reply, so callers poll for the toast.
     */
    private void changePassword(DoorBellHomeActivity home, String old, String changed) {
        home.findViewById(R.id.rl_change_pwd).performClick();
        // Runs the click's posted work so that the dialog exists before it is looked up.
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_pwd)).setText(changed);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /** The SDK reports the doorbell's friend status. */
    private void setOnline(DoorBellBean doorBell, int status) {
        AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(app);
        // The status is stored before the event fires, so code that reads it back during the event
        // sees the new value.
        sdk.friendStatus.put(doorBell.getDevice_anychat_id(), status);
        sdk.userInfoEvent.OnAnyChatFriendStatus(doorBell.getDevice_anychat_id(), status);
        idle();
    }

    private static RecyclerView openList(DoorBellHomeActivity home) {
        // The popup shows once the main looper has run; its list is the rv_content view.
        home.findViewById(R.id.ll_door_bell_list).performClick();
        idle();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        return (RecyclerView) popup.getContentView().findViewById(R.id.rv_content);
    }

    /** Opens the users list and returns its rows' texts, once they are shown. */
    private String usersShown(DoorBellHomeActivity home) throws Exception {
        // The popup from before the click, so the wait below can tell when a new one appears after
        // the server answers.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        home.findViewById(R.id.ll_user_list).performClick();
        until(() -> shadowOf(app).getLatestPopupWindow() != before);
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_content);
        // Lets the list lay out its rows before they are read.
        idle();
        StringBuilder rows = new StringBuilder();
        // Each row adds its tv_account text and then its tv_device_id text, e.g. "18400000001"
        // followed by that account's uid.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(text(list.getChildAt(i), R.id.tv_account)).append(text(list.getChildAt(i), R.id.tv_device_id));
        // Dismissed so that the next call starts from a closed list.
        shadowOf(app).getLatestPopupWindow().dismiss();
        return rows.toString();
    }

    /**
     * The started activity is taken off this screen's queue, so each call reads only what its own
     * click opened.
     */
    private static Intent click(DoorBellHomeActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Pulls the view down. The spinner calls the listener the app set once its animation ends, and
     * the host draws no frames to end it: the listener is called as the spinner would.
     */
    static void pull(SwipeRefreshLayout view) throws Exception {
        // The listener field is private to SwipeRefreshLayout, so it is read through reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set to refreshing first, as a real pull would leave it, so that code which stops the
        // spinner has a state to clear.
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        idle();
    }
}

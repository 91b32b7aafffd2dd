/*
 * Drives the doorbell settings screen through Robolectric on top of a logged-in session. Each test
 * logs in with named doorbells, opens the home screen and reaches the settings screen through
 * params(), then works its dialogs or calls the cloud API directly. params() stores the intent it
 * started in paramsIntent, so the settings screen's result can later be handed back to the home
 * screen. dialog() clicks a row, idles the main looper and only then looks the fragment up by its
 * tag. assertShown treats shown as VISIBLE and hidden as GONE.
 */
package cn.garlefen.konka.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.soltetra.anychat.AnyChatCoreSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.CallActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.doorbell.DoorBellParamsActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest extends LoggedIn {
    /**
     * Set by params() on every open; unbindRemovesTheDoorBellEverywhere replays it into the home
     * screen's receiveResult, so it is only meaningful after params() has run.
     */
    private Intent paramsIntent;

    @Test
    public void settingsShowTheCloudsValuesAndTheDialogsSaveChanges() throws Exception {
        login("front");
        DoorBellParamsActivity params = params(home());
        // With one freshly bound doorbell, the push, message and record rows show, the SMS, call,
        // incoming and sensor rows are gone, and monitoring reads closed.
        assertShown(params, true, R.id.fl_mode_push, R.id.fl_mode_message, R.id.fl_mode_record);
        assertShown(params, false, R.id.fl_mode_sms, R.id.fl_mode_call, R.id.fl_mode_incoming, R.id.fl_sensor_push, R.id.fl_sensor_mms);
        assertEquals(params.getString(R.string.close), text(params, R.id.tv_monitor_state));

        View dialog = dialog(params, R.id.rl_doorbell_set, "DoorBellParamDialog");
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_mode_push)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_mode_sms)).isChecked());
        // Unchecking push and checking SMS before saving should swap which of the two rows is
        // visible. The save is a round trip, so the test waits on the SMS row rather than
        // asserting at once.
        dialog.findViewById(R.id.cb_mode_push).performClick();
        dialog.findViewById(R.id.cb_mode_sms).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        until(() -> params.findViewById(R.id.fl_mode_sms).getVisibility() == View.VISIBLE);
        assertShown(params, false, R.id.fl_mode_push);

        dialog = dialog(params, R.id.rl_monitor, "MonitorParamDialog");
        // The sensor section stays GONE while monitor is unchecked, even though sensor push is
        // already checked; checking monitor reveals it.
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_monitor)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_sensor).getVisibility());
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_sensor_push)).isChecked());
        dialog.findViewById(R.id.cb_monitor).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_sensor).getVisibility());
        dialog.findViewById(R.id.cb_sensor_alarm).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous; the monitor label switching to the open string is the sign that
        // the screen has reloaded.
        until(() -> params.getString(R.string.open).equals(text(params, R.id.tv_monitor_state)));
        // Alarm was switched on by the click and push and MMS were already on, so exactly those
        // three sensor rows show.
        assertShown(params, true, R.id.fl_sensor_push, R.id.fl_sensor_alarm, R.id.fl_sensor_mms);
        assertShown(params, false, R.id.fl_sensor_sms, R.id.fl_sensor_call, R.id.fl_sensor_incoming);
    }

    @Test
    public void unbindRemovesTheDoorBellEverywhere() throws Exception {
        login("front", "back");
        // Devices are read in the order the login created them: index 0 is the front doorbell and
        // index 1 the back one.
        DoorBellBean front = doorBellUser.getUserDevices().get(0), back = doorBellUser.getUserDevices().get(1);
        DoorBellHomeActivity home = home();
        DoorBellParamsActivity params = params(home);
        // Unbinding asks for confirmation first; confirming must finish the settings screen with
        // RESULT_OK.
        View hint = dialog(params, R.id.btn_unbind, "HintDialogFragmemt");
        hint.findViewById(R.id.btn_confirm).performClick();
        until(params::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(params).getResultCode());
        // The most recent buffer sent through the SDK must be the delfriend command, with the
        // removed doorbell's id in args[1].
        assertEquals("delfriend:" + front.getDevice_anychat_id(),
                AnyChatCoreSDK.getInstance(app).transBuffers.get(AnyChatCoreSDK.getInstance(app).transBuffers.size() - 1).args[1]);
        // Asks the cloud again for the bound doorbells, so the test proves the unbind reached the
        // server and not just the screen.
        List<DoorBellBean> bound = await((ResponseCallback<List<DoorBellBean>> cb) ->
                ApiClient.getInstance(app).getDoorBells(account, doorBellUser, cb));
        assertEquals(1, bound.size());
        assertEquals("back", bound.get(0).getAlias());

        // Feeds the settings result back to the home screen, whose title must then end with the
        // remaining doorbell's alias.
        shadowOf(home).receiveResult(paramsIntent, Activity.RESULT_OK, null);
        until(() -> text(home, R.id.tv_title).endsWith("back"));
        home.findViewById(R.id.ll_door_bell_list).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.rv_content);
        // The popup list has two children although only one doorbell remains; the back doorbell's
        // row is the second one.
        assertEquals(2, list.getChildCount());
        assertEquals("back", text(list.getChildAt(1), R.id.tv_name));

        // After the unbind, a ring from the front doorbell must start nothing, while the back
        // doorbell's ring still opens CallActivity.
        ring(front);
        assertNull(shadowOf(app).getNextStartedActivity());
        ring(back);
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The doorbell rings: its message reaches the service the home screen handed its doorbells to. */
    private void ring(DoorBellBean doorBell) {
        // The payload is the plain-text command, and its byte length is passed alongside as the
        // callback's third argument.
        byte[] ring = "action:doorbell".getBytes();
        AnyChatCoreSDK.getInstance(app).transDataEvent.OnAnyChatTransBuffer(doorBell.getDevice_anychat_id(), ring, ring.length);
        // Idling lets the posted handling run before the caller checks which activity was started.
        idle();
    }

    @Test
    public void rowsShowForFlagsOfOneAndSensorsOnlyWithMonitorOn() throws Exception {
        login("front");
        String device = "front-" + account;
        // These settings are written straight to the cloud before the screen opens, so the screen
        // must render them on load. mode_call set to 2 is not 1, so its row stays hidden.
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).updateSetting("mode_call", device, "2", cb));
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).updateSetting("monitor", device, "1", cb));
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).updateSetting("sensor_sms", device, "1", cb));
        // sensor_sms at 1 shows and sensor_push at 0 hides, because monitor is 1. MMS is not set
        // here and still shows; alarm stays hidden.
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).updateSetting("sensor_push", device, "0", cb));
        DoorBellParamsActivity params = params(home());
        assertEquals(params.getString(R.string.open), text(params, R.id.tv_monitor_state));
        assertShown(params, true, R.id.fl_sensor_sms, R.id.fl_sensor_mms);
        assertShown(params, false, R.id.fl_mode_call, R.id.fl_sensor_push, R.id.fl_sensor_alarm);
    }

    /** Opens the settings screen from the home screen and waits for the cloud's settings. */
    private DoorBellParamsActivity params(DoorBellHomeActivity home) throws Exception {
        home.findViewById(R.id.rl_params).performClick();
        idle();
        // The click only records the start intent; the test then builds the settings activity
        // itself from that intent.
        paramsIntent = shadowOf(home).getNextStartedActivity();
        DoorBellParamsActivity params = Robolectric.buildActivity(DoorBellParamsActivity.class, paramsIntent).setup().get();
        // The push row turning visible marks the arrival of the cloud settings; every test here
        // leaves push on, so the wait ends.
        until(() -> params.findViewById(R.id.fl_mode_push).getVisibility() == View.VISIBLE);
        return params;
    }

    /** Clicks the view and returns the content of the dialog it shows. */
    private static View dialog(DoorBellParamsActivity params, int id, String tag) {
        params.findViewById(id).performClick();
        idle();
        // Fragment transactions are posted, hence the idle before the lookup. A tag that matches
        // no fragment throws NullPointerException here and fails the test.
        return params.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * The resource entry name is the failure message, so a failing row is named; an INVISIBLE row
     * fails both checks.
     */
    private static void assertShown(Activity screen, boolean shown, int... ids) {
        for (int id : ids)
            assertEquals(screen.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    screen.findViewById(id).getVisibility());
    }
}

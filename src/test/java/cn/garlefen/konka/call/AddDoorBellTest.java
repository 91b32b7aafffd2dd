/*
 * Tests of adding a doorbell: the home screen's add button starts AddDoorBellActivity for a
 * result, the scan button goes through CaptureActivity, whose static scanResult supplies the
 * number, and saving sends that number to the doorbell through the SDK object from sdk(). The
 * doorbell's reply, delivered with send, decides whether the bind succeeds, is refused or keeps
 * waiting, and the reply then flows back to the home screen's list. Doorbell.setUp resets the
 * shared SDK and app state before each test, and the account helpers create the logged-in user
 * whose bound doorbells the checks compare against.
 */
package cn.garlefen.konka.call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.zxing.activity.CaptureActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.doorbell.*;

import static cn.garlefen.konka.call.Doorbell.*;
import static org.junit.Assert.*;
import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

/** Adding a doorbell, from the home screen's add button back to the home screen's list. */
@RunWith(RobolectricTestRunner.class)
public class AddDoorBellTest {
    /** The doorbell's id on the SDK server while it waits in the binding room. */
    static int BELL = 20001;

    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    /** The add screen opened from the home screen, with the number scanned and the name typed. */
    static ActivityController<AddDoorBellActivity> open(DoorBellHomeActivity home, String number, String name) {
        // The home screen starts the add screen for a result; that intent is used to build the add
        // screen, and later to deliver its reply.
        home.findViewById(R.id.ibtn_add_device1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<AddDoorBellActivity> controller = Robolectric.buildActivity(AddDoorBellActivity.class, intent).setup();
        AddDoorBellActivity add = controller.get();
        add.findViewById(R.id.ibtn_sao).performClick();
        // Must be set before the capture screen is built, since the result code and intent passed
        // back are read from that screen.
        CaptureActivity.scanResult = number;
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Hands the capture screen's result code and intent to the add screen, as the system would
        // when the scan closes.
        shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ((EditText) add.findViewById(R.id.et_device_name)).setText(name);
        return controller;
    }

    static void chooseCamera(int id) {
        // Saving opens a popup that asks for the camera type; the option with this id is clicked
        // in its content view.
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        window.getContentView().findViewById(id).performClick();
    }

    @Test
    public void scanNameAndBindListsTheDoorbellAtHome() throws Exception {
        Doorbell d = account();
        d.startService();
        DoorBellHomeActivity home = d.home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home1).getVisibility());
        AddDoorBellActivity add = open(home, "KD000000000010", "Gate").get();
        assertEquals("KD000000000010", ((EditText) add.findViewById(R.id.et_device_no)).getText().toString());
        // The binding-room doorbell is marked online before saving, so the number can be sent to
        // it.
        sdk().onlineUsers.add(BELL);

        add.findViewById(R.id.tv_right_msg).performClick();
        chooseCamera(R.id.tv_dualcamera);
        // The first buffer sent to the doorbell is the scanned number itself.
        assertEquals("KD000000000010", lastBuffer());
        // The doorbell answering with its own number completes the bind: the app then sends
        // addfriend with the doorbell's id and finishes the screen.
        send(BELL, "KD000000000010");
        until(add::isFinishing);
        assertEquals("addfriend:" + BELL, lastBuffer());
        assertEquals(str(R.string.bind_succ), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Feeding the add screen's result to the home screen makes it reload its list, which swaps
        // the empty view for the list and titles it with the new name.
        shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        until(() -> home.findViewById(R.id.srl_refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.ll_home1).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.tv_title)).getText().toString().endsWith("Gate"));
        // the service now knows the new doorbell: its ring opens the call screen
        shadowOf(app()).clearNextStartedActivities();
        DoorBellUser listed = cloudUser(d.user);
        send(listed.getUserDevices().get(0).getDevice_anychat_id(), "action:doorbell");
        assertEquals(".doorbell.CallActivity", nextScreen());
    }
    /**
     * Sets both fields and clicks save; the checks and any popup follow from that click.
     */
    static void save(AddDoorBellActivity add, String number, String name) {
        ((EditText) add.findViewById(R.id.et_device_no)).setText(number);
        ((EditText) add.findViewById(R.id.et_device_name)).setText(name);
        click(add, R.id.tv_right_msg);
    }

    @Test
    public void inputChecksAndTheDoorbellsAnswers() throws Exception {
        Doorbell d = account("KD000000000011");
        d.startService();
        DoorBellHomeActivity home = d.home();
        ActivityController<AddDoorBellActivity> controller = open(home, "KD000000000012", "x");
        AddDoorBellActivity add = controller.get();
        EditText name = (EditText) add.findViewById(R.id.et_device_name);
        name.setText("门铃门铃门铃门铃门铃");
        // The name field keeps at most 8 characters: 10 are set and only the first 8 remain.
        assertEquals("门铃门铃门铃门铃", name.getText().toString());
        name.getText().replace(0, name.length(), "Gate"); // all of it chosen and typed over
        assertEquals("Gate", name.getText().toString());
        // The brackets in the name make it invalid, so it is refused before anything is sent.
        save(add, "KD000000000012", "Gate(2)");
        assertEquals(str(R.string.input_name_error), toast());
        // A number of only 9 characters is refused as bad input.
        save(add, "KD0000000", "Gate");
        assertEquals(str(R.string.input_error), toast());
        // This number is already bound to the account created above, so it is refused as already
        // bound.
        save(add, "KD000000000011", "Gate");
        assertEquals(str(R.string.had_binded), toast());
        // An empty name is marked on the field rather than shown as a toast.
        save(add, "KD000000000012", "");
        assertEquals(str(R.string.input_no_null), name.getError().toString());
        // None of the refused saves reached the doorbell.
        assertEquals(null, lastBuffer());

        sdk().onlineUsers.add(BELL);
        save(add, "KD000000000012", "Gate");
        PopupWindow choice = shadowOf(app()).getLatestPopupWindow();
        chooseCamera(R.id.tv_no_dualcamera);
        assertEquals("KD000000000012", lastBuffer());
        // The answer "13" turns into the refusal toast.
        send(BELL, "13");
        assertEquals(str(R.string.reject_bind), toast());

        // the camera type is asked once; "14" keeps the bind waiting; no answer in 30 s says so
        sdk().transBuffers.clear();
        save(add, "KD000000000012", "Gate");
        // The popup is still the same object, so the camera type chosen earlier is kept and not
        // asked for again.
        assertTrue(choice == shadowOf(app()).getLatestPopupWindow());
        assertEquals("KD000000000012", lastBuffer());
        send(BELL, "14");
        // After "14" the screen keeps waiting instead of finishing.
        assertFalse(add.isFinishing());
        save(add, "KD000000000012", "Gate");
        ((Runnable) ReflectionHelpers.getField(add, "timeoutTask")).run();
        idle();
        assertEquals(str(R.string.bind_timeout), toast());

        // the camera was refused before: each scan asked for explains why again
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Two rounds show that the explaining dialog appears on every scan tap, not only the
        // first.
        for (int i = 0; i < 2; i++) {
            click(add, R.id.ibtn_sao);
            add.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt").getView().findViewById(R.id.btn_cancel).performClick();
            idle();
        }
        // Destroying the controller ends the add screen and whatever it still has pending.
        controller.destroy();
    }
}

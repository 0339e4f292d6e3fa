/*
 * Drives the main screen's saved-camera list and checks what each row's buttons do. Play joins the
 * camera's Wi-Fi and passes its name and password to WaitAcy, Download opens GeneralActivity, and
 * Delete removes the camera from the saved set. Each test stores cameras through the AppTest
 * helpers, starts ContentActivity so the list is built from them, and then finds a row by its
 * shown name with row. Timeouts are checked by advancing the main looper with idle, so a click
 * must come before the idle that lets its delayed work run. The last two tests start WaitAcy
 * directly and check where it goes depending on whether the camera answers.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Fragment.VideoFragment;
import com.landetro.fragments.ViewPagerContainerFrag;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;
import com.zenrira.activity.WaitAcy;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The saved cameras on the main screen (VideoFragment), and WaitAcy that Play leads to. */
public class CameraListTest extends AppTest {

    /**
     * Only the ListView's current children are searched, so a row the list has not laid out is not
     * found. The match is on the exact text of camera_name.
     */
    private View row(ContentActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.video_wifi_List);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.camera_name)).getText().toString())) {
                return row;
            }
        }
        // Throwing here fails the test at the lookup, with the name in the message, instead of as
        // a NullPointerException at the later click.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void playJoinsTheCamerasWifiAndOpensTheWaitScreenOnceThePhoneIsOnIt() {
        saveCamera("CAM1", "12345678");
        ContentActivity main = start(ContentActivity.class);
        row(main, "CAM1").findViewById(R.id.play_Button).performClick();
        // Lets the click's posted work run before the progress dialog and the configured networks
        // are checked.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        boolean configured = false;
        // SSID and key are compared with surrounding double quotes, because WifiConfiguration
        // keeps a text SSID and WPA passphrase quoted. The |= keeps the flag true once any entry
        // matches.
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            configured |= "\"CAM1\"".equals(c.SSID) && "\"12345678\"".equals(c.preSharedKey);
        }
        assertTrue(configured);

        // Once the phone is on the camera's network, the wait screen must start with the same name
        // and password in its extras, the dialog must close, and the row's logo must switch to the
        // online drawable.
        joinWifi("CAM1", 4);
        Intent wait = shadowOf(app).getNextStartedActivity();
        assertEquals(WaitAcy.class.getName(), wait.getComponent().getClassName());
        assertEquals("CAM1", wait.getStringExtra("curssid_o"));
        assertEquals("12345678", wait.getStringExtra("curpass_o"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.device_online_yes,
                shadowOf(row(main, "CAM1").findViewById(R.id.camera_logo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void playOpensTheWaitScreenWhateverTheNetworkIsCalled() {
        saveCamera("Car", "12345678");
        // The camera's own preferences file holds an SSID that differs from the row name. Play
        // must use that stored SSID, which shows as curssid_o being CARDV-1 rather than Car.
        app.getSharedPreferences("Car", 0).edit().putString("SSID", "CARDV-1").commit();
        ContentActivity main = start(ContentActivity.class);
        row(main, "Car").findViewById(R.id.play_Button).performClick();
        joinWifi("CARDV-1", 4);
        Intent wait = shadowOf(app).getNextStartedActivity();
        assertEquals("CARDV-1", wait.getStringExtra("curssid_o"));
        assertEquals("12345678", wait.getStringExtra("curpass_o"));
    }

    @Test
    public void playWithNoSavedPasswordOpensTheWifiList() {
        // An empty saved password makes Play open the Wi-Fi list instead of trying to join.
        saveCamera("CAM2", "");
        ContentActivity main = start(ContentActivity.class);
        row(main, "CAM2").findViewById(R.id.play_Button).performClick();
        assertEquals("com.zenrira.wifilist.WifiListAcy", nextStarted());
    }

    @Test
    public void playThatNeverJoinsTimesOut() {
        saveCamera("CAM1", "12345678");
        ContentActivity main = start(ContentActivity.class);
        row(main, "CAM1").findViewById(R.id.play_Button).performClick();
        // Advances 1700 ms with no join, which the assertions require to be past the Play timeout:
        // a timeout toast shows, the dialog closes, and nothing starts.
        idle(1700);
        assertEquals(main.getString(R.string.timeout), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void leavingBeforeThePlayTimeoutIsQuiet() {
        saveCamera("CAM1", "12345678");
        // A controller is used instead of start so the test can pause, stop and destroy the
        // activity before the timeout is due.
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        idle();
        row(controller.get(), "CAM1").findViewById(R.id.play_Button).performClick();
        idle();
        // After destroy, the pending timeout must start nothing once it fires.
        controller.pause().stop().destroy();
        idle(1700);
        assertNull(nextStarted());
    }

    @Test
    public void rowsShowWhichCameraThePhoneIsOn() {
        saveCamera("CAM1", "12345678");
        saveCamera("CAM2", "87654321");
        // The phone is already on CAM2 when the list is built, so only that row gets the online
        // logo. idle(200) lets the rows' status update.
        joinWifi("CAM2", 5);
        ContentActivity main = start(ContentActivity.class);
        idle(200);
        assertEquals(R.drawable.device_online_yes,
                shadowOf(row(main, "CAM2").findViewById(R.id.camera_logo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.device_online_no,
                shadowOf(row(main, "CAM1").findViewById(R.id.camera_logo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void downloadChecksTheCameraThenOpensItsSettings() throws Exception {
        saveCamera("CAM1", "12345678");
        ContentActivity main = start(ContentActivity.class);
        row(main, "CAM1").findViewById(R.id.download_Button).performClick();
        // getIntExtra's default of 0 tells a missing where extra apart from the expected 1.
        Intent general = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenrira.activity.GeneralActivity", general.getComponent().getClassName());
        assertEquals(1, general.getIntExtra("where", 0));

        // each request has its own four seconds, however many came before
        VideoFragment cameras = (VideoFragment) ((ViewPagerContainerFrag) main.getSupportFragmentManager()
                .findFragmentById(R.id.vp_frame_container)).fpa.getItem(1);
        // The fragment is reached through the pager's fpa adapter at position 1. After its timeout
        // is lowered to 40, a second request must still reach GeneralActivity.
        cameras.timeout = 40;
        row(main, "CAM1").findViewById(R.id.download_Button).performClick();
        assertEquals("com.zenrira.activity.GeneralActivity", nextStarted());

        // With noCamera the same click starts nothing and only the fixed toast appears.
        noCamera();
        row(main, "CAM1").findViewById(R.id.download_Button).performClick();
        assertNull(nextStarted());
        assertEquals("网络错误！", toast());
    }

    @Test
    public void deleteAsksThenForgetsTheCamera() {
        saveCamera("CAM1", "12345678");
        saveCamera("CAM2", "87654321");
        ContentActivity main = start(ContentActivity.class);
        row(main, "CAM1").findViewById(R.id.del_button).performClick();
        // -1 is the value of DialogInterface.BUTTON_POSITIVE, so this confirms the delete dialog.
        choose(-1);
        // Deleting must drop the name from the wifinameset string set, clear the camera's saved
        // password (read back with an empty default), and leave the adapter with one row.
        assertEquals(java.util.Collections.singleton("CAM2"),
                app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
        assertEquals("", app.getSharedPreferences("CAM1", 0).getString("password", ""));
        assertEquals(1, ((ListView) main.findViewById(R.id.video_wifi_List)).getAdapter().getCount());
    }

    @Test
    public void waitScreenOpensTheLiveViewWhenTheCameraAnswers() throws Exception {
        WaitAcy wait = start(WaitAcy.class, new Intent().putExtra("curssid_o", "CAM1").putExtra("curpass_o", "12345678"));
        // One second of looper time lets WaitAcy's request to the camera finish. On an answer it
        // starts the player with the name and password under the _t keys and finishes itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.rtstvlc.VideoPlayerActivity", player.getComponent().getClassName());
        assertEquals("CAM1", player.getStringExtra("curssid_t"));
        assertEquals("12345678", player.getStringExtra("curpass_t"));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void waitScreenWithNoCameraReturnsToTheMainScreen() throws Exception {
        noCamera();
        WaitAcy wait = start(WaitAcy.class);
        // With no camera, the same wait leads back to ContentActivity with a toast, and WaitAcy
        // still finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ContentActivity.class.getName(), nextStarted());
        assertEquals("网络错误！", toast());
        assertTrue(wait.isFinishing());
    }
}

/*
 * Opens VideoPlayerActivity and checks what it syncs from the camera, what it sends and what it
 * shows. open builds the activity through a controller, with the camera's name and password under
 * the _t keys. After each test, close destroys the activity if it is still open and idles until
 * Httpthread.httpruning is false. Button states are read as drawable resource ids with image,
 * recordings as files in the card's MOVIE folder, and gestures by dispatching made-up
 * MotionEvents. Some tests send traffic to a silent ServerSocket with proxyTo to make the camera
 * unreachable, then point back at camera.getPort().
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.rtstvlc.Downloadservice;
import com.example.rtstvlc.Httpthread;
import com.example.rtstvlc.PlayerView;
import com.example.rtstvlc.VideoPlayerActivity;
import com.landetro.myeoecca.R;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import Method.Constant;

/** The live view, VideoPlayerActivity, against the camera stand-in. */
public class LiveViewTest extends AppTest {
    /**
     * Kept in a field so that tests and close can drive the lifecycle. close calls
     * controller.get(), so every test must call open first.
     */
    private ActivityController<VideoPlayerActivity> controller;

    private VideoPlayerActivity open() {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("curssid_t", "CAM1").putExtra("curpass_t", "12345678");
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // 100 ms of looper time lets the first sync with the camera finish before the activity is
        // returned.
        idle(100);
        return controller.get();
    }

    @After
    public void close() {
        // Tests that already finished or destroyed the activity skip the teardown here.
        if (!controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        // Loops in 50 ms steps until no request is running, so a late request cannot reach the
        // next test.
        while (Httpthread.httpruning) {
            idle(50); // a heartbeat on its way
        }
    }

    private static int image(View view) {
        // Uses the ImageView's own drawable when it has one and otherwise the background, so the
        // helper covers both kinds of button.
        boolean shown = view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        return shadowOf(shown ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private int movies() {
        return new File(card, "CARDV/MOVIE").list().length;
    }

    @Test
    public void openingSyncsWithTheCameraAndPlaysItsStream() {
        // A sticky broadcast is delivered to a receiver as soon as it registers, so the activity
        // sees level 45 of 100 at open. That shows as "45%" and as drawable level 45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        VideoPlayerActivity player = open();
        assertTrue(((PlayerView) player.findViewById(R.id.player_surface)).isPlaying());
        assertEquals("the camera's date imprint is on", R.drawable.player_data_imprint_on, image(player.findViewById(R.id.video_data)));
        assertEquals(View.GONE, player.findViewById(R.id.redShin).getVisibility());
        assertEquals("battery 0 is full", R.drawable.cam_battery_full, image(player.findViewById(R.id.cam_battery)));
        assertEquals("45%", ((TextView) player.findViewById(R.id.batteryPercent)).getText().toString());
        assertEquals(45, ((ImageView) player.findViewById(R.id.battery_imageView)).getDrawable().getLevel());
        // After 600 ms more, the charge field must show a time in two-digit hh:mm form.
        idle(600);
        assertTrue(((TextView) player.findViewById(R.id.charge)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void openingWithNoCameraStillShowsTheStream() throws Exception {
        noCamera();
        VideoPlayerActivity player = open();
        assertEquals(R.drawable.player_data_imprint_off, image(player.findViewById(R.id.video_data)));
        assertTrue(((PlayerView) player.findViewById(R.id.player_surface)).isPlaying());
    }

    @Test
    public void aPhoneOnAnotherNetworkRejoinsTheCamera() {
        // Constant holds the camera's name and password while the phone is on HomeNet. After 3300
        // ms a CAM1 configuration must exist.
        Constant.constant_SSID = "CAM1";
        Constant.constant_PASSWORD = "12345678";
        joinWifi("HomeNet", 2);
        open();
        idle(3300);
        assertTrue(wifi().getConfiguredNetworks().stream().anyMatch(c -> "\"CAM1\"".equals(c.SSID)));
    }

    @Test
    public void recordStartsAndStopsTheCamerasRecording() {
        VideoPlayerActivity player = open();
        click(player, R.id.buttomVideo);
        assertEquals(View.VISIBLE, player.findViewById(R.id.redShin).getVisibility());
        assertEquals(R.drawable.stop_shap, image(player.findViewById(R.id.buttomVideo)));
        // While recording no movie file exists yet; after the stop, exactly one exists.
        assertEquals(0, movies());

        click(player, R.id.buttomVideo);
        assertEquals(View.GONE, player.findViewById(R.id.redShin).getVisibility());
        assertEquals(R.drawable.start_shap, image(player.findViewById(R.id.buttomVideo)));
        assertEquals("the camera wrote the video", 1, movies());
        assertTrue(((PlayerView) player.findViewById(R.id.player_surface)).isPlaying());
    }

    @Test
    public void recordWhileADownloadRunsAsksFirst() {
        VideoPlayerActivity player = open();
        // With the static flag set, record must ask first: nothing starts until choose(-1)
        // confirms, and then videostart is true. The flag is reset at the end so it does not stay
        // set for other tests.
        Downloadservice.downloadthreadrunning = true;
        click(player, R.id.buttomVideo);
        assertEquals(View.GONE, player.findViewById(R.id.redShin).getVisibility());
        choose(-1);
        assertTrue(Downloadservice.videostart);
        assertEquals(View.VISIBLE, player.findViewById(R.id.redShin).getVisibility());
        Downloadservice.downloadthreadrunning = false;
    }

    @Test
    public void settingsAreRefusedWhileRecording() {
        VideoPlayerActivity player = open();
        click(player, R.id.buttomVideo);
        // While recording, the date button only toasts stop_rec and leaves the imprint drawable
        // unchanged.
        click(player, R.id.video_data);
        assertEquals(player.getString(R.string.stop_rec), toast());
        assertEquals(R.drawable.player_data_imprint_on, image(player.findViewById(R.id.video_data)));
    }

    @Test
    public void dateTogglesTheCamerasImprint() {
        VideoPlayerActivity player = open();
        click(player, R.id.video_data);
        assertEquals(R.drawable.player_data_imprint_off, image(player.findViewById(R.id.video_data)));
        assertEquals(player.getString(R.string.set_successed), toast());
        // Destroying and reopening shows that the new imprint state comes back from the camera,
        // not from the old instance.
        controller.pause().stop().destroy();

        VideoPlayerActivity again = open();
        assertEquals("synced from the camera", R.drawable.player_data_imprint_off, image(again.findViewById(R.id.video_data)));
    }

    @Test
    public void commandsLeaveOneHeartbeatPoller() throws Exception {
        VideoPlayerActivity player = open();
        // Three quick commands in a row. Exactly one Batterylevelthread must be alive afterwards,
        // so no command may leave an extra poller running.
        for (int i = 0; i < 3; i++) {
            click(player, R.id.video_data);
        }
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof VideoPlayerActivity.Batterylevelthread).count() == 1);
    }

    @Test
    public void videoSizeAndLiveSizeAreSentAndSaved() {
        VideoPlayerActivity player = open();
        click(player, R.id.leftVid);
        // leftVid opens the video size list and rightVid the live size list. Each choice is saved
        // as its list index, and the stream keeps playing.
        choose(1);
        assertEquals(1, app.getSharedPreferences("SP_camone", 0).getInt("currentvideosize", -1));
        assertEquals(player.getString(R.string.set_successed), toast());

        click(player, R.id.rightVid);
        choose(2);
        assertEquals(2, app.getSharedPreferences("SP_camone", 0).getInt("currentlivesize", -1));
        assertTrue(((PlayerView) player.findViewById(R.id.player_surface)).isPlaying());
    }

    @Test
    public void snapshotSavesThePictureOnThePhone() {
        VideoPlayerActivity player = open();
        click(player, R.id.player_overlay_play);
        // The snapshot lands on the phone, not the card, as one .jpg file.
        String[] saved = phone("CARDV/PHOTO").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
    }

    @Test
    public void lockLocksAndUnlocks() {
        VideoPlayerActivity player = open();
        click(player, R.id.lock_overlay_button);
        assertEquals(R.drawable.ic_lock_glow, image(player.findViewById(R.id.lock_overlay_button)));
        // The overlay text and icon change on each press, from lock to unlock and back.
        assertEquals("锁定", ((TextView) player.findViewById(R.id.player_overlay_info)).getText().toString());
        click(player, R.id.lock_overlay_button);
        assertEquals(R.drawable.ic_lock, image(player.findViewById(R.id.lock_overlay_button)));
        assertEquals("解锁", ((TextView) player.findViewById(R.id.player_overlay_info)).getText().toString());
    }

    /**
     * Down, two moves and up, 50 ms apart at a fixed x, so only the vertical distance changes. All
     * four share downTime t, so they form one gesture.
     */
    private static void drag(VideoPlayerActivity player, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void dragsChangeVolumeOnTheRightAndBrightnessOnTheLeft() {
        VideoPlayerActivity player = open();
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int width = player.getWindow().getDecorView().getWidth();
        // Dragging up 300 px near the right edge must raise the music volume above 2 and show the
        // percent view. Dragging down near the left edge must bring screen brightness below 0.5.
        drag(player, width - 10, 400, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.percent).getVisibility());

        drag(player, 10, 100, 400);
        assertTrue(player.getWindow().getAttributes().screenBrightness < 0.5f);
    }

    @Test
    public void tapsShowAndHideTheBars() {
        VideoPlayerActivity player = open();
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            // Two taps at the same point, each followed by 400 ms of looper time. After the second
            // tap, both bars must be gone.
            player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 240, 0));
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, player.findViewById(R.id.buttomLayout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.topLayout).getVisibility());
    }

    @Test
    public void heartbeatReportsALostAndARegainedCamera() throws Exception {
        VideoPlayerActivity player = open();
        final PlayerView surface = (PlayerView) player.findViewById(R.id.player_surface);
        ServerSocket silent = new ServerSocket(0); // takes connections, never answers: out of range
        proxyTo(silent.getLocalPort());
        // Waits for the lost toast; then the stream must have stopped, and commands must be
        // refused with the same text.
        waitFor(() -> player.getString(R.string.deviceunconnected).equals(toast()));
        assertFalse(surface.isPlaying());
        click(player, R.id.video_data);
        assertEquals("commands are refused meanwhile", player.getString(R.string.deviceunconnected), toast());

        // The proxy points back at the camera before the silent socket closes. The heartbeat must
        // then report the camera as found again and restart the stream.
        proxyTo(camera.getPort());
        silent.close();
        waitFor(() -> player.getString(R.string.deviceconnected).equals(toast()));
        assertTrue(surface.isPlaying());
    }

    @Test
    public void backCloses() {
        VideoPlayerActivity player = open();
        click(player, R.id.back);
        assertTrue(player.isFinishing());
        // The surface is checked after destroy, so the assert sees the stream's state after
        // teardown.
        controller.pause().stop().destroy();
        assertFalse(((PlayerView) player.findViewById(R.id.player_surface)).isPlaying());
    }
}

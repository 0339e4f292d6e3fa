/*
 * Tests the launcher's splash screen, the main screen's tabbed pager and side menu, its back-key
 * and home-key handling, and the about screen, by starting each activity and checking what it
 * starts, finishes, broadcasts or stores. The tests and the app share state through the static
 * flags on Constant, the "current_wifi" preferences and the shadowed Wi-Fi manager, so several
 * tests set these before starting a screen. Time is moved forward on the main looper in set steps,
 * which lets the splash screen's two-second delay and the back key's two-second window be stepped
 * into and past.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import Fragment.PictureFragment;
import com.landetro.fragments.ViewPagerContainerFrag;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoe.WelcomeAcy;
import com.landetro.myeoecca.R;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import Method.Constant;

public class MainScreenTest extends AppTest {

    @Test
    public void launcherRecordsTheWifiAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        // The phone is on network 7 before launch, so the splash screen is expected to record 7 as
        // the network to go back to later.
        joinWifi("HomeNet", 7);
        WelcomeAcy welcome = start(WelcomeAcy.class);
        // The read's default is -1, so finding 7 proves the splash screen wrote the id under
        // "network_id".
        assertEquals(7, app.getSharedPreferences("current_wifi", 0).getInt("network_id", -1));
        assertTrue(Constant.constant_ISWIFI_OPEN);
        // Nothing has started yet, so the move to the main screen is posted with a delay rather
        // than done at once.
        assertNull(nextStarted());
        // Running exactly 2 s of main-looper time fires the delayed move: the next started screen
        // must be ContentActivity and the splash must be finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ContentActivity.class.getName(), nextStarted());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void launcherWithWifiOffRecordsItOff() {
        wifi().setWifiEnabled(false);
        start(WelcomeAcy.class);
        assertFalse(Constant.constant_ISWIFI_OPEN);
        // With Wi-Fi off nothing is written, so the read falls back to its -1 default.
        assertEquals(-1, app.getSharedPreferences("current_wifi", 0).getInt("network_id", -1));
    }

    /**
     * Returns the drawable resource id that a view's background was inflated from, as Robolectric
     * records it; the tab tests compare it with the plain and "_pre" drawables to tell which tab
     * is highlighted.
     */
    private static int background(View button) {
        Drawable d = button.getBackground();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchThePageAndRecolour() {
        ContentActivity main = start(ContentActivity.class);
        // The pager is found by the id "VP".hashCode() rather than an R.id, and the screen opens
        // on page 1, the middle of three pages.
        ViewPager pager = (ViewPager) main.findViewById("VP".hashCode());
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.video_wifi_List));

        // Tapping the first tab moves the pager to page 0, gives that tab the "_pre" background
        // and a green label, and shows that page's dlvideo_image.
        click(main, R.id.pictureFra);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.tab_img_video_pre, background(main.findViewById(R.id.pictureFra)));
        assertEquals(main.getResources().getColor(R.color.green), ContentActivity.picTx.getCurrentTextColor());
        assertNotNull(main.findViewById(R.id.dlvideo_image));

        click(main, R.id.settingFra);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.tab_img_setting_pre, background(main.findViewById(R.id.settingFra)));
        // Moving to page 2 highlights the setting tab while the first tab goes back to its plain
        // drawable, so only one tab is highlighted at a time.
        assertEquals(R.drawable.tab_img_video, background(main.findViewById(R.id.pictureFra)));
        assertEquals(main.getResources().getColor(R.color.green), ContentActivity.setTx.getCurrentTextColor());
    }

    @Test
    public void homeTogglesTheSideMenuWhoseEntriesOpenAboutAndSettings() throws Exception {
        ContentActivity main = start(ContentActivity.class);
        View menu = main.findViewById(R.id.menu_frame);
        assertFalse(menu.isShown());
        // The home (up) item opens the side menu, which starts hidden.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(menu.isShown());

        click(main, R.id.menu_about);
        assertEquals("com.zenrira.activity.Aboutacy", nextStarted());

        // The settings entry does not start a screen: it moves the pager to page 2 and closes the
        // menu.
        click(main, R.id.menu_set);
        assertEquals(2, ((ViewPager) main.findViewById("VP".hashCode())).getCurrentItem());
        assertFalse(menu.isShown());
    }

    @Test
    public void addOpensTheWifiList() {
        ContentActivity main = start(ContentActivity.class);
        // One second of main-looper time runs before the add item is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(main).clickMenuItem(R.id.add);
        assertEquals("com.zenrira.wifilist.WifiListAcy", nextStarted());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHomeAndThenResetsTheWifi() throws Exception {
        joinWifi("Camera", 9);
        // The phone is on network 9, but the stored id is 3, so if network 3 is enabled at the
        // end, the stored id, not the current one, was restored.
        app.getSharedPreferences("current_wifi", 0).edit().putInt("network_id", 3).commit();
        ContentActivity main = start(ContentActivity.class);
        // A first back press only shows the exit toast and starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.contentaAcy_extit_toast), toast());
        assertNull(nextStarted());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and also starts nothing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull("the first press expired", nextStarted());

        // This third press comes right after the second, inside the window, so the app leaves: it
        // starts a home-category intent and sets the static stop flag.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(Constant.constant_STOP);
        // After 3.6 s of idling the activity is finishing and the network stored earlier, 3, is
        // the last one enabled.
        idle(3600);
        assertTrue(main.isFinishing());
        assertEquals("the network the phone had before", 3, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    @Test
    public void comingBackSoonAfterHomeKeepsTheWifi() {
        app.getSharedPreferences("current_wifi", 0).edit().putInt("network_id", 3).commit();
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        // A close-system-dialogs broadcast with reason "homekey" is how the screen learns of the
        // home key; the activity is then stopped and quickly restarted.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        controller.pause().stop();
        idle();
        controller.restart().start().resume();
        // After 11 s of looper time no network has been enabled and Wi-Fi is still on, so coming
        // back early keeps the current Wi-Fi, unlike the back-key exit.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(shadowOf(wifi()).getLastEnabledNetwork());
        assertTrue(wifi().isWifiEnabled());
    }

    /**
     * Counts the live threads that are connectThread instances whose enclosing-activity reference,
     * read by reflection through "this$0", is the given activity, so loops of other activities are
     * not counted.
     */
    private static long connectLoops(ContentActivity main) {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> {
            try {
                // The field is looked up for every thread before the instanceof check, so if it
                // cannot be found the helper fails the test with an AssertionError rather than
                // returning 0.
                Field outer = ContentActivity.connectThread.class.getDeclaredField("this$0");
                outer.setAccessible(true);
                return thread instanceof ContentActivity.connectThread && outer.get(thread) == main;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }).count();
    }

    @Test
    public void eachResumeLeavesOneWifiLoop() throws Exception {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        controller.pause().resume();
        // setup resumed the activity once and pause().resume() resumed it again, so two loops are
        // alive right after the second resume; waitFor then needs the older loop to end, leaving
        // one.
        assertEquals(2, connectLoops(controller.get()));
        waitFor(() -> connectLoops(controller.get()) == 1);
    }

    @Test
    public void homeKeyStopsTheLoopsAndTellsTheLiveView() {
        ContentActivity main = start(ContentActivity.class);
        // ISPLAYED is set so that the home key is expected to broadcast "content_act"; it is set
        // back to false at the end because Constant's fields are static and carry over into later
        // tests.
        Constant.constant_ISPLAYED = true;
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(Constant.constant_STOP);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "content_act".equals(i.getAction())));
        Constant.constant_ISPLAYED = false;
    }

    @Test
    public void mediaPageOpensPhoneVideosAndCameraVideos() {
        ContentActivity main = start(ContentActivity.class);
        click(main, R.id.pictureFra);
        click(main, R.id.video_image);
        assertEquals("com.zenrira.activity.VideoAcy", nextStarted());
        click(main, R.id.dlvideo_image);
        assertEquals("com.example.rtstvlc.DlvideoActivity", nextStarted());

        // The media page is item 0 of the pager adapter fpa held by the fragment in
        // vp_frame_container.
        PictureFragment media = (PictureFragment) ((ViewPagerContainerFrag) main.getSupportFragmentManager()
                .findFragmentById(R.id.vp_frame_container)).fpa.getItem(0);
        // setReceiver is called directly so that the "com.zenrira.null" broadcast reaches the
        // page, which then shows the picff drawable on video_image.
        media.setReceiver();
        app.sendBroadcast(new Intent("com.zenrira.null"));
        idle();
        ImageView image = (ImageView) main.findViewById(R.id.video_image);
        assertEquals(R.drawable.picff, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsPageRowsOpenTheirScreens() {
        ContentActivity main = start(ContentActivity.class);
        click(main, R.id.settingFra);
        // rows and screens are parallel arrays: index i pairs a row's id with the simple name of
        // the activity that the row must start.
        int[] rows = {R.id.sdcard_layout, R.id.general_layout, R.id.language_layout, R.id.about_layout};
        String[] screens = {"StorageAcy", "GeneralActivity", "LanguageAcy", "Aboutacy"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals("com.zenrira.activity." + screens[i], nextStarted());
        }
    }

    @Test
    public void aboutShowsThePageAndBackCloses() {
        com.zenrira.activity.Aboutacy about = start(com.zenrira.activity.Aboutacy.class);
        // The about screen shows its back button, and tapping it finishes the screen.
        assertTrue(about.findViewById(R.id.about_back).isShown());
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }
}

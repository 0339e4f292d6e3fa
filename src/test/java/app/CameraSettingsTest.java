/*
 * Exercises the camera settings screens and checks both the phone-side preferences and what the
 * camera reports afterwards. A setting is changed by clicking its layout and answering the dialog
 * with choose, then read back with ask. ask sends a command through the app's own Httpthread and
 * takes the parsed reply from the static XMLPull.function. Card contents are checked as files
 * under card, and the phone's free space through ShadowStatFs. The language tests open LanguageAcy
 * from the main screen's settings tab and follow the ContentActivity that is started again
 * afterwards.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.rtstvlc.Httpthread;
import com.example.rtstvlc.VideoPlayerActivity;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;
import com.zenrira.activity.GeneralActivity;
import com.zenrira.activity.LanguageAcy;
import com.zenrira.activity.StorageAcy;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.ServerSocket;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import XML.XMLPull;

/** The camera's settings (GeneralActivity), storage (StorageAcy) and language (LanguageAcy). */
public class CameraSettingsTest extends AppTest {

    /** Asks the camera, with the app's own client, for a command's reply. */
    private static XML.MyxmlFunction ask(String command) throws Exception {
        // run is called directly instead of start, so the request finishes on the test thread
        // before the reply is read.
        new Httpthread(new URL(VideoPlayerActivity.HTTP + command)).run();
        XML.MyxmlFunction reply = XMLPull.function;
        // Clearing the static reply means a later ask whose request sets nothing returns null
        // instead of this reply.
        XMLPull.function = null;
        return reply;
    }

    @Test
    public void sizesAreSavedAndSentToTheCamera() throws Exception {
        GeneralActivity general = start(GeneralActivity.class);
        click(general, R.id.layout_picturesize);
        // Picks item 2 of the photo size list, then presses the negative button instead of
        // confirming.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel returns the camera to movie mode", 1, ask("&cmd=3014").getStatus());

        click(general, R.id.layout_picturesize);
        // The saved index and the value the camera reports for the same query differ, 0 against 4,
        // so the preference and the camera use different numbering.
        choose(0); // 3M
        assertEquals(0, app.getSharedPreferences("SP_camone", 0).getInt("currentphotosize", -1));
        assertEquals(4, ask("&cmd=1002").getValue());

        click(general, R.id.layout_videosize);
        choose(1); // 720P
        assertEquals(1, app.getSharedPreferences("SP_camone", 0).getInt("currentvideosize", -1));
        assertEquals(1, ask("&cmd=2002").getValue());

        click(general, R.id.layout_videolivesize);
        choose(2); // QVGA
        assertEquals(2, app.getSharedPreferences("SP_camone", 0).getInt("currentlivesize", -1));
        assertEquals(4, ask("&cmd=2010").getValue());
    }

    @Test
    public void newWifiNameAndPasswordAreSavedAndTheCameraToldToReconnect() throws Exception {
        saveCamera("CAM1", "12345678");
        joinWifi("CAM1", 3);
        GeneralActivity general = start(GeneralActivity.class);
        click(general, R.id.layout_setssid);
        // The text set on et becomes the new name; its spaces and # are kept. The old password
        // moves to a preferences file named after the new name, and an adapterrefresh broadcast
        // must have been sent.
        general.et.setText("NEW CAM #1");
        choose(-1);
        assertEquals(java.util.Collections.singleton("NEW CAM #1"),
                app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
        assertEquals("12345678", app.getSharedPreferences("NEW CAM #1", 0).getString("password", null));
        assertEquals("NEW CAM #1", ask("&cmd=3018").getString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "adapterrefresh".equals(i.getAction())));

        click(general, R.id.layout_setpassword);
        general.et.setText("abcdefgh");
        choose(-1);
        // The password change is read back from CAM1's preferences file.
        assertEquals("abcdefgh", app.getSharedPreferences("CAM1", 0).getString("password", null));
    }

    @Test
    public void emptyWifiNameAndPasswordAreRefused() throws Exception {
        saveCamera("CAM1", "12345678");
        joinWifi("CAM1", 3);
        GeneralActivity general = start(GeneralActivity.class);
        click(general, R.id.layout_setssid);
        // Confirming with nothing typed must only show a toast. The saved set and the password are
        // checked after both attempts, so neither refusal may change them.
        choose(-1);
        assertEquals("网络名称不能为空！", toast());
        click(general, R.id.layout_setpassword);
        choose(-1);
        assertEquals("网络密码不能为空！", toast());
        assertEquals(java.util.Collections.singleton("CAM1"),
                app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
        assertEquals("12345678", app.getSharedPreferences("CAM1", 0).getString("password", null));
    }

    @Test
    public void formatEmptiesTheCardAndSetTimeAsksWithTheTime() throws Exception {
        camera.makeSampleFiles();
        GeneralActivity general = start(GeneralActivity.class);
        click(general, R.id.layout_settime);
        // The time dialog's message must contain today's date in yyyy-MM-dd form.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(today));
        choose(-1);

        click(general, R.id.layout_formation);
        choose(-1);
        // Both folders must still exist after formatting, since list() on a missing folder returns
        // null and the sum would throw.
        assertEquals(0, new File(card, "CARDV/MOVIE").list().length + new File(card, "CARDV/PHOTO").list().length);
    }

    @Test
    public void backRestartsARecordingThatWasRunning() throws Exception {
        // Starts a recording through the camera before the screen opens. Backing out must restart
        // it, and exactly one movie file must be on the card.
        ask("&cmd=2001&par=1");
        GeneralActivity general = start(GeneralActivity.class);
        click(general, R.id.general_back);
        assertTrue(general.isFinishing());
        assertTrue("recording again", ask("&cmd=2016").getValue() > 0);
        assertEquals("the first part was written when it stopped", 1, new File(card, "CARDV/MOVIE").list().length);
    }

    @Test
    public void aSilentCameraHoldsTheScreenOnlyForItsWait() throws Exception {
        // Port 0 picks any free port. The socket accepts connections but never writes, so requests
        // sent to it after proxyTo get no answer.
        ServerSocket silent = new ServerSocket(0);
        proxyTo(silent.getLocalPort());
        long opened = System.currentTimeMillis();
        GeneralActivity general = start(GeneralActivity.class);
        // Opening must return within six seconds and leave isRecording false.
        assertTrue(System.currentTimeMillis() - opened < 6000);
        assertFalse(general.isRecording);
        silent.close();
        // Waits until no Httpthread request is running, so the hung one does not run into the next
        // part.
        waitFor(() -> !Httpthread.httpruning);

        proxyTo(camera.getPort());
        ask("&cmd=2001&par=1");
        general = start(GeneralActivity.class);
        assertTrue(general.isRecording);
        ServerSocket silentAgain = new ServerSocket(0);
        proxyTo(silentAgain.getLocalPort());
        long back = System.currentTimeMillis();
        // onKeyDown is called directly with a back event. With the camera silent again, leaving
        // must also take under six seconds and finish the screen.
        general.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(System.currentTimeMillis() - back < 6000);
        assertTrue(general.isFinishing());
        silentAgain.close();
        waitFor(() -> !Httpthread.httpruning);
    }

    @Test
    public void storageShowsThePhonesAndTheCardsFreeSpace() throws Exception {
        RandomAccessFile video = new RandomAccessFile(new File(card, "CARDV/MOVIE/big.MOV"), "rw");
        // Only the file's length is counted: on the 8 GiB card in the comment, 8 minus 2 gives the
        // "6.00G" checked below.
        video.setLength(2L << 30); // 2 GiB of the card's 8
        video.close();
        // The arguments are block count, free blocks and available blocks. With ShadowStatFs's
        // 4096-byte blocks, 1,000,000 × 4096 = 4,096,000,000 bytes, which divided by 1024³ gives
        // 3.81G.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        StorageAcy storage = start(StorageAcy.class);
        // Lets the screen's query to the camera and its text updates finish.
        idle(300);
        assertEquals("6.00G", ((TextView) storage.findViewById(R.id.storage_rest)).getText().toString());
        assertEquals("1,000,000 blocks of 4096", "3.81G", ((TextView) storage.findViewById(R.id.storage_used)).getText().toString());
        click(storage, R.id.storage_back);
        assertTrue(storage.isFinishing());
    }

    @Test
    public void storageWithNoCameraSaysTheWifiIsOff() throws Exception {
        noCamera();
        StorageAcy storage = start(StorageAcy.class);
        idle(300);
        // Without the camera, the rest field shows the Wi-Fi-off string instead of a size.
        assertEquals(storage.getString(R.string._storage_acy_wifi_off),
                ((TextView) storage.findViewById(R.id.storage_rest)).getText().toString());
    }

    private LanguageAcy openLanguage(ContentActivity main) throws Exception {
        click(main, R.id.settingFra);
        click(main, R.id.language_layout);
        // Returns the screen the click launched, cast to LanguageAcy.
        return (LanguageAcy) startNext();
    }

    @Test
    public void choosingALanguageSavesItAndBringsTheMainScreenBackInIt() throws Exception {
        ContentActivity main = start(ContentActivity.class);
        LanguageAcy language = openLanguage(main);
        // Choosing a language finishes both LanguageAcy and the main screen. It stores the flag
        // drawable's id under chinaorusa and the language code under language, and a new
        // ContentActivity must come up with its tab labels in that language.
        click(language, R.id.language_china);
        assertTrue(language.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(R.drawable.china, PreferenceManager.getDefaultSharedPreferences(app).getInt("chinaorusa", 0));
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null));
        ContentActivity chinese = (ContentActivity) startNext();
        assertEquals(chinese.getString(R.string.tab_media), ((TextView) chinese.findViewById(R.id.picTx)).getText().toString());
        assertEquals("设备", ((TextView) chinese.findViewById(R.id.videoFra)).getText().toString());

        // Switching back through the new main screen shows that the choice works in both
        // directions.
        language = openLanguage(chinese);
        click(language, R.id.language_usa);
        assertEquals(R.drawable.usa, PreferenceManager.getDefaultSharedPreferences(app).getInt("chinaorusa", 0));
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null));
        ContentActivity english = (ContentActivity) startNext();
        assertEquals("medias", ((TextView) english.findViewById(R.id.picTx)).getText().toString());
        assertEquals("Device", ((TextView) english.findViewById(R.id.videoFra)).getText().toString());
    }

    @Test
    public void languageBackJustCloses() throws Exception {
        ContentActivity main = start(ContentActivity.class);
        LanguageAcy language = openLanguage(main);
        click(language, R.id.language_back);
        assertTrue(language.isFinishing());
        assertFalse(main.isFinishing());
        // Back only finishes LanguageAcy; the main screen stays and no activity is started.
        assertNull(nextStarted());
    }
}

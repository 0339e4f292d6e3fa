package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.rtstvlc.CopyOfDlvideoActivity;
import com.example.rtstvlc.DlpictureActivity;
import com.example.rtstvlc.DlvideoActivity;
import com.example.rtstvlc.DownloadActivity;
import com.example.rtstvlc.Downloadservice;
import com.landetro.myeoecca.R;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The camera's files: the list screens and the download service. */
public class CameraFilesTest extends AppTest {

    private String[] cameraFiles(String folder) {
        // Sorted, because the tests match index 0 and 1 against the screen's rows in that order.
        String[] names = new File(card, "CARDV/" + folder).list();
        Arrays.sort(names);
        return names;
    }

    private static ListView list(Activity screen, int id) throws Exception {
        ListView list = (ListView) screen.findViewById(id);
        // Waits for all three conditions: the list is shown, an adapter is set and at least one
        // row is laid out, since status() reads child views.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String status(ListView list, int position) {
        // Reads the laid-out child at that index, so the position matches the item index only
        // while the list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.downloaditem_downloadstatus)).getText().toString();
    }

    @Test
    public void cameraVideosAreListedAndATapDownloadsThroughTheService() throws Exception {
        camera.makeSampleFiles();
        String[] videos = cameraFiles("MOVIE");
        DlvideoActivity screen = start(DlvideoActivity.class);
        ListView list = list(screen, R.id.dlvideo_listview);
        // makeSampleFiles puts photos on the card too, and this screen must leave them out.
        assertEquals("only the videos", 2, list.getAdapter().getCount());
        assertEquals(videos[0], list.getAdapter().getItem(0));
        // A file not yet on the phone shows the not-downloaded label followed by one space.
        assertEquals(screen.getString(R.string.download_pre) + " ", status(list, 0));

        Downloadservice service = Robolectric.buildService(Downloadservice.class).create().get();
        // Registering the hand-built service for bindService means the screen binds to this
        // instance rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Downloadservice.class), service.onBind(null));
        shadowOf(list).performItemClick(0);
        // Robolectric only records startService, so the test reads the request and delivers it to
        // onStartCommand itself.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("http://192.168.1.254/CARDV/MOVIE/" + videos[0], request.getStringExtra("fileaddr"));
        service.onStartCommand(request, 0, 1);

        // Two waits: first the file on the phone, then the row's label, which the screen updates
        // later by polling.
        waitFor(() -> phone("CARDV/MOVIE/" + videos[0]).exists());
        waitFor(() -> status(list, 0).startsWith(screen.getString(R.string.download_ed)));
        // The same length as on the card means the whole file came across.
        assertEquals(new File(card, "CARDV/MOVIE/" + videos[0]).length(), phone("CARDV/MOVIE/" + videos[0]).length());
        screen.isreturn = true; // as leaving the screen does: its polling stops
    }

    @Test
    public void aVideoAlreadyOnThePhoneShowsAsDownloadedAndIsNotQueuedAgain() throws Exception {
        camera.makeSampleFiles();
        String[] videos = cameraFiles("MOVIE");
        phone("CARDV/MOVIE").mkdirs();
        // An empty file is enough, because a file of the same name on the phone marks the row as
        // downloaded.
        phone("CARDV/MOVIE/" + videos[1]).createNewFile();
        DlvideoActivity screen = start(DlvideoActivity.class);
        ListView list = list(screen, R.id.dlvideo_listview);
        assertEquals(screen.getString(R.string.download_ed) + " ", status(list, 1));
        shadowOf(list).performItemClick(1);
        assertEquals(screen.getString(R.string.download_ed_info), toast());
        // The tap sent no request to the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void longPressDeletesTheVideoOnTheCamera() throws Exception {
        camera.makeSampleFiles();
        String[] videos = cameraFiles("MOVIE");
        DlvideoActivity screen = start(DlvideoActivity.class);
        ListView list = list(screen, R.id.dlvideo_listview);
        // First case: the camera deletes the file, and the next row moves up into index 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // -1 because the delete dialog has no list, only the confirm button.
        choose(-1);
        assertFalse(new File(card, "CARDV/MOVIE/" + videos[0]).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(videos[1], list.getAdapter().getItem(0));

        new File(card, "CARDV/MOVIE/" + videos[1]).delete(); // gone from the card meanwhile
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        choose(-1);
        // Second case: the camera answers but can't delete the file, so the row must stay.
        assertEquals("the camera refused", screen.getString(R.string.delfailed), toast());
        assertEquals(1, list.getAdapter().getCount());

        // Third case: nothing listens at the proxy port, so the connection is refused.
        noCamera();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        choose(-1);
        assertEquals("no answer", screen.getString(R.string.delfailed), toast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void noCameraTimesOutAndCloses() throws Exception {
        // The socket accepts connections but never answers, so requests wait and the screen's own
        // timeout has to fire.
        ServerSocket silent = new ServerSocket(0);
        proxyTo(silent.getLocalPort());
        DlvideoActivity screen = start(DlvideoActivity.class);
        waitFor(() -> screen.getString(R.string.timeout).equals(toast()));
        assertTrue(screen.isFinishing());
        // Closing the socket and idling lets the waiting connection fail before the next test
        // changes the proxy.
        silent.close();
        idle(200);
    }

    @Test
    public void anUnfinishedQueueIsOfferedForResuming() throws Exception {
        // One item in the saved queue is enough to make the screen ask about resuming at startup.
        app.getSharedPreferences("downloaditem", 0).edit().putInt("itemnum", 1).commit();
        DlvideoActivity screen = start(DlvideoActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.tip_continuedownload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining starts the service with oncreate 0, which serviceResumesOrClearsTheSavedQueue
        // shows clears the saved queue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("oncreate", -1));
    }

    private static Intent download(String name, int position) {
        // Builds a request like the one a screen sends: the file's URL, its name, its row position
        // and a size.
        return new Intent().putExtra("fileaddr", "http://192.168.1.254/CARDV/MOVIE/" + name).putExtra("filename", name)
                .putExtra("position", position).putExtra("totalsize", 1200);
    }

    @Test
    public void serviceKeepsItsQueueAndASecondRequestCancelsAQueuedFile() throws Exception {
        ServerSocket silent = new ServerSocket(0); // the first download hangs: the rest stay queued
        proxyTo(silent.getLocalPort());
        Downloadservice service = Robolectric.buildService(Downloadservice.class).create().get();
        // A starts and hangs on the silent socket, while B and C wait behind it and are saved
        // under indexes 1 and 2.
        service.onStartCommand(download("A.MOV", 0), 0, 1);
        service.onStartCommand(download("B.MOV", 1), 0, 2);
        service.onStartCommand(download("C.MOV", 2), 0, 3);
        SharedPreferences saved = app.getSharedPreferences("downloaditem", 0);
        assertEquals(3, saved.getInt("itemnum", 0));
        assertEquals("B.MOV", saved.getString("filename1", null));

        // Repeating the request for a queued file cancels it: B leaves the list, its position 1 is
        // recorded in canceldownloadposition, and the saved queue is rewritten with C moved up to
        // index 1.
        service.onStartCommand(download("B.MOV", 1), 0, 4);
        assertEquals(Arrays.asList("A.MOV", "C.MOV"), service.filename_list);
        assertEquals(1, service.canceldownloadposition[0]);
        assertEquals(2, saved.getInt("itemnum", 0));
        assertEquals("C.MOV", saved.getString("filename1", null));

        service.onStartCommand(download("A.MOV", 0), 0, 5);
        assertEquals("the file being downloaded stays", Arrays.asList("A.MOV", "C.MOV"), service.filename_list);

        silent.close(); // the first download fails, and the camera stays out of reach for the rest
        // Once the worker ends, the queue is empty both in memory and in the preferences, even
        // though C was never downloaded.
        waitFor(() -> !Downloadservice.downloadthreadrunning);
        assertTrue(service.filename_list.isEmpty());
        assertEquals(0, saved.getInt("itemnum", -1));
    }

    /** The queue as an earlier run of the service left it. */
    private void savedQueue(String[] videos) {
        // Uses the same keys the service writes: itemnum, then fileaddr, filename, position and
        // size, each with the item's index appended.
        SharedPreferences.Editor queue = app.getSharedPreferences("downloaditem", 0).edit().putInt("itemnum", videos.length);
        for (int i = 0; i < videos.length; i++) {
            queue.putString("fileaddr" + i, "http://192.168.1.254/CARDV/MOVIE/" + videos[i]).putString("filename" + i, videos[i])
                    .putInt("position" + i, i).putInt("size" + i, 1200);
        }
        queue.commit();
    }

    @Test
    public void serviceResumesOrClearsTheSavedQueue() throws Exception {
        camera.makeSampleFiles();
        String[] videos = cameraFiles("MOVIE");
        savedQueue(videos);
        Downloadservice declined = Robolectric.buildService(Downloadservice.class).create().get();
        // oncreate 0 is the "no" answer to the resume question: the saved count becomes 0 and no
        // worker starts.
        declined.onStartCommand(new Intent().putExtra("oncreate", 0), 0, 1);
        assertEquals(0, app.getSharedPreferences("downloaditem", 0).getInt("itemnum", -1));
        assertFalse(Downloadservice.downloadthreadrunning);

        savedQueue(videos);
        Downloadservice resumed = Robolectric.buildService(Downloadservice.class).create().get();
        // oncreate 1 reloads the saved queue, and the loop below checks that every video arrived
        // whole.
        resumed.onStartCommand(new Intent().putExtra("oncreate", 1), 0, 1);
        waitFor(() -> !Downloadservice.downloadthreadrunning);
        for (String video : videos) {
            assertEquals(new File(card, "CARDV/MOVIE/" + video).length(), phone("CARDV/MOVIE/" + video).length());
        }
        assertEquals(0, app.getSharedPreferences("downloaditem", 0).getInt("itemnum", -1));
        assertEquals(1, resumed.downloadcompleted);
    }

    private void tapDownloads(Activity screen, int listId, String folder) throws Exception {
        ListView list = list(screen, listId);
        String name = (String) list.getAdapter().getItem(0);
        // Taps the first row, waits for its label to switch to downloaded, then checks that a
        // non-empty copy is on the phone.
        shadowOf(list).performItemClick(0);
        waitFor(() -> status(list, 0).startsWith(screen.getString(R.string.download_ed)));
        assertTrue(phone("CARDV/" + folder + "/" + name).length() > 0);
    }

    @Test
    public void cameraPhotosAreListedAndATapDownloadsOne() throws Exception {
        camera.makeSampleFiles();
        DlpictureActivity screen = start(DlpictureActivity.class);
        assertEquals("only the photos", 2, list(screen, R.id.dlpicture_listview).getAdapter().getCount());
        tapDownloads(screen, R.id.dlpicture_listview, "PHOTO");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // its placeholders are decoded before it has resources: null, as on a phone
    public void cameraFilesAreListedAndATapDownloadsOne() throws Exception {
        camera.makeSampleFiles();
        DownloadActivity screen = start(DownloadActivity.class);
        ListView list = list(screen, R.id.download_listview);
        assertEquals("videos, then photos", 4, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(".MOV"));
        assertTrue(((String) list.getAdapter().getItem(3)).endsWith(".JPG"));
        // Row 0 is a video, so the copy lands under MOVIE.
        tapDownloads(screen, R.id.download_listview, "MOVIE");
    }

    /** Waits until no download queue of a screen runs. */
    private static void waitForTheQueues() throws Exception {
        // Matches threads by the simple name of their class, so no match left means every screen's
        // queue thread has ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("downloadarray")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadThatFailsIsNotMarkedDone() throws Exception {
        // Three parallel arrays with one entry per screen: its class, its list id, and the card
        // folder of its first row.
        Class<?>[] screens = {CopyOfDlvideoActivity.class, DlpictureActivity.class, DownloadActivity.class};
        int[] lists = {R.id.dlvideo_listview, R.id.dlpicture_listview, R.id.download_listview};
        String[] folders = {"MOVIE", "PHOTO", "MOVIE"};
        camera.makeSampleFiles();
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) screens[i]);
            ListView list = list(screen, lists[i]);
            String name = (String) list.getAdapter().getItem(0);
            new File(card, "CARDV/" + folders[i] + "/" + name).delete(); // gone from the card meanwhile
            shadowOf(list).performItemClick(0);
            // After the failed queue has ended, the row must still show the not-downloaded label;
            // the assertion message names the screen.
            waitForTheQueues();
            idle();
            assertEquals(screens[i].getSimpleName(), screen.getString(R.string.download_pre) + " ", status(list, 0));
        }
    }

    @Test
    public void leavingMidDownloadEndsTheQueue() throws Exception {
        camera.makeSampleFiles();
        for (Class<? extends Activity> type : Arrays.asList(CopyOfDlvideoActivity.class, DlpictureActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            ListView list = list(screen.get(), type == DlpictureActivity.class ? R.id.dlpicture_listview : R.id.dlvideo_listview);
            shadowOf(list).performItemClick(0);
            // The screen is torn down right after the tap, and the wait then requires its queue
            // thread to end rather than run on.
            screen.pause().stop().destroy();
            waitForTheQueues();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingWithAQueueLetsItGo() throws Exception {
        camera.makeSampleFiles();
        java.util.List<Throwable> crashes = new java.util.ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from threads with no handler of their own, so a queue thread
        // crashing after its screen is gone fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
            ListView list = list(screen.get(), R.id.download_listview);
            // With the first download waiting on the silent socket, the second tap queues behind
            // it.
            ServerSocket silent = new ServerSocket(0); // the first download waits
            proxyTo(silent.getLocalPort());
            shadowOf(list).performItemClick(0);
            shadowOf(list).performItemClick(1);
            screen.pause().stop().destroy();
            // Releasing the socket after the destroy makes the waiting download fail while its
            // screen no longer exists.
            silent.close();
            waitForTheQueues();
        } finally {
            // Restored even when the test fails, so later tests keep the default handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(java.util.Collections.emptyList(), crashes);
    }

    @Test
    public void deletingARowKeepsTheRowsAfterItWithTheirFiles() throws Exception {
        camera.makeSampleFiles();
        String[] photos = cameraFiles("PHOTO");
        // A third photo gives a row after the one to delete; copying an existing file gives it
        // valid contents.
        java.nio.file.Files.copy(new File(card, "CARDV/PHOTO/" + photos[0]).toPath(), new File(card, "CARDV/PHOTO/THIRD.JPG").toPath());
        DlpictureActivity pictures = start(DlpictureActivity.class);
        ListView list = list(pictures, R.id.dlpicture_listview);
        // Deletes row 1; the row that moves into index 1 must still download its own file and not
        // the deleted one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        choose(-1);
        String after = (String) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        waitForTheQueues();
        assertTrue(after, phone("CARDV/PHOTO/" + after).length() > 0);

        CopyOfDlvideoActivity videos = start(CopyOfDlvideoActivity.class);
        list = list(videos, R.id.dlvideo_listview);
        // Downloads row 1, deletes row 0, then taps row 0: the downloaded video has moved up, so
        // the tap must report it as already downloaded.
        shadowOf(list).performItemClick(1);
        waitForTheQueues();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        choose(-1);
        shadowOf(list).performItemClick(0);
        assertEquals("the row that moved up is still downloaded", videos.getString(R.string.download_ed_info), toast());
    }

    @Test
    public void copyOfTheVideoListDownloadsItself() throws Exception {
        camera.makeSampleFiles();
        CopyOfDlvideoActivity screen = start(CopyOfDlvideoActivity.class);
        assertEquals(2, list(screen, R.id.dlvideo_listview).getAdapter().getCount());
        tapDownloads(screen, R.id.dlvideo_listview, "MOVIE");
    }
}

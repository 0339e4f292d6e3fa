/*
 * Tests the phone-side video and photo screens against real files in the phone's CARDV/MOVIE and
 * CARDV/PHOTO folders: videos are files of a chosen length made with setLength, and photos are the
 * camera's sample files copied across. Each test makes its files first, then starts a screen and
 * drives it with taps, long presses, selection-mode items, key events or swipes. It checks the
 * intents started, the dialogs shown and which files are left. Rows and cells are addressed by
 * position, so file names are taken from the adapter or the folder listing rather than assumed.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.landetro.myeoecca.R;
import com.zenrira.activity.PicturesAcy;
import com.zenrira.activity.PlayAcy;
import com.zenrira.activity.ShowPicAcy;
import com.zenrira.activity.VideoAcy;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The videos and photos kept on the phone: VideoAcy, PlayAcy, PicturesAcy, ShowPicAcy. */
public class PhoneMediaTest extends AppTest {

    /**
     * Creates the parent folders, then gives the file its size with setLength, so no content is
     * written; the list's size text is checked against this length.
     */
    private File phoneVideo(String name, long bytes) throws IOException {
        File video = phone("CARDV/MOVIE/" + name);
        video.getParentFile().mkdirs();
        RandomAccessFile data = new RandomAccessFile(video, "rw");
        data.setLength(bytes);
        data.close();
        return video;
    }

    /** The camera's two photos, copied to the phone as a download does. */
    private String[] phonePhotos() throws IOException {
        camera.makeSampleFiles();
        File folder = phone("CARDV/PHOTO");
        folder.mkdirs();
        String[] names = new File(card, "CARDV/PHOTO").list();
        for (String name : names) {
            Files.copy(new File(card, "CARDV/PHOTO/" + name).toPath(), new File(folder, name).toPath());
        }
        return folder.list(); // in the order the screens list them
    }

    @Test
    public void phoneVideosAreListedWithTheirSizeAndATapPlaysOne() throws Exception {
        // 5_242_880 bytes is 5 × 1,048,576, so the row's size is expected as "5.00 Mb" after the
        // size label.
        File video = phoneVideo("A.MOV", 5_242_880);
        VideoAcy videos = start(VideoAcy.class);
        // 200 ms of idling lets the list fill before its rows are read.
        idle(200);
        ListView list = (ListView) videos.findViewById(R.id.videoacy_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("A.MOV", ((TextView) row.findViewById(R.id.videoitem_name)).getText().toString());
        assertEquals(videos.getString(R.string.video_acy_videosize) + "5.00 Mb",
                ((TextView) row.findViewById(R.id.videoitem_size)).getText().toString());

        shadowOf(list).performItemClick(0);
        PlayAcy play = (PlayAcy) startNext();
        // The player's content view is expected to hold a VideoView as its first child, given the
        // tapped file's path and started, with the file name as the screen title.
        VideoView view = (VideoView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals("A.MOV", play.getTitle().toString());
    }

    @Test
    public void aTapPlaysTheTappedRowsFileWhateverElseTheFolderHolds() throws Exception {
        // The folder also holds notes.txt; however many rows the list shows, tapping any row must
        // start the player with that row's own file in the "string" extra.
        phoneVideo("A.MOV", 1000);
        phoneVideo("notes.txt", 10);
        VideoAcy videos = start(VideoAcy.class);
        idle(200);
        ListView list = (ListView) videos.findViewById(R.id.videoacy_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(phone("CARDV/MOVIE/" + list.getAdapter().getItem(i)).getPath(),
                    shadowOf(app).getNextStartedActivity().getStringExtra("string"));
        }
    }

    @Test
    public void anEmptyFolderShowsTheEmptyText() {
        // With no videos the empty-folder text is shown and the list is gone.
        VideoAcy videos = start(VideoAcy.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.video_ressize).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.videoacy_listview).getVisibility());
        click(videos, R.id.video_back);
        assertTrue(videos.isFinishing());
    }

    @Test
    public void longPressOffersShareDeleteAndCancel() throws Exception {
        phoneVideo("A.MOV", 1000);
        phoneVideo("B.MOV", 1000);
        VideoAcy videos = start(VideoAcy.class);
        idle(200);
        ListView list = (ListView) videos.findViewById(R.id.videoacy_listview);
        // Both file names are read from the adapter before the delete, since the listing order is
        // not assumed.
        File first = phone("CARDV/MOVIE/" + list.getAdapter().getItem(0));
        File left = phone("CARDV/MOVIE/" + list.getAdapter().getItem(1));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Deleting row 0 removes its file and leaves one row; tapping row 0 afterwards must play
        // the remaining file, which shows the rows and the paths behind them stay in step.
        menu.findViewById(R.id.del).performClick();
        idle();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("the video left plays", left.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("string"));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The second long press shows the same Dialog object again, so menu is reused below for
        // share and cancel.
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(android.net.Uri.fromFile(left), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Cancel closes the menu without deleting the file.
        menu.findViewById(R.id.cancel).performClick();
        assertFalse(menu.isShowing());
        assertTrue(left.exists());
    }

    /**
     * Starts the photo grid and waits until its adapter reports count items, because the grid
     * fills after start and the callers read cells by position.
     */
    private PicturesAcy pictures(int count) throws Exception {
        PicturesAcy pictures = start(PicturesAcy.class);
        GridView grid = (GridView) pictures.findViewById(R.id.pic_gridview);
        waitFor(() -> grid.getAdapter().getCount() == count);
        return pictures;
    }

    @Test
    public void photosAreAGridAndATapShowsThatPhoto() throws Exception {
        String[] names = phonePhotos();
        PicturesAcy pictures = pictures(2);
        GridView grid = (GridView) pictures.findViewById(R.id.pic_gridview);
        // Tapping cell 1 must start ShowPicAcy with "position" 1, and the viewer started from that
        // same intent must show names[1], so the grid and the viewer agree on the order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPicAcy.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("position", -1));
        ShowPicAcy photo = start(ShowPicAcy.class, show);
        assertEquals(names[1], ((TextView) photo.findViewById(R.id.showpic_acy_name)).getText().toString());
    }

    @Test
    public void selectedPhotosAreDeletedAfterConfirming() throws Exception {
        String[] names = phonePhotos();
        PicturesAcy pictures = pictures(2);
        GridView grid = (GridView) pictures.findViewById(R.id.pic_gridview);
        grid.setItemChecked(0, true); // a long press starts the selection with this photo
        idle();
        // In selection mode the title bar is hidden.
        assertEquals(View.GONE, pictures.findViewById(R.id.titleLayout).getVisibility());

        // Select-all checks both photos, and unselect clears both.
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_select));
        assertEquals(2, grid.getCheckedItemCount());
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_unselect));
        assertEquals(0, grid.getCheckedItemCount());

        // Trace: photo 1 is checked, then the taps toggle each cell, so photo 0 becomes checked
        // and photo 1 unchecked, leaving only photo 0 chosen.
        grid.setItemChecked(1, true);
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertEquals("a tapped photo is drawn checked", View.VISIBLE, checkMark(grid, 0));
        assertEquals(View.GONE, checkMark(grid, 1));
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // With one photo chosen the dialog shows the single-photo text deldialog_str; cancelling
        // keeps both files.
        assertEquals(pictures.getString(R.string.deldialog_str), ((TextView) confirm.findViewById(R.id.delTx)).getText().toString());
        confirm.findViewById(R.id.cancelTx).performClick();
        assertEquals(2, phone("CARDV/PHOTO").list().length);

        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.okTx).performClick();
        idle(100);
        // Only names[0] is deleted; the cell left moves to position 0 and must not show a mark, so
        // the choice is not carried over to the shifted cell.
        assertEquals(Arrays.asList(names[1]), Arrays.asList(phone("CARDV/PHOTO").list()));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("the photo left is not selected", View.GONE, checkMark(grid, 0));
    }

    @Test
    public void leavingTheSelectionForgetsIt() throws Exception {
        String[] names = phonePhotos();
        PicturesAcy pictures = pictures(2);
        GridView grid = (GridView) pictures.findViewById(R.id.pic_gridview);
        grid.setItemChecked(1, true);
        idle();
        View window = pictures.getWindow().getDecorView();
        // A back key down and up ends selection mode, so the title comes back and cell 1's mark is
        // cleared.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.titleLayout).getVisibility());
        assertEquals(View.GONE, checkMark(grid, 1));

        // Only photo 0 is chosen now; since names[1] survives the delete, the earlier choice of
        // photo 1 was dropped.
        grid.setItemChecked(0, true);
        idle();
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.okTx).performClick();
        idle(100);
        assertEquals(Arrays.asList(names[1]), Arrays.asList(phone("CARDV/PHOTO").list()));
    }

    /** The visibility of the mark a cell of the photo grid draws when it is selected. */
    private static int checkMark(GridView grid, int position) {
        // Assumes the mark is the second child of each cell's layout, so a change in the cell's
        // child order changes what this reads.
        return ((ViewGroup) grid.getChildAt(position)).getChildAt(1).getVisibility();
    }

    @Test
    public void deleteConfirmationCountsSeveralPhotos() throws Exception {
        phonePhotos();
        PicturesAcy pictures = pictures(2);
        GridView grid = (GridView) pictures.findViewById(R.id.pic_gridview);
        // After select-all two photos are chosen, so the text is deldialog_strs formatted with 2,
        // and OK empties both the folder and the grid.
        grid.setItemChecked(0, true);
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_select));
        pictures.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(String.format(pictures.getString(R.string.deldialog_strs), 2),
                ((TextView) confirm.findViewById(R.id.delTx)).getText().toString());
        confirm.findViewById(R.id.okTx).performClick();
        idle();
        assertEquals(0, phone("CARDV/PHOTO").list().length);
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * One horizontal gesture at y 200: down at fromX, a move to the midpoint 10 ms later, and up
     * at toX at 20 ms, then idle so the flipper settles. fromX below toX is a rightward swipe,
     * such as 50 to 300, which goes back to the previous photo.
     */
    private static void swipe(ShowPicAcy photo, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    /** The name over the photo is that of the picture shown. */
    private static void assertShows(ShowPicAcy photo, String name) {
        assertEquals(name, ((TextView) photo.findViewById(R.id.showpic_acy_name)).getText().toString());
        // The flipper's current image must hold a bitmap decoded from a file of that name, so a
        // wrong picture under the right title also fails.
        ImageView shown = (ImageView) ((ViewFlipper) photo.findViewById(R.id.ViewFlipper1)).getCurrentView();
        assertEquals(name, new File(shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath()).getName());
    }

    @Test
    public void viewerSwipesThroughThePhotosWrappingAround() throws Exception {
        String[] two = phonePhotos();
        // The copy makes three .JPG photos; endsWith(".JPG") is case-sensitive, so the lower-case
        // ".jpg" file is left out of names, and the wrap-around steps below need the viewer to
        // skip it too.
        Files.copy(phone("CARDV/PHOTO/" + two[0]).toPath(), phone("CARDV/PHOTO/THIRD.JPG").toPath());
        phone("CARDV/PHOTO/1765000000000.jpg").createNewFile(); // a snapshot of the live view, not the camera's
        String[] names = phone("CARDV/PHOTO").list((folder, name) -> name.endsWith(".JPG"));
        // With no "position" extra the viewer opens on names[0].
        ShowPicAcy photo = start(ShowPicAcy.class);
        assertShows(photo, names[0]);
        // Trace: from photo 0 a rightward swipe wraps to photo 2 and another goes to 1; leftward
        // swipes then go from 1 to 2 and wrap from 2 to 0.
        swipe(photo, 50, 300);
        assertShows(photo, names[2]); // before the first: the last
        swipe(photo, 50, 300);
        assertShows(photo, names[1]);
        swipe(photo, 300, 50);
        assertShows(photo, names[2]);
        swipe(photo, 300, 50);
        assertShows(photo, names[0]); // past the last: the first
        // After four swipes the flipper holds at most two image views.
        assertTrue("swiped-past photos are let go", ((ViewFlipper) photo.findViewById(R.id.ViewFlipper1)).getChildCount() <= 2);
    }

    @Test
    public void viewerSharesDeletesAndGoesBack() throws Exception {
        String[] names = phonePhotos();
        ShowPicAcy photo = start(ShowPicAcy.class);
        click(photo, R.id.shareLayout);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(android.net.Uri.fromFile(phone("CARDV/PHOTO/" + names[0])), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(photo, R.id.delLayout);
        // -1 is the value of DialogInterface.BUTTON_POSITIVE; confirming deletes the photo,
        // finishes this viewer and starts a new one on names[1].
        choose(-1);
        assertFalse(phone("CARDV/PHOTO/" + names[0]).exists());
        assertTrue(photo.isFinishing());
        ShowPicAcy next = (ShowPicAcy) startNext();
        assertEquals(names[1], ((TextView) next.findViewById(R.id.showpic_acy_name)).getText().toString());

        // Going back finishes the viewer and sends a "com.zenrira.pictureacy" broadcast.
        click(next, R.id.showPic_back);
        assertTrue(next.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.zenrira.pictureacy".equals(i.getAction())));
    }
}

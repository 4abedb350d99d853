/*
 * Drives each hidden-video job through the screens the user goes through: creating a folder,
 * locking videos from the phone, recording, playing, unlocking, deleting, moving, and the folder
 * long-press menu. VideoTestBase and TestSupport set up locked files and database rows and step
 * from one activity to the next with next. Each job is checked in three places: the files under
 * .GalleryLocker/Videos, the rows returned by rows as pipe-joined columns (fileid, folder, file
 * name, stored path, duration, size, type, last flag), and the text the screens show. Two cases
 * pause or destroy a screen mid-job and check that the job still finishes.
 */
package tools.soft.safegallerylock.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.soft.safegallerylock.TestSupport.confirm;
import static tools.soft.safegallerylock.TestSupport.next;
import static tools.soft.safegallerylock.TestSupport.rows;
import static tools.soft.safegallerylock.TestSupport.tap;
import static tools.soft.safegallerylock.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rey.material.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.soft.safegallerylock.FakeMedia;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoCaptureActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoListActivity;

/** The hidden-video jobs, each driven through the screens the user goes through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest extends VideoTestBase {

    @Test
    public void createVideoFolder() throws Exception {
        VideoChildListHiddenActivity folder = newFolder("Trip").get();
        assertEquals("Trip", text(folder, R.id.tvTitle));
        assertTrue(new File(sd, ".GalleryLocker/Videos/Trip").isDirectory());
        // A new folder gets one row of type video with an empty file name, empty path and null
        // duration and size; later queries exclude it with filename != "".
        List<String> rows = rows("*", "type=?", "video");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("|Trip|||null|null|video|0"));

        // Spaces around the name, and the ad fails to load: the folder is made all the same, under the trimmed name.
        ActivityController<MainActivity> main = mainOnVideosTab();
        main.get().findViewById(R.id.btnAddFolder).performClick();
        // The folder is made this time from the main screen's add button and the name dialog.
        Dialog dialog = reyDialog(main.get(), "aa");
        ((EditText) dialog.findViewById(R.id.custom_et_password)).setText(" Beach ");
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The ad loader and its listener are private fields, read by name.
        InterstitialAd ad = ReflectionHelpers.getField(main.get(), "videoAdLoader");
        InterstitialAdListener listener = ReflectionHelpers.getField(ad, "listener");
        ad.setAdListener(null); // the ad network reports an error instead of the stand-in's "loaded"
        listener.onError(ad, new AdError());
        // Even on the ad error path, the new folder's screen opens next.
        VideoChildListHiddenActivity beach = next(main, VideoChildListHiddenActivity.class).get();
        assertEquals("Beach", text(beach, R.id.tvTitle));
        assertTrue(new File(sd, ".GalleryLocker/Videos/Beach").isDirectory());
        // Folder rows come back in creation order: Trip, then Beach.
        assertEquals(Arrays.asList("Trip", "Beach"), rows("filepath", "type=?", "video"));
    }

    @Test
    public void addVideosFromPhone() throws Exception {
        // Two camera videos of 3000 and 2048 bytes, and one in Movies, give the phone grid two
        // folders.
        File a = write(new File(sd, "DCIM/Camera/a.mp4"), 3000);
        File b = write(new File(sd, "DCIM/Camera/b.mp4"), 2048);
        write(new File(sd, "Movies/c.3gp"), 10);
        // Only a gets a duration: 65000 ms, shown as 01:05. b has none, so its duration column
        // stays empty.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ActivityController<VideoChildListHiddenActivity> folderCtl = newFolder("Trip");
        VideoChildListHiddenActivity folder = folderCtl.get();
        folder.findViewById(R.id.add_from_phone_but).performClick();
        ActivityController<VideoListActivity> phoneCtl = next(folderCtl, VideoListActivity.class);
        VideoListActivity phone = phoneCtl.get();
        GridView folders = phone.findViewById(R.id.imageGrid);
        TestSupport.waitFor(() -> folders.getChildCount() == 2);
        // The grid's folder order isn't fixed, so the Camera cell is found by its text.
        int camera = TestSupport.texts(folders.getChildAt(0)).equals(" [2] [Camera]") ? 0 : 1;
        assertEquals(" [1] [Movies]", TestSupport.texts(folders.getChildAt(1 - camera)));
        tap(folders, camera);

        VideoChildListActivity pick = next(phoneCtl, VideoChildListActivity.class).get();
        GridView videos = pick.findViewById(R.id.imageList);
        tap(videos, 0);
        tap(videos, 1);
        // Each tap adds a video to the selection, and the title counts it.
        assertEquals("2 selected", ((TextView) pick.findViewById(R.id.tvTitle)).getText().toString());
        TestSupport.clickText(pick.getWindow().getDecorView(), pick.getString(R.string.lock));
        confirm(reyDialog(pick, "a"));
        TestSupport.waitFor(pick::isFinishing);
        // The picker closes with result code 1111 once locking is done.
        assertEquals(1111, shadowOf(pick).getResultCode());

        assertFalse(a.exists() || b.exists());
        // Each original is removed from disk and from the media store by its _data path; the sets
        // ignore order.
        assertEquals(new HashSet<>(Arrays.asList("_data='" + a + "'", "_data='" + b + "'")), new HashSet<>(FakeMedia.deleted));
        List<String> names = new ArrayList<>();
        for (String row : rows("*", "filepath=? and filename != ?", "Trip", "")) {
            String[] c = row.split("\\|", -1);
            // Each locked file is stored under its file id, column 0, inside the folder's
            // directory.
            File locked = new File(sd, ".GalleryLocker/Videos/Trip/" + c[0]);
            assertTrue(locked.isFile());
            assertEquals("~/.GalleryLocker/Videos/Trip/" + c[0], c[3]);
            // Sizes are shown in KB: 3000 bytes / 1024 ≈ 2.93, shown as 2.9 KB, and 2048 bytes as
            // 2 KB. Only a.mp4 has a duration.
            assertEquals(c[2].equals("a.mp4") ? "01:05|2.9 KB|video" : "|2 KB|video", c[4] + "|" + c[5] + "|" + c[6]);
            names.add(c[2]);
        }
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4")), new HashSet<>(names));
        // Passing 1111 back to the phone-folder screen makes it finish as well.
        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivityForResult().intent, 1111, null);
        assertTrue(phone.isFinishing());

        // Restarting the folder screen reloads its list, which is drawn before it is read.
        folderCtl.restart().resume();
        TestSupport.draw(folder.getWindow().getDecorView());
        String listed = TestSupport.texts(folder.findViewById(R.id.imageList));
        assertTrue(listed, listed.contains("[a.mp4] [01:05] [2.9 KB]") && listed.contains("[b.mp4] [2 KB]"));
    }

    @Test
    public void recordVideoIntoFolder() throws Exception {
        ActivityController<VideoChildListHiddenActivity> folder = newFolder("Trip");
        folder.get().findViewById(R.id.add_from_camera_but).performClick();
        // Peeking leaves the capture intent in place for next and keeps it for the second
        // recording below.
        Intent capture = shadowOf(folder.get()).peekNextStartedActivity();
        VideoCaptureActivity camera = next(folder, VideoCaptureActivity.class).get();
        TestSupport.clickText(camera.getWindow().getDecorView(), "Record");
        TestSupport.clickText(camera.getWindow().getDecorView(), "Stop");
        TestSupport.clickText(camera.getWindow().getDecorView(), "Save");
        TestSupport.waitFor(camera::isFinishing);
        assertEquals(1111, shadowOf(camera).getResultCode());
        List<String> rows = rows("*", "filepath=? and filename != ?", "Trip", "");
        assertEquals(1, rows.size());
        String[] c = rows.get(0).split("\\|", -1);
        // The recorded file is named video_ followed by eight digits, an underscore, six digits
        // and .mp4.
        assertTrue(c[2], c[2].matches("video_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("~/.GalleryLocker/Videos/Trip/" + c[0], c[3]);
        assertTrue(new File(sd, ".GalleryLocker/Videos/Trip/" + c[0]).isFile());
        assertEquals("video|0", c[6] + "|" + c[7]);

        // record again, then decline: nothing more in the folder
        VideoCaptureActivity again = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
        TestSupport.clickText(again.getWindow().getDecorView(), "Record");
        TestSupport.clickText(again.getWindow().getDecorView(), "Stop");
        TestSupport.clickText(again.getWindow().getDecorView(), "Cancel");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(1, rows("*", "filepath=? and filename != ?", "Trip", "").size());
        // Cancel leaves the folder with exactly the one row and one file from the first recording.
        assertEquals(1, new File(sd, ".GalleryLocker/Videos/Trip").list().length);
    }

    @Test
    public void playLockedVideo() throws Exception {
        File[] stored = {lockVideo("Trip", "a.mp4", "101"), lockVideo("Trip", "m.3gp", "102")};
        VideoChildListHiddenActivity folder = folderScreen("Trip").get();
        for (int i = 0; i < stored.length; i++) {
            tap(folder.findViewById(R.id.imageList), i);
            Intent chooser = shadowOf(folder).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video/*", view.getType());
            // The view intent points straight at the locked file under its id name, and is wrapped
            // in a chooser.
            assertEquals(Uri.fromFile(stored[i]), view.getData());
        }
    }

    @Test
    public void unlockDeleteAndMoveSelectedVideos() throws Exception {
        File a = lockVideo("Trip", "a.mp4", "101");
        File b = lockVideo("Trip", "b.mp4", "102");
        File c = lockVideo("Trip", "c.mp4", "103");
        lockVideo("Trip", "d.mp4", "104");
        // Home gives the move dialog a target folder other than Trip.
        lockVideo("Home", "h.mp4", "201");

        VideoChildListHiddenActivity folder = selectFirst();
        folder.findViewById(R.id.unlockimages_but).performClick();
        confirm(reyDialog(folder, "a"));
        TestSupport.waitFor(folder::isFinishing);
        assertEquals(1111, shadowOf(folder).getResultCode());
        assertFalse(a.exists());
        // The unlocked copy gets the extension added again: a.mp4 becomes a.mp4.mp4.
        assertTrue(new File(sd, "GalleryLocker_UnLocked_Pic/Videos/Trip/a.mp4.mp4").isFile());
        assertEquals(0, rows("*", "fileid=?", "101").size());

        // With a gone, the first video in Trip is now b.
        VideoChildListHiddenActivity again = selectFirst();
        again.findViewById(R.id.delete_but).performClick();
        confirm(reyDialog(again, "a"));
        TestSupport.waitFor(again::isFinishing);
        assertFalse(b.exists());
        assertEquals(0, rows("*", "fileid=?", "102").size());

        // With a and b gone, the first video is now c.
        VideoChildListHiddenActivity third = selectFirst();
        third.findViewById(R.id.move_images_but).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        TestSupport.draw(move.getWindow().getDecorView());
        TestSupport.clickText(move.getWindow().getDecorView(), "Home");
        File moved = new File(sd, ".GalleryLocker/Videos/Home/103");
        // Trip keeps only d's row after the move, and the list shows d alone.
        TestSupport.waitFor(() -> rows("*", "filepath=?", "Trip").size() == 1);
        TestSupport.waitFor(() -> TestSupport.texts(third.findViewById(R.id.imageList)).equals(" [d.mp4] [00:05] [100 B]"));
        assertFalse(c.exists());
        assertTrue(moved.isFile());
        // The moved row keeps its id and file name; only its folder and stored path change to
        // Home.
        assertEquals(Arrays.asList("103|Home|c.mp4|~/.GalleryLocker/Videos/Home/103|00:05|100 B|video|0"), rows("*", "fileid=?", "103"));
        // the moved video leaves the selection: unlocking d on the same screen leaves c's row
        assertEquals("0 selected", ((TextView) third.findViewById(R.id.tvTitle)).getText().toString());
        // With c gone, d is the first row.
        tap(third.findViewById(R.id.imageList), 0);
        third.findViewById(R.id.unlockimages_but).performClick();
        confirm(reyDialog(third, "a"));
        TestSupport.waitFor(third::isFinishing);
        assertEquals(0, rows("*", "fileid=?", "104").size());
        // Unlocking d leaves c's row in Home untouched.
        assertEquals(Arrays.asList("103|Home|c.mp4|~/.GalleryLocker/Videos/Home/103|00:05|100 B|video|0"), rows("*", "fileid=?", "103"));

        // the screen pauses (the display turns off) while a move runs: it closes and the move ends
        lockVideo("Work", "w.mp4", "301");
        // Home now holds c and h; the first of them is selected and moved.
        ActivityController<VideoChildListHiddenActivity> home = folderScreen("Home");
        home.get().findViewById(R.id.ibtnEdit).performClick();
        tap(home.get().findViewById(R.id.imageList), 0);
        home.get().findViewById(R.id.move_images_but).performClick();
        Dialog toWork = ShadowDialog.getLatestDialog();
        TestSupport.draw(toWork.getWindow().getDecorView());
        ((ListView) toWork.findViewById(R.id.lvAddFolder)).getChildAt(0).findViewById(R.id.row_spn_tv).performClick();
        // Paused right after the move starts.
        home.pause();
        TestSupport.waitFor(() -> rows("*", "filepath=?", "Work").size() == 2);
        TestSupport.settle();
        // After the pause the screen has closed with result code 1234.
        assertEquals(1234, shadowOf(home.get()).getResultCode());
    }

    /** Opens Trip (Home being the other folder), switches to edit mode and selects the first video. */
    static VideoChildListHiddenActivity selectFirst() throws Exception {
        VideoChildListHiddenActivity folder = folderScreen("Trip").get();
        // Edit mode comes first so that the tap selects the video instead of playing it.
        folder.findViewById(R.id.ibtnEdit).performClick();
        tap(folder.findViewById(R.id.imageList), 0);
        return folder;
    }

    @Test
    public void longPressVideoFolderRenameUnlockDelete() throws Exception {
        File a = lockVideo("Trip", "a.mp4", "101");
        File b = lockVideo("Trip", "b.mp4", "102");
        File c = lockVideo("Home", "c.mp4", "103");
        lockVideo("Work", "d.mp4", "104");
        lockVideo("Work", "e.mp4", "105");
        // A red 64×48 frame is registered at time 1000000 for a and b, with a 2000 ms duration, so
        // Trip's thumbnail comes out red.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (File video : new File[] {a, b}) {
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, frame);
        }
        MainActivity main = mainOnVideosTab().get();
        GridView grid = folderGrid(main);
        // The grid shows each folder's video count, then its name.
        assertEquals(" [2] [Trip] [1] [Home] [2] [Work]", TestSupport.texts(grid));
        // The total counts all five videos across the three folders.
        assertEquals("5", ((TextView) main.findViewById(R.id.tvVideoCount)).getText().toString());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.imageview1)).getDrawable();
        assertEquals(Color.RED, thumb.getBitmap().getPixel(1, 1));

        folderAction(main, grid, 0, R.id.tvRename);
        Dialog rename = reyDialog(main, "a");
        ((EditText) rename.findViewById(R.id.custom_et_password)).setText("Beach");
        confirm(rename);
        TestSupport.idle();
        assertEquals(" [2] [Beach] [1] [Home] [2] [Work]", TestSupport.texts(grid));
        // Renaming moves the directory, so the old Trip path is gone.
        assertFalse(new File(sd, ".GalleryLocker/Videos/Trip").exists());
        File beachA = new File(sd, ".GalleryLocker/Videos/Beach/101");
        assertTrue(beachA.isFile());
        assertEquals(Arrays.asList("101|Beach|a.mp4|~/.GalleryLocker/Videos/Beach/101|00:05|100 B|video|0"), rows("*", "fileid=?", "101"));

        // Position 1 is Home; unlocking it removes Home's cell, files and rows.
        folderAction(main, grid, 1, R.id.tvUnloclFolder);
        confirm(reyDialog(main, "a"));
        TestSupport.idle();
        assertEquals(" [2] [Beach] [2] [Work]", TestSupport.texts(grid));
        assertFalse(c.exists());
        assertTrue(new File(sd, "GalleryLocker_UnLocked_Pic/Videos/Home/c.mp4.mp4").isFile());
        assertEquals(0, rows("*", "filepath=?", "Home").size());

        // After the unlock, Work is at position 1.
        folderAction(main, grid, 1, R.id.tvDelete);
        confirm(reyDialog(main, "a"));
        TestSupport.idle();
        assertEquals(" [2] [Beach]", TestSupport.texts(grid));
        // The total drops to Beach's two videos.
        assertEquals("2", ((TextView) main.findViewById(R.id.tvVideoCount)).getText().toString());
        assertFalse(new File(sd, ".GalleryLocker/Videos/Work").exists());
        assertEquals(0, rows("*", "filepath=?", "Work").size());

        // the screen is left while a folder's unlock runs: the unlock ends all the same
        ActivityController<MainActivity> left = mainOnVideosTab();
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the unlock's work runs only after the
        // screen has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        folderAction(left.get(), folderGrid(left.get()), 0, R.id.tvUnloclFolder);
        confirm(reyDialog(left.get(), "a"));
        left.pause().stop().destroy();
        while (!background.isEmpty()) background.remove(0).run();
        TestSupport.idle();
        // The success toast still shows although its screen is gone.
        assertEquals(left.get().getString(R.string.successfully_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("*", "filepath=?", "Beach").size());
    }

    static void folderAction(MainActivity main, GridView grid, int position, int action) throws Exception {
        // Calls the long-click listener directly with the child view at that position, and id 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        // The long press shows a menu dialog, and the action is clicked by its view id.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(action).performClick();
    }
}

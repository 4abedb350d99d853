/*
 * Robolectric tests that drive the video locker's screens and helpers and check the rules the
 * hidden-video jobs keep. The rules covered are folder names on the main screen, which files the
 * scanner picks up, duration and size texts, refusals without a selection or a target folder,
 * loose files kept under their own names, and failed copies that change nothing. Each test builds
 * its state with VideoTestBase helpers, where lockVideo writes a file named by its id plus its
 * table row. It then reads the locker table back through TestSupport.rows. phonePicker is shared
 * by two tests to open the phone picker on a single DCIM video.
 */
package tools.soft.safegallerylock.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.soft.safegallerylock.TestSupport.confirm;
import static tools.soft.safegallerylock.TestSupport.rows;
import static tools.soft.safegallerylock.TestSupport.tap;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.rey.material.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import tools.soft.safegallerylock.FakeMedia;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.video.model.VideoItem;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoCaptureActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

/** The rules the hidden-video jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRulesTest extends VideoTestBase {

    @Test
    public void emptyAndExistingFolderNamesAreRefused() throws Exception {
        // One locked video makes Trip an existing folder, so the second name typed below meets the
        // duplicate check.
        lockVideo("Trip", "a.mp4", "101");
        MainActivity main = mainOnVideosTab().get();
        // Waiting for the count to read 1 makes sure the folder list has loaded before a new name
        // is checked against it.
        TestSupport.waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.tvVideoCount)).getText()));
        main.findViewById(R.id.btnAddFolder).performClick();
        // "aa" is the fragment tag the main screen shows its folder-name dialog under, as
        // reyDialog looks it up.
        Dialog dialog = reyDialog(main, "aa");
        ((EditText) dialog.findViewById(R.id.custom_et_password)).setText("  ");
        // A name of spaces only counts as empty: the toast asks for a name and the dialog stays
        // open for another try.
        confirm(dialog);
        assertEquals(main.getString(R.string.enter_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.custom_et_password)).setText("Trip ");
        // "Trip " with a trailing space is refused as existing, so the typed name is expected to
        // be compared after trimming.
        confirm(dialog);
        assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // Neither refusal opens a folder screen or adds a row; the table still holds the one
        // video.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, rows("*", "type=?", "video").size());
    }

    @Test
    public void scannerFindsVideoFilesOutsideHiddenAndAndroidFolders() throws Exception {
        // Lower and upper case extensions (.mp4, .MKV, .3gp) are each expected to count as videos.
        String a = write(new File(sd, "DCIM/Camera/a.mp4"), 1).getPath();
        String b = write(new File(sd, "DCIM/Camera/B.MKV"), 1).getPath();
        String c = write(new File(sd, "Movies/c.3gp"), 1).getPath();
        // The text file, the extensionless "video" file and files under .GalleryLocker and Android
        // are all expected to be skipped.
        write(new File(sd, "DCIM/Camera/notes.txt"), 1);
        write(new File(sd, "DCIM/video"), 1);
        write(new File(sd, ".GalleryLocker/Videos/Trip/x.mp4"), 1);
        write(new File(sd, "Android/data/y.mp4"), 1);
        VideoScanner scanner = new VideoScanner();
        assertEquals(new HashSet<>(Arrays.asList(a, b, c)), new HashSet<>(scanner.scanVideos()));
        assertEquals(new HashSet<>(Arrays.asList(sd + "/DCIM/Camera", sd + "/Movies")), new HashSet<>(scanner.getFolders()));
        // The set comparison above would hide a repeated folder, so the size check proves Camera
        // is listed once though it holds two videos.
        assertEquals(2, scanner.getFolders().size());
        // After c is deleted a second scan drops Movies, so the folder list is rebuilt on each
        // scan rather than added to.
        new File(c).delete();
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(scanner.scanVideos()));
        assertEquals(Arrays.asList(sd + "/DCIM/Camera"), scanner.getFolders());
    }

    @Test
    public void durationAndSizeTexts() {
        // Each case is path, stored duration in ms (or none), expected text: 65000 ms is 65 s,
        // "01:05"; 3661000 ms is 1 h 1 min 1 s, "1:01:01" with the hour unpadded; 999 ms gives
        // "0"; the .mkv path gives "" though a duration is stored, and a path with no metadata
        // gives "".
        String[][] cases = {{"/v/a.mp4", "65000", "01:05"}, {"/v/b.MP4", "3661000", "1:01:01"},
                {"/v/c.3gp", "999", "0"}, {"/v/d.mkv", "65000", ""}, {"/v/e.mp4", null, ""}};
        for (String[] c : cases) {
            // Metadata is registered only when a duration is given, so the null case leaves the
            // retriever nothing for that path.
            if (c[1] != null) ShadowMediaMetadataRetriever.addMetadata(c[0], MediaMetadataRetriever.METADATA_KEY_DURATION, c[1]);
            assertEquals(c[0], c[2], MediaUtils.getVideoDuration(c[0]));
        }
        // Zero gives a bare "0"; 2048 is exactly 2 KB and shows no decimals; 3000 / 1024 = 2.93
        // shows one decimal as "2.9 KB"; 5 × 1024 × 1024 shows as "5 MB".
        assertEquals("0", MediaUtils.formatFileSize(0));
        assertEquals("100 B", MediaUtils.formatFileSize(100));
        assertEquals("2 KB", MediaUtils.formatFileSize(2048));
        assertEquals("2.9 KB", MediaUtils.formatFileSize(3000));
        assertEquals("5 MB", MediaUtils.formatFileSize(5 * 1024 * 1024));
    }

    @Test
    public void actionsNeedASelectionAndAnotherFolder() throws Exception {
        lockVideo("Trip", "a.mp4", "101");
        lockVideo("Trip", "b.mp4", "102");
        VideoChildListHiddenActivity folder = folderScreen("Trip").get();
        // Edit mode turns list taps into selections and enables the action buttons checked below.
        folder.findViewById(R.id.ibtnEdit).performClick();
        // Each pair is an action button and the toast it must show while nothing is selected.
        int[][] refusals = {{R.id.unlockimages_but, R.string.select_video_to_unlock},
                {R.id.delete_but, R.string.select_video_to_delete}, {R.id.move_images_but, R.string.select_video_to_move}};
        for (int[] r : refusals) {
            folder.findViewById(r[0]).performClick();
            assertEquals(folder.getString(r[1]), ShadowToast.getTextOfLatestToast());
        }
        tap(folder.findViewById(R.id.imageList), 0);   // in edit mode a tap selects instead of playing
        assertNull(shadowOf(folder).getNextStartedActivity());
        folder.findViewById(R.id.selectAllBut).performClick();
        // Select-all takes both videos and the title counts them.
        assertEquals("2 selected", ((TextView) folder.findViewById(R.id.tvTitle)).getText().toString());
        // With Trip the only folder, a move is refused with the no-other-folder text followed by
        // the word for videos, and both rows stay in Trip.
        folder.findViewById(R.id.move_images_but).performClick();
        assertEquals(folder.getString(R.string.no_other_folder_to_move) + " " + folder.getString(R.string.videos),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("*", "filepath=?", "Trip").size());

        // The picker opens with its one video unselected, so Lock is refused and no row is added
        // to the two.
        VideoChildListActivity picker = phonePicker("a.mp4", "Trip");
        TestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.lock));
        assertEquals(picker.getString(R.string.select_video_to_lock), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("*", "type=?", "video").size());
    }

    @Test
    public void aVideoSortedAtStartIsPlayedAndDeletedFromItsOwnFile() throws Exception {
        // files left loose in .GalleryLocker keep their names in OldVideo: the stored file is not named by its id
        write(new File(sd, ".GalleryLocker/old.mp4"), 100);
        // The loose file is expected to have been sorted into Videos/OldVideo by the time the
        // folder screen is open.
        File old = new File(sd, ".GalleryLocker/Videos/OldVideo/old.mp4");
        VideoChildListHiddenActivity folder = folderScreen("OldVideo").get();
        assertTrue(old.isFile());
        tap(folder.findViewById(R.id.imageList), 0);
        // The started activity carries the viewing intent as EXTRA_INTENT; its data must be the
        // stored file itself, not a path built from an id.
        Intent view = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(old), view.getData());
        folder.findViewById(R.id.ibtnEdit).performClick();
        tap(folder.findViewById(R.id.imageList), 0);
        // Deleting the only video, once the password dialog "a" is confirmed, finishes the screen
        // and removes the file.
        folder.findViewById(R.id.delete_but).performClick();
        confirm(reyDialog(folder, "a"));
        TestSupport.waitFor(folder::isFinishing);
        assertFalse(old.exists());

        // A second loose file is sorted when the main screen opens, then the whole OldVideo folder
        // is deleted from its tile.
        write(new File(sd, ".GalleryLocker/old3.3gp"), 100);
        MainActivity main = mainOnVideosTab().get();
        assertTrue(new File(sd, ".GalleryLocker/Videos/OldVideo/old3.3gp").isFile());
        VideoJobsTest.folderAction(main, folderGrid(main), 0, R.id.tvDelete);
        confirm(reyDialog(main, "a"));
        TestSupport.idle();
        // The folder directory itself is gone and no video row is left.
        assertFalse(new File(sd, ".GalleryLocker/Videos/OldVideo").exists());
        assertEquals(0, rows("*", "type=?", "video").size());
    }

    /** The phone's DCIM folder with one video of this name, opened to lock into outputFolder. */
    VideoChildListActivity phonePicker(String name, String outputFolder) throws Exception {
        VideoItem item = new VideoItem();
        // The item's title holds the full path of the written file and its folder holds the file
        // name.
        item.setTitle(write(new File(sd, "DCIM/" + name), 1).getPath());
        item.setFolder(name);
        // The picker gets its list under "childlist", the source folder name and the locker folder
        // to lock into under "outputFolder".
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), VideoChildListActivity.class)
                .putExtra("childlist", new java.util.ArrayList<>(Arrays.asList(item)))
                .putExtra("foldername", "DCIM").putExtra("outputFolder", outputFolder);
        return Robolectric.buildActivity(VideoChildListActivity.class, pick).setup().get();
    }

    @Test
    public void aFailedCopyLeavesEachVideoWhereItWas() throws Exception {
        File a = lockVideo("Trip", "a.mp4", "101");
        File h = lockVideo("Home", "h.mp4", "201");
        // Home's directory, Beach's and Trip's unlocked one can't be made: a file stands where each belongs
        h.delete();
        h.getParentFile().delete();
        write(h.getParentFile(), 1);
        write(new File(sd, ".GalleryLocker/Videos/Beach"), 1);
        write(new File(sd, "GalleryLocker_UnLocked_Pic/Videos/Trip"), 1);
        // a.mp4's row as rows returns it; each check below compares against it to show the row
        // never changed.
        String tripRow = "101|Trip|a.mp4|~/.GalleryLocker/Videos/Trip/101|00:05|100 B|video|0";

        // a move to Home, then an unlock, from Trip's screen
        VideoChildListHiddenActivity folder = folderScreen("Trip").get();
        folder.findViewById(R.id.ibtnEdit).performClick();
        tap(folder.findViewById(R.id.imageList), 0);
        folder.findViewById(R.id.move_images_but).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        // The move dialog is drawn first so clickText can find its Home entry.
        TestSupport.draw(move.getWindow().getDecorView());
        TestSupport.clickText(move.getWindow().getDecorView(), "Home");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The move into Home failed, so a's row still names Trip.
        assertEquals(Arrays.asList(tripRow), rows("*", "fileid=?", "101"));
        folder.findViewById(R.id.selectAllBut).performClick();
        // Unlocking fails because the unlocked Trip path is a file; the screen still finishes and
        // the row is unchanged.
        folder.findViewById(R.id.unlockimages_but).performClick();
        confirm(reyDialog(folder, "a"));
        TestSupport.waitFor(folder::isFinishing);
        assertEquals(Arrays.asList(tripRow), rows("*", "fileid=?", "101"));

        // Trip renamed to Beach, and unlocked, from the main screen
        MainActivity main = mainOnVideosTab().get();
        GridView grid = folderGrid(main);
        // Renaming to Beach fails on the file standing at Beach's path, and the folder unlock that
        // follows fails like the screen's unlock.
        VideoJobsTest.folderAction(main, grid, 0, R.id.tvRename);
        Dialog rename = reyDialog(main, "a");
        ((EditText) rename.findViewById(R.id.custom_et_password)).setText("Beach");
        confirm(rename);
        TestSupport.idle();
        VideoJobsTest.folderAction(main, grid, 0, R.id.tvUnloclFolder);
        confirm(reyDialog(main, "a"));
        TestSupport.idle();
        assertEquals(Arrays.asList(tripRow), rows("*", "fileid=?", "101"));
        // After every failed job the stored file is still in place.
        assertTrue(a.isFile());

        // a lock from the phone, and a recording, into Home
        VideoChildListActivity picker = phonePicker("b.mp4", "Home");
        // The one phone video is selected and locked into Home, whose directory cannot be made.
        tap(picker.findViewById(R.id.imageList), 0);
        TestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.lock));
        confirm(reyDialog(picker, "a"));
        TestSupport.waitFor(picker::isFinishing);
        // No phone video is expected among the deletions FakeMedia records.
        assertEquals(Arrays.asList(), FakeMedia.deleted);
        Intent record = new Intent(RuntimeEnvironment.getApplication(), VideoCaptureActivity.class).putExtra("outputFolder", "Home");
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, record).setup().get();
        // Record, Stop and Save are clicked in that order on the capture screen.
        for (String button : new String[] {"Record", "Stop", "Save"})
            TestSupport.clickText(camera.getWindow().getDecorView(), button);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The capture screen stays open after a failed save.
        assertFalse(camera.isFinishing());
        // Home's only named row is still h.mp4: neither the picked b.mp4 nor the recording added
        // one.
        assertEquals(Arrays.asList("h.mp4"), rows("filename", "filepath=? and filename != ?", "Home", ""));
    }
}

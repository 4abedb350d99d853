/*
 * Drives the hidden-image features of the app through its own screens under Robolectric, with
 * ImageFixture seeding locked files and lockedfiles rows under a fresh test root before each test.
 * Each test builds or reaches an activity, taps, long-presses, swipes and confirms dialogs, then
 * waits with TestSupport.waitFor until the work shows. It then checks three things: what the
 * screen shows, which files sit under the root, and the rows read through TestSupport.rows with
 * the FILES columns. Row locations read with ~ in place of the test root, and the tests swap it
 * back to reach the file.
 */
package tools.soft.safegallerylock.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.soft.safegallerylock.TestSupport.rows;
import static tools.soft.safegallerylock.TestSupport.tap;
import static tools.soft.safegallerylock.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.soft.safegallerylock.FakeMedia;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.CameraPreviewActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageListActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageViewerActivity;

/** The hidden-image jobs, each driven as a user runs it. */
public class ImageJobsTest extends ImageFixture {
    /**
     * Start of a locked image's location as the rows read it; the folder name and the stored file
     * name follow.
     */
    private static final String LOCKED = "~/.GalleryLocker/Images/";

    /**
     * Reads a counter's current text colour, which shows which of the two tabs is highlighted.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void mainScreenCountsHiddenFilesAndSwitchesTabs() throws Exception {
        // Two images in Trips and one video row give counts of 2 and 1, while the image grid holds
        // only the one Trips tile that main(1) waits for.
        locked("Trips", "101", "a.jpg", Color.RED);
        locked("Trips", "102", "b.jpg", Color.GREEN);
        // Only the row is counted here, so a JPEG under Videos serves for the video file.
        row("Clips", "301", "v.mp4", "video", image(".GalleryLocker/Videos/Clips/301", Color.GRAY));
        Activity main = main(1);
        assertEquals("2", text(main, R.id.tvImageCount));
        assertEquals("1", text(main, R.id.tvVideoCount));
        ViewPager pager = main.findViewById(R.id.main_vp);
        // The tab strip's first child holds one view per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tpi)).getChildAt(0);
        assertEquals(" [IMAGES] [VIDEOS]", TestSupport.texts(tabs));

        // Clicking the second tab moves the pager to page 1, and the counters swap colours: white
        // for the selected tab, white_text for the other.
        tabs.getChildAt(1).performClick();
        frames(main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, color(main, R.id.tvVideoCount));
        assertEquals(main.getResources().getColor(R.color.white_text), color(main, R.id.tvImageCount));

        // A drag to the right turns back to page 0.
        swipe(pager, false);
        frames(main);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.WHITE, color(main, R.id.tvImageCount));
    }

    @Test
    public void createImageFolderOpensIt() throws Exception {
        ImageChildListHiddenActivity folder = newFolder("Trips").get();
        assertEquals("Trips", text(folder, R.id.tvTitle));
        assertTrue(new File(root, ".GalleryLocker/Images/Trips").isDirectory());
        // A new folder is stored as a row with an empty name and location.
        assertEquals(Arrays.asList("Trips||"), rows(FILES, null));

        // Spaces around the name, and the ad fails to load: the folder is made all the same, under the trimmed name.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btnAddFolder).performClick();
        typeName(" Beach ");
        // The positive action is clicked on the dialog itself, so the ad listener can be reached
        // before the folder screen is looked for.
        dialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The activity's imageAdLoader field and that ad's listener field are read by reflection,
        // so the error can be delivered to the listener the activity set.
        InterstitialAd ad = ReflectionHelpers.getField(main.get(), "imageAdLoader");
        InterstitialAdListener listener = ReflectionHelpers.getField(ad, "listener");
        ad.setAdListener(null); // the ad network reports an error instead of the stand-in's "loaded"
        listener.onError(ad, new AdError());
        ImageChildListHiddenActivity beach = TestSupport.next(main, ImageChildListHiddenActivity.class).get();
        assertEquals("Beach", text(beach, R.id.tvTitle));
        assertTrue(new File(root, ".GalleryLocker/Images/Beach").isDirectory());
        // Rows come back in insertion order, and the second folder's row holds the trimmed name.
        assertEquals(Arrays.asList("Trips||", "Beach||"), rows(FILES, null));
    }

    @Test
    public void addImagesFromPhoneLocksThem() throws Exception {
        // Six pictures: three under Camera, one visible in Pictures, one in a dot-folder and one
        // under Android/data, so the picker lists exactly two albums.
        image("DCIM/Camera/a.jpg", Color.RED);
        image("DCIM/Camera/b.jpg", Color.GREEN);
        image("DCIM/Camera/c.png", Color.BLUE);
        image("Pictures/p.jpg", Color.YELLOW);
        image("Pictures/.private/h.jpg", Color.BLACK);
        image("Android/data/x.jpg", Color.BLACK);
        ActivityController<ImageChildListHiddenActivity> folder = newFolder("Trips");
        folder.get().findViewById(R.id.add_from_phone_but).performClick();
        ImageListActivity albums = TestSupport.next(folder, ImageListActivity.class).get();
        GridView albumGrid = albums.findViewById(R.id.imageGrid);
        TestSupport.waitFor(() -> albumGrid.getChildCount() == 2);
        String shown = TestSupport.texts(albumGrid);
        assertTrue(shown, shown.contains("[3] [Camera]") && shown.contains("[1] [Pictures]"));
        // The album order is not asserted, so the tap goes to whichever position holds Camera.
        tap(albumGrid, shown.indexOf("Camera") < shown.indexOf("Pictures") ? 0 : 1);
        // The album tap only records an intent; the picker screen is built from it by hand.
        Intent chosen = shadowOf(albums).getNextStartedActivity();

        ImageChildListActivity choose = Robolectric.buildActivity(ImageChildListActivity.class, chosen).setup().get();
        GridView grid = choose.findViewById(R.id.imageGrid);
        TestSupport.idle();
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("2 selected", text(choose, R.id.tvTitle));
        // Two tile taps select two pictures, and a click on the view tagged "1" brings the count
        // to three.
        choose.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals("3 selected", text(choose, R.id.tvTitle));
        TestSupport.clickText(choose.getWindow().getDecorView(), choose.getString(R.string.lock));
        confirm();
        TestSupport.waitFor(choose::isFinishing);
        // Locking finishes the picker with 1111; handing that result to the album screen makes it
        // finish too.
        assertEquals(1111, shadowOf(choose).getResultCode());
        shadowOf(albums).receiveResult(chosen, 1111, new Intent());
        assertTrue(albums.isFinishing());

        // Restarting the folder screen reloads its grid, which now holds the three locked
        // pictures.
        folder.restart().resume();
        TestSupport.idle();
        assertEquals(3, ((GridView) folder.get().findViewById(R.id.imageGrid)).getAdapter().getCount());
        // The originals in Camera are gone, while the dot-folder and p.jpg in Pictures stay.
        assertEquals(Arrays.asList(), list("DCIM/Camera"));
        assertEquals(Arrays.asList(".private", "p.jpg"), list("Pictures"));
        // The empty argument to filename != ? leaves out the folder's own row.
        List<String> rows = rows(FILES, "filename != ?", "");
        // Where a row's location names a real file, its generated numeric id is replaced, so
        // ".../Trips/517" becomes ".../Trips/id"; a row whose file is missing stays as it is and
        // fails the comparison.
        rows.replaceAll(row -> new File(row.substring(row.indexOf('~')).replace("~", root.getPath())).isFile()
                ? row.replaceAll("/\\d+$", "/id") : row);
        rows.sort(null);
        assertEquals(Arrays.asList("Trips|a.jpg|" + LOCKED + "Trips/id", "Trips|b.jpg|" + LOCKED + "Trips/id",
                "Trips|c.png|" + LOCKED + "Trips/id"), rows);
        assertEquals(3, list(".GalleryLocker/Images/Trips").size());
        // One media-store deletion is recorded for each locked original.
        assertEquals(3, FakeMedia.deleted.size());
    }

    @Test
    public void takePhotoIntoFolder() throws Exception {
        ActivityController<ImageChildListHiddenActivity> folder = newFolder("Trips");
        folder.get().findViewById(R.id.add_from_camera_but).performClick();
        CameraPreviewActivity camera = TestSupport.next(folder, CameraPreviewActivity.class).get();
        // a second tap while the shot is taken takes no second one
        camera.findViewById(R.id.ivTakepicture).performClick();
        // The second tap comes before any waiting, while the first shot is still being taken.
        camera.findViewById(R.id.ivTakepicture).performClick();
        // Waiting for both the finish and the row means the check passes only once the photo has
        // been stored.
        TestSupport.waitFor(() -> camera.isFinishing() && rows(FILES, "filename != ?", "").size() == 1);
        assertEquals(1111, shadowOf(camera).getResultCode());
        String[] row = rows(FILES, "filename != ?", "").get(0).split("\\|");
        assertTrue(row[1], row[0].equals("Trips") && row[1].endsWith(".jpg") && row[2].startsWith(LOCKED + "Trips/"));
        byte[] photo = Files.readAllBytes(new File(row[2].replace("~", root.getPath())).toPath());
        // FF D8 is the JPEG start-of-image marker, so the stored file is the photo as JPEG.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(photo, 2));
        // No copy of the photo is left at the root under its own name.
        assertFalse(new File(root, row[1]).exists());

        folder.restart().resume();
        TestSupport.idle();
        assertEquals(1, ((GridView) folder.get().findViewById(R.id.imageGrid)).getAdapter().getCount());

        // on a phone without a back camera the screen opens and takes nothing
        ShadowCamera.clearCameraInfo();
        // With no camera info registered, the preview screen still opens, and its shutter tap adds
        // no row.
        folder.get().findViewById(R.id.add_from_camera_but).performClick();
        TestSupport.next(folder, CameraPreviewActivity.class).get().findViewById(R.id.ivTakepicture).performClick();
        TestSupport.idle();
        assertEquals(1, rows(FILES, "filename != ?", "").size());
    }

    /** The centre pixel of the picture on screen in the viewer, or 0 while it loads. */
    private static int shownPixel(ViewPager pager) {
        // The pager keeps pages beside the current one; only the page whose left edge equals the
        // pager's scroll offset is on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Drawable d = ((ImageView) page.findViewById(R.id.image)).getDrawable();
            if (page.getLeft() == pager.getScrollX() && d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        // Zero also marks a page still loading, which never clashes with the tests' opaque JPEG
        // colours.
        return 0;
    }

    @Test
    public void viewLockedImageFullScreenAndSwipe() throws Exception {
        locked("Trips", "101", "a.jpg", Color.RED);
        locked("Trips", "102", "b.jpg", Color.GREEN);
        locked("Trips", "103", "c.jpg", Color.BLUE);
        ActivityController<ImageChildListHiddenActivity> folder = openFolder("Trips");
        // Tapping the first tile records the viewer intent, and the viewer is built from it.
        tap((GridView) folder.get().findViewById(R.id.imageGrid), 0);
        Intent open = shadowOf(folder.get()).getNextStartedActivity();

        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, open).setup();
        ImageViewerActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        TestSupport.waitFor(() -> shownPixel(pager) != 0);
        // The colour bounds are loose because JPEG compression shifts the seeded colours.
        assertTrue(Color.red(shownPixel(pager)) > 200 && Color.green(shownPixel(pager)) < 60);

        // A drag to the left turns to the next picture, b.jpg, which is green.
        swipe(pager, true);
        frames(viewer);
        assertEquals(1, pager.getCurrentItem());
        TestSupport.waitFor(() -> shownPixel(pager) != 0);
        assertTrue(Color.green(shownPixel(pager)) > 200 && Color.red(shownPixel(pager)) < 60);

        // a window resize, which Android hands to the screen without restarting it, keeps the page shown
        Configuration resized = new Configuration(viewer.getResources().getConfiguration());
        // Only the app bounds change, to 400 by 700, and the same pager is then checked.
        resized.windowConfiguration.setAppBounds(0, 0, 400, 700);
        controller.configurationChange(resized);
        frames(viewer);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Color.green(shownPixel(pager)) > 200 && Color.red(shownPixel(pager)) < 60);
    }

    /** The Trips folder in edit mode with these tiles selected. */
    private ImageChildListHiddenActivity editTrips(int... tiles) throws Exception {
        // Edit mode makes tile taps select tiles; called with no tiles, it leaves nothing
        // selected.
        ImageChildListHiddenActivity folder = openFolder("Trips").get();
        folder.findViewById(R.id.ibtnEdit).performClick();
        for (int tile : tiles)
            tap((GridView) folder.findViewById(R.id.imageGrid), tile);
        return folder;
    }

    @Test
    public void moveDeleteAndUnlockSelectedImages() throws Exception {
        locked("Trips", "101", "a.jpg", Color.RED);
        locked("Trips", "102", "b.jpg", Color.GREEN);
        // The file takes the name c.jpg instead of its id, so its place in the folder's listing is
        // fixed.
        row("Trips", "103", "c.jpg", "image", image(".GalleryLocker/Images/Trips/c.jpg", Color.BLUE)); // named as the start sorts it
        locked("Work", "201", "w.jpg", Color.BLACK);

        ImageChildListHiddenActivity folder = editTrips(1);
        folder.findViewById(R.id.move_images_but).performClick();
        ListView targets = dialog().findViewById(R.id.lvAddFolder);
        // The move targets list every folder but the current one, so only Work appears.
        assertEquals(" [Work]", TestSupport.texts(targets));
        targets.getChildAt(0).findViewById(R.id.row_spn_tv).performClick();
        TestSupport.waitFor(() -> ((GridView) folder.findViewById(R.id.imageGrid)).getAdapter().getCount() == 2);
        // Moving changes the row's folder and location and moves the file into Work; the id stays
        // the same.
        assertEquals(Arrays.asList("Trips|a.jpg|" + LOCKED + "Trips/101", "Work|b.jpg|" + LOCKED + "Work/102",
                "Trips|c.jpg|" + LOCKED + "Trips/c.jpg", "Work|w.jpg|" + LOCKED + "Work/201"), rows(FILES, null));
        assertEquals(Arrays.asList("102", "201"), list(".GalleryLocker/Images/Work"));
        // the moved image leaves the selection: unlocking a on the same screen leaves b's row
        assertEquals("0 selected", text(folder, R.id.tvTitle));
        tap((GridView) folder.findViewById(R.id.imageGrid), 0);
        folder.findViewById(R.id.unlockimages_but).performClick();
        confirm();
        TestSupport.waitFor(folder::isFinishing);
        assertEquals(Arrays.asList("c.jpg"), list(".GalleryLocker/Images/Trips"));
        // Unlocked pictures go to a per-folder directory, with the row's name followed by a
        // further .jpg.
        assertEquals(Arrays.asList("a.jpg.jpg"), list("GalleryLocker_UnLocked_Pic/Images/Trips"));
        assertEquals(Arrays.asList("Work|b.jpg|" + LOCKED + "Work/102", "Trips|c.jpg|" + LOCKED + "Trips/c.jpg",
                "Work|w.jpg|" + LOCKED + "Work/201"), rows(FILES, null));

        // the screen pauses (the display turns off) while a move runs: it closes and the move ends
        ActivityController<ImageChildListHiddenActivity> work = openFolder("Work");
        work.get().findViewById(R.id.ibtnEdit).performClick();
        tap((GridView) work.get().findViewById(R.id.imageGrid), 1);
        work.get().findViewById(R.id.move_images_but).performClick();
        ((ListView) dialog().findViewById(R.id.lvAddFolder)).getChildAt(0).findViewById(R.id.row_spn_tv).performClick();
        // The pause comes right after the target is chosen, while the move is under way.
        work.pause();
        TestSupport.waitFor(() -> ((GridView) work.get().findViewById(R.id.imageGrid)).getAdapter().getCount() == 1);
        // Pausing during the move finishes the screen with result code 1234, yet the move is
        // stored in full.
        assertEquals(1234, shadowOf(work.get()).getResultCode());
        assertEquals(Arrays.asList("Work|b.jpg|" + LOCKED + "Work/102", "Trips|c.jpg|" + LOCKED + "Trips/c.jpg",
                "Trips|w.jpg|" + LOCKED + "Trips/201"), rows(FILES, null));

        ImageChildListHiddenActivity last = editTrips();
        // Select-all in Trips takes c.jpg and w.jpg, so deleting empties the folder and leaves
        // only b's row.
        last.findViewById(R.id.selectAllBut).performClick();
        last.findViewById(R.id.delete_but).performClick();
        confirm();
        TestSupport.waitFor(last::isFinishing);
        assertEquals(1111, shadowOf(last).getResultCode());
        assertEquals(Arrays.asList(), list(".GalleryLocker/Images/Trips"));
        assertEquals(Arrays.asList("Work|b.jpg|" + LOCKED + "Work/102"), rows(FILES, null));
    }

    @Test
    public void renameUnlockAndDeleteFolderByLongPress() throws Exception {
        locked("Trips", "101", "a.jpg", Color.RED);
        locked("Trips", "102", "b.jpg", Color.GREEN);
        locked("Work", "201", "w.jpg", Color.BLACK);
        row("Old", "301", "o.jpg", "image", image(".GalleryLocker/Images/Old/o.jpg", Color.GRAY)); // named as the start sorts it
        // Three folders give three tiles, each showing its count and then its name.
        Activity main = main(3);
        GridView grid = main.findViewById(R.id.imageGrid);
        assertEquals(" [2] [Trips] [1] [Work] [1] [Old]", TestSupport.texts(grid));
        List<String> before = rows(FILES, null);

        // onto another folder's name nothing moves
        longPress(grid, 0);
        dialog().findViewById(R.id.tvRename).performClick();
        typeName("Work");
        confirm();
        // Renaming onto an existing folder's name leaves both the rows and the directory
        // untouched.
        assertEquals(before, rows(FILES, null));
        assertEquals(Arrays.asList("101", "102"), list(".GalleryLocker/Images/Trips"));

        longPress(grid, 0);
        dialog().findViewById(R.id.tvRename).performClick();
        typeName("Holiday");
        confirm();
        TestSupport.waitFor(() -> TestSupport.texts(grid).equals(" [2] [Holiday] [1] [Work] [1] [Old]"));
        // Renaming changes the directory and every row of the folder, with their locations.
        assertEquals(Arrays.asList("Holiday", "Old", "Work"), list(".GalleryLocker/Images"));
        assertEquals(Arrays.asList("101", "102"), list(".GalleryLocker/Images/Holiday"));
        assertEquals("Holiday|a.jpg|" + LOCKED + "Holiday/101", rows(FILES, null).get(0));

        longPress(grid, 1);
        dialog().findViewById(R.id.tvUnloclFolder).performClick();
        confirm();
        TestSupport.waitFor(() -> TestSupport.texts(grid).equals(" [2] [Holiday] [1] [Old]"));
        // Unlocking a whole folder moves its files out and removes its rows; the emptied directory
        // is kept.
        assertEquals(Arrays.asList("w.jpg.jpg"), list("GalleryLocker_UnLocked_Pic/Images/Work"));
        assertEquals(Arrays.asList(), list(".GalleryLocker/Images/Work"));

        longPress(grid, 0);
        dialog().findViewById(R.id.tvDelete).performClick();
        confirm();
        // Deleting a folder removes its rows and its directory, so the image count falls to the
        // one picture left in Old.
        TestSupport.waitFor(() -> "1".equals(text(main, R.id.tvImageCount)));
        assertEquals(Arrays.asList("Old|o.jpg|" + LOCKED + "Old/o.jpg"), rows(FILES, null));
        assertEquals(Arrays.asList("Old", "Work"), list(".GalleryLocker/Images"));

        // the last folder goes with its file, and the grid empties; its background work ends after a frame, as on a phone
        List<Runnable> background = new ArrayList<>();
        // From here, AsyncTask work is queued instead of run, so the test chooses when each part
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        longPress(grid, 0);
        dialog().findViewById(R.id.tvDelete).performClick();
        confirm();
        // The delete queues one task, and by the time a frame has been drawn a second is waiting;
        // remove(0) throws, failing the test, if that task is missing.
        background.remove(0).run();
        frames(main);
        background.remove(0).run();
        frames(main);
        // The last folder's tile and row go, and the grid shows nothing.
        assertEquals("", TestSupport.texts(grid));
        assertEquals(Arrays.asList(), rows(FILES, null));
        assertEquals(Arrays.asList("Work"), list(".GalleryLocker/Images"));

        // the main screen is left while a folder's unlock runs: the unlock ends all the same
        locked("Trips", "401", "x.jpg", Color.RED);
        // Tasks run at once again while the new main screen loads, so its grid fills before
        // queuing resumes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        GridView tiles = left.get().findViewById(R.id.imageGrid);
        TestSupport.waitFor(() -> tiles.getChildCount() == 1);
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        longPress(tiles, 0);
        dialog().findViewById(R.id.tvUnloclFolder).performClick();
        confirm();
        // The screen is destroyed before the unlock's queued work runs.
        left.pause().stop().destroy();
        while (!background.isEmpty()) background.remove(0).run();
        TestSupport.idle();
        // The success toast appears even though its screen is gone, and no rows remain.
        assertEquals(main.getString(R.string.successfully_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), rows(FILES, null));
    }

    @Test
    public void looseFilesAreSortedIntoOldFoldersAtStart() throws Exception {
        // Writing old.jpg creates .GalleryLocker, which the video file below needs.
        image(".GalleryLocker/old.jpg", Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(new File(root, ".GalleryLocker/clip.mp4"))) {
            out.write(new byte[64]);
        }
        Activity main = main(1);
        // At start, a loose image is moved into OldImages and a loose video into OldVideo under
        // Videos, each with a row.
        assertEquals(Arrays.asList("OldImages|old.jpg|" + LOCKED + "OldImages/old.jpg",
                "OldVideo|clip.mp4|~/.GalleryLocker/Videos/OldVideo/clip.mp4"), rows(FILES, null));
        // After the start-up sort, the root holds only .nomedia and the two type directories.
        assertEquals(Arrays.asList(".nomedia", "Images", "Videos"), list(".GalleryLocker"));
        assertTrue(new File(root, ".GalleryLocker/Videos/OldVideo/clip.mp4").isFile());
        assertEquals("1", text(main, R.id.tvImageCount));
        assertEquals(" [1] [OldImages]", TestSupport.texts(main.findViewById(R.id.imageGrid)));
    }
}

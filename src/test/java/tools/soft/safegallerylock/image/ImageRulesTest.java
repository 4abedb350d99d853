/*
 * Drives the image screens under Robolectric to check what they refuse, and runs PathUtils' scan
 * and storage-root lookup directly. The refusals covered are blank or taken folder names, actions
 * with nothing selected or no other folder, and lock, unlock or move jobs whose target directory
 * can't be made because an image file already sits at that path. Each test seeds files and locker
 * rows through the ImageFixture helpers, works the screens, then reads back the FILES rows and the
 * directory listing to show nothing moved. The root test swaps PathUtils' static fields for a
 * second card and restores them in a finally block, so later tests see the usual roots.
 */
package tools.soft.safegallerylock.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tools.soft.safegallerylock.TestSupport.rows;
import static tools.soft.safegallerylock.TestSupport.tap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.soft.safegallerylock.FakeMedia;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;

/** The rules the image jobs rest on: names and selections the screens refuse, the scan and the storage roots. */
public class ImageRulesTest extends ImageFixture {

    /**
     * Opens the add-folder dialog, types the name and confirms, then checks that the latest toast
     * is the given string; the refusal tests use it only for names that must be turned down.
     */
    private static void nameFolder(Activity main, String name, int toast) {
        main.findViewById(R.id.btnAddFolder).performClick();
        typeName(name);
        confirm();
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrExistingFolderNamesAreRefused() throws Exception {
        // Seeds one locked image, a.jpg, in folder Trips under id 101, so that Trips counts as an
        // existing name.
        locked("Trips", "101", "a.jpg", Color.RED);
        Activity main = main(1);
        // Spaces alone count as no name and draw enter_folder_name.
        nameFolder(main, "   ", R.string.enter_folder_name);
        // A refused name leaves the dialog open, so it is cancelled before the next attempt opens
        // a fresh one.
        dialog().findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        // The name with padding spaces still matches Trips, so surrounding spaces are ignored when
        // names are compared.
        nameFolder(main, " Trips ", R.string.folder_already_exists);
        TestSupport.settle();
        assertEquals(Arrays.asList("Trips|a.jpg|~/.GalleryLocker/Images/Trips/101"), rows(FILES, null));

        // Renaming a folder on the main screen to its own name is refused the same way.
        ShadowToast.reset();
        GridView folders = main.findViewById(R.id.imageGrid);
        // A long press on the first folder tile opens the menu dialog holding Rename and Unlock
        // Folder.
        longPress(folders, 0);
        dialog().findViewById(R.id.tvRename).performClick();
        typeName("Trips");
        confirm();
        assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        // The locker directory still holds only Trips, so the refused rename touched no files.
        assertEquals(Arrays.asList("Trips"), list(".GalleryLocker/Images"));
        assertEquals(Arrays.asList("Trips|a.jpg|~/.GalleryLocker/Images/Trips/101"), rows(FILES, null));
    }

    @Test
    public void actionsWithoutSelectionOrTargetAreRefused() throws Exception {
        ArrayList<ImageItem> phone = new ArrayList<>();
        ImageItem item = new ImageItem();
        item.setName(image("DCIM/a.jpg", Color.RED).getPath());
        phone.add(item);
        // The chooser gets the phone images as a list extra, plus the source and target folder
        // names under the keys it reads.
        Intent choose = new Intent(app, ImageChildListActivity.class).putExtra("childlist", phone)
                .putExtra("foldername", "DCIM").putExtra("outputFolder", "Trips");
        ImageChildListActivity chooser = Robolectric.buildActivity(ImageChildListActivity.class, choose).setup().get();
        // Lock is pressed before any tile is selected.
        TestSupport.clickText(chooser.getWindow().getDecorView(), chooser.getString(R.string.lock));
        assertEquals(chooser.getString(R.string.select_img_to_lock), ShadowToast.getTextOfLatestToast());
        // a lock into a folder whose directory can't be made leaves the image in the phone's gallery
        File blocker = image(".GalleryLocker/Images/Trips", Color.GRAY);
        tap((GridView) chooser.findViewById(R.id.imageGrid), 0);
        TestSupport.clickText(chooser.getWindow().getDecorView(), chooser.getString(R.string.lock));
        confirm();
        // The chooser still finishes once the lock fails, so the test waits for that before it
        // checks anything.
        TestSupport.waitFor(chooser::isFinishing);
        // No media entry was deleted, so the image stays in the phone's gallery.
        assertEquals(Arrays.asList(), FakeMedia.deleted);
        // The blocker is removed so that locked() below can create the real Trips folder.
        blocker.delete();

        locked("Trips", "101", "a.jpg", Color.RED);
        ImageChildListHiddenActivity folder = openFolder("Trips").get();
        folder.findViewById(R.id.ibtnEdit).performClick();
        int[] buttons = {R.id.unlockimages_but, R.id.delete_but, R.id.move_images_but};
        int[] toasts = {R.string.select_img_to_unlock, R.string.select_images_to_delete, R.string.select_images_to_move};
        // The two arrays run in parallel by index: each action pressed with nothing selected shows
        // its own toast.
        for (int i = 0; i < buttons.length; i++) {
            folder.findViewById(buttons[i]).performClick();
            assertEquals(folder.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // With one image selected, a move is refused because Trips is the only folder.
        tap((GridView) folder.findViewById(R.id.imageGrid), 0);
        folder.findViewById(R.id.move_images_but).performClick();
        assertEquals(folder.getString(R.string.no_other_folder_to_move), ShadowToast.getTextOfLatestToast());
        // an unlock, of the image or of its folder, into a folder that can't be made keeps the image locked
        image("GalleryLocker_UnLocked_Pic/Images/Trips", Color.GRAY);
        folder.findViewById(R.id.unlockimages_but).performClick();
        confirm();
        TestSupport.waitFor(folder::isFinishing);
        // The same unlock is then tried for the whole folder from the main screen's long-press
        // menu.
        longPress((GridView) main(1).findViewById(R.id.imageGrid), 0);
        dialog().findViewById(R.id.tvUnloclFolder).performClick();
        confirm();
        assertEquals(Arrays.asList("Trips|a.jpg|~/.GalleryLocker/Images/Trips/101"), rows(FILES, null));
        // The phone copy created for the chooser and the locked copy both survive the failed
        // unlocks.
        assertTrue(new File(root, "DCIM/a.jpg").exists() && new File(root, ".GalleryLocker/Images/Trips/101").exists());
        // so does a move into a folder that can't be made
        File w = locked("Work", "201", "w.jpg", Color.BLACK);
        w.delete();
        w.getParentFile().delete();
        image(".GalleryLocker/Images/Work", Color.GRAY);
        ImageChildListHiddenActivity again = openFolder("Trips").get();
        again.findViewById(R.id.ibtnEdit).performClick();
        tap((GridView) again.findViewById(R.id.imageGrid), 0);
        again.findViewById(R.id.move_images_but).performClick();
        ((ListView) dialog().findViewById(R.id.lvAddFolder)).getChildAt(0).findViewById(R.id.row_spn_tv).performClick();
        // The move ends by closing the dialog, and the rows are read only after that.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Trips|a.jpg|~/.GalleryLocker/Images/Trips/101"), rows(FILES, "filename=?", "a.jpg"));
    }

    @Test
    public void scanFindsImageFoldersAndRootsArePicked() throws Exception {
        // The seeded tree mixes extensions, letter cases, hidden folders, Android/data and a text
        // file, to mark out which files the scan keeps.
        for (String path : "DCIM/a.jpg DCIM/b.JPG DCIM/Sub/c.jpeg Pictures/d.PNG Pictures/e.JPEG Pictures/f.Jpg Pictures/g.gif notes.txt .hidden/h.jpg Android/data/i.jpg DCIM/.thumbs/j.png".split(" "))
            image(path, Color.GRAY);
        PathUtils scanner = new PathUtils();
        assertEquals(new HashSet<>(Arrays.asList("DCIM/a.jpg", "DCIM/b.JPG", "DCIM/Sub/c.jpeg", "Pictures/d.PNG", "Pictures/e.JPEG")),
                relative(scanner.findImages()));
        // A folder is listed when it directly holds a found image, so DCIM/Sub stands apart from
        // DCIM.
        assertEquals(new HashSet<>(Arrays.asList("DCIM", "DCIM/Sub", "Pictures")), relative(scanner.getImageFolders()));
        // A second scan still yields 5, not 10, so results do not pile up across calls.
        assertEquals(5, scanner.findImages().size());

        // One root answers for any path; with a second card the path, or the card's locker folder, picks it.
        assertEquals(root.getPath(), PathUtils.findRootContaining("/elsewhere/x.jpg"));
        assertEquals(root.getPath(), PathUtils.findRootWithLocker("Images"));
        File card = new File(root.getParentFile(), "card");
        // The colon-separated value adds the card and /mnt/other, and clearing storageRoots makes
        // the next call rebuild the list from it.
        ReflectionHelpers.setStaticField(PathUtils.class, "secondaryStorageEnv", card.getPath() + ":/mnt/other");
        ReflectionHelpers.setStaticField(PathUtils.class, "storageRoots", null);
        try {
            // The roots come out as the main root then the card, with /mnt/other absent from the
            // list.
            assertEquals(Arrays.asList(root.getPath(), card.getPath()), Arrays.asList(PathUtils.getStorageRoots()));
            assertEquals(card.getPath(), PathUtils.findRootContaining(card.getPath() + "/DCIM/x.jpg"));
            // A path under neither root falls back to the main root.
            assertEquals(root.getPath(), PathUtils.findRootContaining("/elsewhere/x.jpg"));
            // With two roots and no Images locker on either, no root is picked.
            assertEquals("", PathUtils.findRootWithLocker("Images"));
            new File(card, ".GalleryLocker/Images").mkdirs();
            // Once the card holds .GalleryLocker/Images, the card is picked.
            assertEquals(card.getPath(), PathUtils.findRootWithLocker("Images"));
        } finally {
            // The environment value and a cleared cache bring back the usual roots for the tests
            // that follow.
            ReflectionHelpers.setStaticField(PathUtils.class, "secondaryStorageEnv", System.getenv("SECONDARY_STORAGE"));
            ReflectionHelpers.setStaticField(PathUtils.class, "storageRoots", null);
        }
    }

    /**
     * Strips the root path and its separator so paths compare as relative strings, for example
     * root /r and /r/DCIM/a.jpg give DCIM/a.jpg; a set makes the scan order irrelevant.
     */
    private Set<String> relative(List<String> paths) {
        Set<String> out = new HashSet<>();
        for (String path : paths)
            out.add(path.substring(root.getPath().length() + 1));
        return out;
    }
}

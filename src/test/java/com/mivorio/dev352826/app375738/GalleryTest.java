/*
 * Runs every test once per gallery through ParameterizedRobolectricTestRunner. The tests check the
 * launcher entry and action bar, the pager's fitted photos and titles, caption state across
 * re-creation, the options and long-press menus, sharing through FileAssetProvider URIs, and both
 * wallpaper paths. One path copies the photo to a public pictures folder and offers a set-as
 * chooser; the other, when nothing can take the chooser, gives the photo to the WallpaperManager
 * and shows a toast. RecordingWallpaperManager, reset before each test, replaces the platform
 * manager, and the helpers at the end drive long presses and context menus with touch events.
 */
package com.mivorio.dev352826.app375738;

import static com.mivorio.dev352826.app375738.Galleries.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each gallery's jobs, run on all six galleries as the launcher starts them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = GalleryTest.RecordingWallpaperManager.class)
public class GalleryTest {
    /**
     * {1} labels each run with its second parameter, the display name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> galleries() {
        // Must line up by index with Galleries.ALL; each name is compared with the activity's
        // label and its action bar title.
        String[] names = {"Aston Martin", "Ferrari", "Bugatti", "Lamborghini", "Koenigsegg", "Mclaren"};
        List<Object[]> result = new ArrayList<Object[]>();
        for (int i = 0; i < names.length; i++) {
            // Each row becomes the constructor's arguments, in order.
            result.add(new Object[] {ALL.get(i), names[i]});
        }
        return result;
    }

    private final Class<? extends Activity> gallery;
    private final String name;

    public GalleryTest(Class<? extends Activity> gallery, String name) {
        this.gallery = gallery;
        this.name = name;
    }

    @Test
    public void launcherEntryOpensTheGalleryWithItsNameUpAndTheClassicBar() throws Exception {
        SherlockFragmentActivity activity = start(gallery);
        PackageManager pm = activity.getPackageManager();
        // The label is read through the package manager, so it comes from the manifest entry.
        assertEquals(name, pm.getActivityInfo(new ComponentName(activity, gallery), 0).loadLabel(pm).toString());
        // The launcher intent must resolve to this gallery class itself.
        assertEquals(gallery.getName(), pm.resolveActivity(launcherIntent(gallery), 0).activityInfo.name);

        ActionBar bar = activity.getSupportActionBar();
        assertEquals(name, bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The bar's container has the framework's id, found by name in the "android" package.
        View container = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        // Reads the container's mBackground field by reflection and compares its colour with the
        // classic theme colour.
        assertEquals(activity.getResources().getColor(R.color.actionbar_classic),
                ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor());
        // The photoAdHolder layout must have no children.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.photoAdHolder)).getChildCount());
    }

    @Test
    public void pagerShowsEachPhotoFittedAndTurnsToTheNext() throws Exception {
        Activity activity = start(gallery);
        // One page for each entry in the gallery's photo file array.
        assertEquals(photoFiles(activity).length, pager(activity).getAdapter().getCount());
        assertShowsPhoto(activity, 0);

        // false jumps without a smooth scroll, so idle(0) is enough to settle on the new page.
        pager(activity).setCurrentItem(1, false);
        idle(0);
        assertShowsPhoto(activity, 1);
    }

    private static void assertShowsPhoto(Activity activity, int position) throws IOException {
        ImageViewTouch photo = shownPhoto(activity);
        InputStream in = activity.getAssets().open(assetPath(activity, position));
        // Compares only the top-left pixel of the decoded asset and the shown bitmap, which is
        // enough to tell the gallery's photos apart.
        assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), bitmapOf(photo).getPixel(0, 0));
        in.close();
        // Maps the bitmap's bounds through the matrix the view draws with, as ImageViewTouchBase
        // does.
        RectF drawn = new RectF(0, 0, bitmapOf(photo).getWidth(), bitmapOf(photo).getHeight());
        photo.getImageMatrix().mapRect(drawn);
        // The landscape photo fills the page's width and is centred on its height.
        assertEquals(0F, drawn.left, 0.01F);
        assertEquals(photo.getWidth(), drawn.right, 0.01F);
        // top must equal height minus bottom, an equal gap above and below: in an 800-pixel view,
        // a photo 240 tall is drawn from 280 to 520, and 800 - 520 = 280.
        assertEquals(photo.getHeight() - drawn.bottom, drawn.top, 0.01F);
        // The titles come from a string array named after the gallery class, like the photo file
        // array.
        String[] titles = activity.getResources().getStringArray(activity.getResources().getIdentifier(
                activity.getClass().getSimpleName() + "_photo_titles", "array", activity.getPackageName()));
        assertEquals(titles[position], ((TextView) shownPage(activity).findViewById(R.id.photo_title)).getText());
    }

    @Test
    public void captionsAreHiddenOnAFreshStartAndFollowTheSavedStateOnReCreation() {
        // Built directly, not through start, to keep the controller for recreate.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery, launcherIntent(gallery)).setup();
        idle(0);
        assertEquals(View.GONE, shownPage(controller.get()).findViewById(R.id.caption_panel).getVisibility());
        // recreate saves and restores the activity's state, so the hidden state must survive it.
        controller.recreate();
        idle(0);
        assertEquals(View.GONE, shownPage(controller.get()).findViewById(R.id.caption_panel).getVisibility());

        // A saved-state bundle with CaptionState true must bring the pages up with the panel
        // shown.
        Bundle saved = new Bundle();
        saved.putBoolean("CaptionState", true);
        Activity recreated = Robolectric.buildActivity(gallery, launcherIntent(gallery)).setup(saved).get();
        idle(0);
        assertEquals(View.VISIBLE, shownPage(recreated).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void optionsMenuOffersShareWallpaperAndAboutButNoCaptions() {
        Menu menu = optionsMenu(start(gallery));
        // The share item must carry an action provider, the part that is fed the shown photo's
        // intent.
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.about));
        // There is no captions item, even though the pages have caption panels.
        assertNull(menu.findItem(R.id.captions));
    }

    @Test
    public void aboutOpensTheAboutBoxAndUpClosesTheGallery() {
        Activity activity = start(gallery);
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle());
        assertEquals(activity.getString(R.string.about_text), shadowOf(about).getMessage());

        // android.R.id.home is the Up item, which ActionBarUtils.handleMenuItem answers by
        // finishing the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceThatBlocksWallpapersIsOfferedNoWallpaperItems() {
        // Both values are set before start, so DeviceCheck.blocksWallpaper matches when the menus
        // are built.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire");
        Activity activity = start(gallery);
        assertNull(optionsMenu(activity).findItem(R.id.set_as_wallpaper));
        // The long-press menu must then hold only the share entry.
        assertEquals(Arrays.asList(activity.getString(R.string.photo_context_menu_share)),
                contextMenuTitles(longPress(activity)));
    }

    @Test
    public void shareFromTheMenuAndTheLongPressMenuSendsTheShownPhoto() throws Exception {
        Activity activity = start(gallery);
        // Page 1, not page 0, so a share that ignored the shown page would fail.
        pager(activity).setCurrentItem(1, false);
        idle(0);

        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharesPhoto(activity, shadowOf(activity).getNextStartedActivity(), 1);

        AlertDialog menu = longPress(activity);
        // Wallpaper comes first and share second, so index 1 below is share.
        assertEquals(Arrays.asList(activity.getString(R.string.photo_context_menu_wallpaper),
                activity.getString(R.string.photo_context_menu_share)), contextMenuTitles(menu));
        clickContextItem(menu, 1);
        assertSharesPhoto(activity, shadowOf(activity).getNextStartedActivity(), 1);
    }

    private static void assertSharesPhoto(Activity activity, Intent chooser, int position) throws IOException {
        // The chooser must wrap a SEND of a JPEG, titled with the share_using string.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider authority followed by the asset path, the form that
        // FileAssetProvider.openAssetFile takes apart.
        assertEquals("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/"
                + assetPath(activity, position), stream.toString());
        // Reading the URI back through the content resolver must give the asset's exact bytes.
        assertArrayEquals(readAll(activity.getAssets().open(assetPath(activity, position))),
                readAll(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareItemIsFedTheShownPageAndFedAgainWhenThePageChanges() throws Exception {
        Activity activity = start(gallery);
        // Called for its side effect: building the menu creates the share item and feeds the first
        // intent to ActionBarSherlock's share history model.
        optionsMenu(activity);
        assertEquals(Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/"
                + assetPath(activity, 0)), sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        // No idle after this: the intent for the new page must already be fed when setCurrentItem
        // returns.
        pager(activity).setCurrentItem(1, false);
        assertEquals(Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/"
                + assetPath(activity, 1)), sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The intent that ActionBarSherlock's share item offers, kept in its share history model. */
    private static Intent sharedIntent(Activity activity) throws Exception {
        // Looks the model up by reflection, keyed by the context and the "share_history.xml" name;
        // Galleries.start clears the registry these models live in, so each test gets a fresh one.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"),
                "get", ReflectionHelpers.ClassParameter.from(android.content.Context.class, activity),
                ReflectionHelpers.ClassParameter.from(String.class, "share_history.xml"));
        return ReflectionHelpers.callInstanceMethod(model, "getIntent");
    }

    @Test
    public void setAsWallpaperTwiceCopiesThePhotoTwiceAndOffersTheSetAsChooser() throws Exception {
        Activity activity = start(gallery);
        // The copies go to a fixed subfolder of the public pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Super car Walpapers");
        byte[] photo = readAll(activity.getAssets().open(assetPath(activity, 0)));
        // The second run must not overwrite the first copy; it writes wallpaper1.jpg beside
        // wallpaper.jpg.
        String[] names = {"wallpaper.jpg", "wallpaper1.jpg"};
        for (String copy : names) {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            assertArrayEquals(photo, Files.readAllBytes(new File(folder, copy).toPath()));
            // The last broadcast must be a media scan of the file just written.
            List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(new File(folder, copy).getPath(), scan.getData().getPath());
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            // The attach-data intent must point at a MediaStore images content URI, not at the
            // file path.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        }
        // Two files in all: one per run, and nothing else written to the folder.
        assertEquals(2, folder.list().length);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperManagerGetsThePhotoAndOneToastShows() throws Exception {
        Activity activity = start(gallery);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // set-as chooser cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Index 0 is the long-press menu's wallpaper entry.
        clickContextItem(longPress(activity), 0);
        // The manager must receive the asset's exact bytes through setStream.
        assertArrayEquals(readAll(activity.getAssets().open(assetPath(activity, 0))), RecordingWallpaperManager.received);

        // Two change broadcasts must still give only one toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperManagerRefusingThePhotoShowsTheFailureToast() {
        // Set before start, so the first setStream call throws.
        RecordingWallpaperManager.refuse = true;
        Activity activity = start(gallery);
        shadowOf(activity.getApplication()).checkActivities(true);
        // With the chooser blocked again, the menu item must reach the manager, which refuses the
        // photo; the change broadcast must then bring the failure toast.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperChangedElsewhereShowsNoToast() {
        Activity activity = start(gallery);
        // A wallpaper change that no gallery action asked for must show no toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(0);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The device's wallpaper manager: keeps the photo it receives, or refuses it. (Robolectric
     * 4.18.1's own shadow of it does not load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * The bytes of the last accepted stream; null until a setStream call succeeds.
         */
        static byte[] received;
        /**
         * When true, setStream throws instead of recording the bytes.
         */
        static boolean refuse;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCrop, boolean allowBackup) throws IOException {
            if (refuse) {
                throw new IOException("refused");
            }
            received = data.readAllBytes();
            return 1;
        }
    }

    @Before
    public void resetWallpaperManager() {
        RecordingWallpaperManager.received = null;
        RecordingWallpaperManager.refuse = false;
    }

    static AlertDialog longPress(Activity activity) {
        View photo = shownPhoto(activity);
        // One down time shared by both events makes them a single gesture.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves fake time past the long-press timeout, with 50 ms to spare, so the pending
        // long-press check fires and opens the context menu.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The UP at the same point ends the gesture begun by the DOWN.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        idle(0);
        // The context menu is read back as the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> contextMenuTitles(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item's toString gives the entry's title.
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    static void clickContextItem(AlertDialog menu, int index) {
        ListView list = menu.getListView();
        // Runs the list's click handling as a tap would; the row view comes straight from the
        // adapter, and its index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            // The stream is closed even when reading fails.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}

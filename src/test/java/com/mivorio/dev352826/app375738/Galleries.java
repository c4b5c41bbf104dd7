/*
 * Test helpers for GalleryTest. start builds a gallery from the launcher intent and drains the
 * main looper, and the other helpers find the pager, the page whose left edge sits at the pager's
 * scroll position, its photo and bitmap, the options menu, and the asset path of each photo. Asset
 * paths come from the gallery class's simple name and a string-array resource named after it, so
 * renaming the class breaks both lookups at once.
 */
package com.mivorio.dev352826.app375738;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the galleries as the launcher does and reads what they show.
 */
final class Galleries {
    /**
     * GalleryTest pairs these by index with its display names, so the order matters.
     */
    static final List<Class<? extends Activity>> ALL = Arrays.asList(Gallery42811.class, Gallery42813.class,
            Gallery42814.class, Gallery42815.class, Gallery42817.class, Gallery42818.class);

    private Galleries() {
    }

    /**
     * MAIN and LAUNCHER with an explicit class name, as the launcher sends; GalleryTest also
     * resolves this intent to check the manifest entry.
     */
    static Intent launcherIntent(Class<?> gallery) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mivorio.dev352826.app375738", gallery.getName());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Class<? extends Activity> gallery) {
        // ABS keeps its share models in a static registry that outlives each test's application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(Galleries.class.getClassLoader(),
                        "com.actionbarsherlock.widget.ActivityChooserModel"), "sDataModelRegistry")).clear();
        // setup() takes the activity through create, start, resume and visible, and idle(0) then
        // runs work posted along the way, such as building the pager's pages.
        T activity = (T) Robolectric.buildActivity(gallery, launcherIntent(gallery)).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        // Runs the main looper's tasks that fall due within millis of fake time, moving the clock
        // forward; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The page that the pager shows. */
    static View shownPage(Activity activity) {
        PhotoViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset: with
            // 480-pixel pages and no margin, item 1 has scrollX 480 and picks the child at left
            // 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test rather than returning null when no child lines up, as during a scroll.
        throw new AssertionError("no page shown");
    }

    static ImageViewTouch shownPhoto(Activity activity) {
        return (ImageViewTouch) shownPage(activity).findViewById(R.id.photo);
    }

    static Bitmap bitmapOf(ImageViewTouch photo) {
        // setBitmap goes through setImageBitmap, which wraps the bitmap in a BitmapDrawable, so
        // the cast holds.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** The options menu as the window builds it for the action bar. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        // Builds a fresh menu on each call, so it reflects the state at that moment; running the
        // activity's menu creation is also what sets up the share item that GalleryTest reads.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static String[] photoFiles(Activity activity) {
        // Finds the array by name at run time: the class's simple name plus "_photo_files".
        // getIdentifier gives 0 for a missing name, and getStringArray then throws.
        return activity.getResources().getStringArray(activity.getResources().getIdentifier(
                activity.getClass().getSimpleName() + "_photo_files", "array", activity.getPackageName()));
    }

    static String assetPath(Activity activity, int position) {
        String name = activity.getClass().getSimpleName();
        return name + "/gallery_375738_352826_" + name.substring(7) + "/" + photoFiles(activity)[position];
    }
}

/*
 * Shows the bundled asset photos listed in the photo_files string array in a swipeable pager, one
 * fragment per entry, and lets the user share the current photo or set it as wallpaper. The pager
 * adapter builds each page from three parallel arrays: files, titles and captions. It keeps weak
 * references to live fragments so the activity can push the caption-visibility flag into them on
 * scroll, page selection and menu toggle. Sharing sends a content URI for the asset. Setting a
 * wallpaper copies the asset to external storage, registers it with the media store and offers it
 * through an attach-data chooser, or writes the asset straight to the wallpaper manager. The
 * wallpaperPending flag ties that request to the broadcast receiver that confirms it.
 */
package com.mivorio.dev352826.app375738;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery42818 extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentIndex = -1;
    /**
     * Static, so a single instance serves every instance of this activity.
     */
    private static ThemeManager themeHelper = new ThemeManager();
    /**
     * Only when this is true does onCreate read the index_position extra and jump the pager to it;
     * as initialized, the pager opens on its first page.
     */
    private boolean restorePosition = false;
    /**
     * Fixed when the activity object is built; it gates the wallpaper menu item, the context menu
     * entry and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCheck.blocksWallpaper();
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu drops the captions item and a fresh start begins with
     * captions hidden.
     */
    private boolean captionsEnabled = false;
    /**
     * Broadcast receiver that listens for wallpaper change intents.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Stays null until onCreateOptionsMenu finds a share item, which is why onPageSelected checks
     * it before use.
     */
    private ShareActionProvider shareActionProvider = null;
    private AdLoader adLoader = null;
    /**
     * Flag which will be set when we start a wallpaper change action and should
     * cleared when the wallpaper change was completed.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state shared with every page; it is saved under "CaptionState" and read back in
     * onCreate and onRestoreInstanceState.
     */
    private boolean captionVisible = captionsEnabled;
    /**
     * Handed to every fragment the adapter creates in getItem.
     */
    private CaptionStore captionStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarUtils.setup(actionBar, true, themeHelper.getTheme(this, "classic"));
            ActionBarUtils.setTitle(actionBar, "Mclaren");
        }
        // Get the state related to the state of the caption.
        if (savedInstanceState != null) {
            // A saved state without the key turns captions on, whatever captionsEnabled says.
            this.captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionVisible = captionsEnabled;
        }
        this.captionStore = CaptionStore.getInstance(this);
        // Registered for the activity's whole lifetime and unregistered in onDestroy; it only
        // reacts while wallpaperPending is set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages; on a screen with density 2.0 this
        // gives 40 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
        this.pager.setPageMargin(margin);
        // The adapter must be set before setCurrentItem below, which needs a page count to jump
        // to.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        if (this.restorePosition) {
            int pos = -1;
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // -1 marks a missing extra, and the check below then leaves the pager on its
                // default page.
                pos = args.getInt("index_position", -1);
            }
            if (pos != -1) {
                this.pager.setCurrentItem(pos);
            }
        }
        LinearLayout holder = (LinearLayout) findViewById(R.id.photoAdHolder);
        AdLifecycle.attach(this, holder, AdConfig.AdPosition.UP);
        AnalyticsHelper.init(this);
    }

    @Override
    public void onDestroy() {
        AdLifecycle.destroy(this);
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Returns null when sharing is off or the position has no photo path. The URI appends the
     * asset-relative path from getPhotoPath to the provider authority, so the receiving app reads
     * the file through that provider. The type is always image/jpeg.
     */
    private Intent createShareIntent(int itemPos) {
        if (this.shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            Uri uri = null;
            String path = getPhotoPath(itemPos);
            if (path != "") {
                uri = Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/" + path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                return share;
            }
        }
        return null;
    }

    /**
     * Returns null whenever createShareIntent does; the context menu path checks for that before
     * starting it.
     */
    private Intent createChooserIntent(int itemPos) {
        Intent chooserIntent = null;
        if (this.shareEnabled) {
            Intent share = createShareIntent(itemPos);
            if (share != null) {
                chooserIntent = Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /*
     * Load the selected image using the given itemPos from the string array
     * resource 'photo_files' defined in the configuration for this project.
     */
    private String getPhotoPath(int itemPos) {
        String photoPath = "";
        String[] values = getResources().getStringArray(R.array.Gallery42818_photo_files);
        // Out-of-range positions and blank array entries yield the empty string, which callers
        // test before building URIs or opening assets. For example, an entry "c.jpg" gives the
        // gallery folder prefix followed by "c.jpg".
        if (0 <= itemPos && itemPos < values.length && !"".equals(values[itemPos])) {
            photoPath = "Gallery42818/gallery_375738_352826_42818/" + values[itemPos];
        }
        return photoPath;
    }

    private void updateFragmentCaption(int itemPos, boolean visible, boolean enableAnimation) {
        // Ignores positions outside the adapter, such as position + 1 while the last page is
        // scrolled.
        if (0 <= itemPos && itemPos < this.pagerAdapter.getCount()) {
            // The adapter's instantiateItem returns the page's existing fragment or creates one,
            // and records it in fragmentRefs.
            PhotoViewerFragment photoFrag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, itemPos);
            if (photoFrag != null) {
                photoFrag.setCaptionVisible(visible, enableAnimation);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While a swipe is in progress, pages position and position + 1 are both on screen, so
        // both get the current caption state without animation.
        updateFragmentCaption(position, this.captionVisible, false);
        updateFragmentCaption(position + 1, this.captionVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Executes on change photo.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.stopFling();
        updateFragmentCaption(position, this.captionVisible, false);
        // Keeps the share action pointing at the newly selected photo; before that, it was set
        // only when the menu was created.
        if (this.shareActionProvider != null) {
            this.shareActionProvider.setShareIntent(createShareIntent(this.pager.getCurrentItem()));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 0 is the dialog requested by the about menu item through showDialog(0).
            case 0: {
                dialog = AboutDialogs.create(this);
            }
            break;
            default: {
                dialog = super.onCreateDialog(id);
            }
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // The flag-driven removals run before the default menu is inflated, so they only affect
        // the photo viewer items.
        if (menu != null) {
            // Remove the menu items depending on the flag,
            if (captionsEnabled == false) {
                menu.removeItem(R.id.captions);
            }
            if (shareEnabled == false) {
                menu.removeItem(R.id.share);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
            inflater.inflate(R.menu.default_options_menu, menu);
        }
        // Prepare share action provider.
        MenuItem item = menu.findItem(R.id.share);
        // The item is absent when sharing is off and the share item was removed above.
        if (item != null) {
            this.shareActionProvider = (ShareActionProvider) item.getActionProvider();
            this.shareActionProvider.setShareHistoryFileName("share_history.xml");
            if (this.shareActionProvider != null) {
                // Gives the provider an intent for the page shown when the menu is built;
                // onPageSelected keeps it current afterwards.
                this.shareActionProvider.setShareIntent(createShareIntent(this.pager.getCurrentItem()));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share: {
                startActivity(this.createChooserIntent(this.pager.getCurrentItem()));
            }
            break;
            case R.id.about: {
                showDialog(0);
            }
            break;
            case R.id.captions: {
                // Toggle the caption visibility.
                this.captionVisible = !this.captionVisible;
                // Update the selected item immediately.
                int selItem = pager.getCurrentItem();
                // The visible page animates its caption change; the loop below updates the others
                // without animation.
                updateFragmentCaption(selItem, captionVisible, true);
                /*
                 * Update all previously instantiated fragments immediately,
                 * notify from here them because we don't intercept the changed
                 * caption state in 'instantiateItem'.
                 */
                PhotoViewerFragment photoFrag;
                // getFragment returns null for pages that were destroyed or whose fragment was
                // collected; those pick up the flag from getItem when they are rebuilt.
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    photoFrag = (PhotoViewerFragment) pagerAdapter.getFragment(index);
                    // The current fragment was already updated before.
                    if (index != selItem && photoFrag != null) {
                        photoFrag.setCaptionVisible(captionVisible, false);
                    }
                }
            }
            break;
            case R.id.set_as_wallpaper: {
                setAsWallpaper(this.pager.getCurrentItem());
            }
            break;
            default: {
                // Other items go to ActionBarUtils first and reach the superclass only if it does
                // not handle them.
                if (!ActionBarUtils.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
            }
            break;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Entries are told apart by group id: 1 for wallpaper and 3 for share. Every item id
            // is 0, so onContextItemSelected switches on getGroupId.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The position of the item that was selected.
        int item_position = this.pager.getCurrentItem();
        if (item_position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (this.wallpaperEnabled) {
                        setAsWallpaper(item_position);
                    }
                    handled = true;
                }
                break;
                // No entry in onCreateContextMenu uses group 2; it is consumed without action.
                case 2: {
                    handled = true;
                }
                break;
                case 3: {
                    if (this.shareEnabled) {
                        Intent chooserIntent = createChooserIntent(item_position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    handled = true;
                }
                break;
                default: {
                    handled = super.onContextItemSelected(item);
                }
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    private void setAsWallpaper(int itemPos) {
        if (this.wallpaperEnabled) {
            // The chooser route runs on Gingerbread and later, or when WallpaperSupport reports
            // chooser support; otherwise the else branch writes the asset directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsChooser()) {
                // Define the input and output Uri
                Uri input = null;
                Uri output = null;
                // Get the Uri of the selected image including the wallpaper postfix.
                if (this.wallpaperEnabled) {
                    String path = getPhotoPath(itemPos);
                    if (path != "") {
                        output = getWallpaperUri(itemPos, wallpaperEnabled);
                        // Get the real path of the URI.
                        String wallpaperImagePath = output.getPath();
                        // Get the absolute path of the file.
                        File file = new File(wallpaperImagePath);
                        String absolutePath = file.getAbsolutePath();
                        // Looks for an existing media store row whose DATA column equals the
                        // copy's absolute path.
                        Cursor c = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.ImageColumns._ID
                        },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{
                                        absolutePath
                                },
                                null);
                        if (c != null && c.moveToFirst()) {
                            int id = c
                                    .getInt(c
                                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            // Builds the row's content URI from its id; for id 57 this is the
                            // external images URI with "/57" appended.
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            input = Uri.withAppendedPath(baseUri, ""
                                    + id);
                        } else if (file.exists()) {
                            // With no matching row, a new one is inserted for the file to obtain a
                            // content URI, but only if the copy exists on disk.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            input = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }
                        // When neither the lookup nor the insert gave a URI, nothing is shown.
                        if (input != null) {
                            // Load the select image using the provided content provider
                            Intent attachWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachWallpaper.setDataAndType(input, "image/*");
                            attachWallpaper.putExtra("mimeType", "image/*");
                            Intent chooserIntent =
                                    Intent.createChooser(attachWallpaper, getString(R.string.set_as_chooser_title));
                            // Add the flag FLAG_ACTIVITY_NEW_TASK.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no activity can handle the chooser.
                                // WallpaperSupport's fallback is preferred; otherwise the asset is
                                // written to the wallpaper directly.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // Set before setStream so the
                                                // ACTION_WALLPAPER_CHANGED broadcast triggers the
                                                // success toast; the IOException handler clears it
                                                // again.
                                                this.wallpaperPending = true;
                                                InputStream in = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                } finally {
                                                    in.close();
                                                }
                                            } catch (IOException e1) {
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                try {
                    String path = getPhotoPath(itemPos);
                    if (path != "") {
                        // Same direct write as in the fallback: the flag is raised first so the
                        // receiver can confirm the change.
                        this.wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e1) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri getWallpaperUri(int itemPos, boolean wallpaper) {
        Uri output = null;
        // Get the Uri of the selected image including the wallpaper postfix.
        String path = getPhotoPath(itemPos);
        if (path != "") {
            Uri input = Uri.parse(path);
            if (input != null) {
                String filename = input.getLastPathSegment();
                String filenameWithoutSuffix = filename;
                // Takes the extension from the last dot, dot included; "car.jpg" gives ".jpg".
                // With wallpaper true, the base name becomes "wallpaper", giving "wallpaper.jpg".
                String ext = filename.substring(filename.lastIndexOf("."));
                if (wallpaper) {
                    // Create the filename for the new image by replacing the
                    // name with 'wallpaper'.
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filenameWithoutSuffix = "wallpaper";
                    } else {
                        filenameWithoutSuffix = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filenameWithoutSuffix = "image";
                        ext = ".jpg";
                    }
                }
                // Determine a unique file name for the image.
                File outputFolder;
                // Froyo and later use the public Pictures directory; older releases build the same
                // Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputFolder = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Super car Walpapers");
                } else {
                    outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Super car Walpapers");
                }
                if (!outputFolder.exists()) outputFolder.mkdirs();
                String uniqueFilename = null;
                String rootPath = outputFolder.getAbsolutePath();
                if (rootPath != null) {
                    // Picks a name that does not collide with files already in the folder, so
                    // earlier copies are kept.
                    uniqueFilename = uniqueFileUri(rootPath, filenameWithoutSuffix, ext);
                }
                if (uniqueFilename != null) {
                    output = Uri.parse(uniqueFilename);
                }
                File outFile = null;
                if (output != null) {
                    outFile = new File(output.getPath());
                }
                if (outFile != null) {
                    try {
                        // Reads the asset through a file descriptor and streams it into the new
                        // file.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                        copyAsset(fd, outFile);
                        // Notify the system about the new file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(output);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // No partial copy is left to be offered as the wallpaper.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // After a failed copy the URI is still returned, but the file is gone, so setAsWallpaper
        // cannot insert it through its exists() branch.
        return output;
    }

    private static String uniqueFileUri(String root, String prefix, String ext) {
        int index = 0;
        String filename = prefix + ext;
        File file = new File(root, filename);
        while (true) {
            if (!file.exists()) {
                break;
            }
            ++index;
            filename = prefix + index + ext;
            file = new File(root, filename);
        }
        return "file://" + root + File.separator + filename;
    }

    private static void copyAsset(AssetFileDescriptor afd, File dst) throws
            IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            int len;
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bis.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so getWallpaperUri can delete the partial file and show its
            // failure toast.
            throw e;
        } finally {
            // Closes both streams again on every exit path, including after an exception mid-copy;
            // closing the already closed buffered streams a second time has no effect.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under the same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", this.captionVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key turns captions on, matching the default used in onCreate.
            this.captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Broadcast receiver listening for messages which are send when a
     * Wallpaper was changed.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only for changes this activity started; any other wallpaper change arriving
            // while the flag is false is ignored.
            if (Gallery42818.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a single request produces at most one success toast.
                Gallery42818.this.wallpaperPending = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdLifecycle.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdLifecycle.stop();
    }

    @Override
    protected void onPause() {
        // Both AdLifecycle pause calls run before the superclass pause.
        AdLifecycle.pause();
        AdLifecycle.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdLifecycle.resume(this);
    }

    @Override
    public void onBackPressed() {
        AdLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keep this map from holding fragments alive; their lifetime stays with
         * the fragment manager. Entries are keyed by page position.
         */
        private Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-reads the array on each call, so the page count always equals the number of file
            // entries.
            return Gallery42818.this.getResources().getStringArray(R.array.Gallery42818_photo_files).length;
        }

        public final Fragment getFragment(int key) {
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(key);
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = Gallery42818.this.getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery42818_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery42818_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery42818_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // All three arrays are indexed by the same position, so the titles and
                    // captions arrays must be at least as long as files. A new page takes the
                    // caption state current at creation time.
                    fragment = PhotoViewerFragment.newInstance("Gallery42818/gallery_375738_352826_42818/" +
                            files[position], titles[position], captions[position], Gallery42818.this.captionVisible, Gallery42818.this.captionStore);
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry, so getFragment returns null for this
            // position until the page is instantiated again.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position, or one newly
            // built through getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                // Drops any older reference before recording the fragment now shown at this
                // position.
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFrag));
            }
            return obj;
        }
    }

}

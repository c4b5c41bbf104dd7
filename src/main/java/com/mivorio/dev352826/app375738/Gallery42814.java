/*
 * Shows the photos listed in string-array resources as a swipeable pager of fragments loaded from
 * the app's assets. It also offers a caption toggle, sharing through a content URI, and setting
 * the current photo as wallpaper. The adapter builds each page from three parallel arrays indexed
 * by position and keeps weak references to live pages, so the activity can push caption changes to
 * them. captionVisible is state shared by getItem, the page-change callbacks and the captions menu
 * item, and it survives recreation through the instance-state bundle. Wallpaper is set either by
 * streaming the asset into WallpaperManager, or by copying it to a public pictures folder,
 * resolving a MediaStore URI and launching an ACTION_ATTACH_DATA chooser. A direct set raises
 * wallpaperPending, which the WALLPAPER_CHANGED receiver turns into a success toast.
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

/**
 * The activity is its own page-change listener, so each scroll or selection can reapply the
 * caption state and refresh the share intent.
 */
public class Gallery42814 extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Context-menu entries are told apart by group id alone, because every entry is added with
     * item id CONTEXT_ITEM_DEFAULT.
     */
    private static final int CONTEXT_GROUP_SHARE = 3;
    private static final int CONTEXT_GROUP_SKIP = 2;
    private static final int CONTEXT_GROUP_WALLPAPER = 1;
    private static final int CONTEXT_ITEM_DEFAULT = 0;
    private static final int DIALOG_ABOUT = 0;
    /**
     * Bundle key under which captionVisible is saved in onSaveInstanceState and read back in
     * onCreate and onRestoreInstanceState.
     */
    private static final String KEY_CAPTION_STATE = "CaptionState";
    private static final String TITLE = "Bugatti";
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Static, so one instance serves every instance of this activity; onCreate asks it for the
     * "classic" theme.
     */
    private static ThemeManager themeManager = new ThemeManager();
    
    int pageIndex = -1;
    /**
     * Gates reading the "index_position" extra in onCreate; while it is false, the pager always
     * opens on its first page.
     */
    private boolean hasPositionExtra = false;
    /**
     * Evaluated once, when the activity is constructed. It removes the wallpaper menu item, omits
     * the wallpaper context entry and makes setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCheck.blocksWallpaper();
    private boolean shareEnabled = true;
    /**
     * Serves as the caption state on a fresh start and also decides whether the captions menu item
     * is kept.
     */
    private boolean captionsEnabledByDefault = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Stays null until onCreateOptionsMenu finds a share item, which is why onPageSelected checks
     * it first.
     */
    private ShareActionProvider shareActionProvider = null;
    private AdLoader adLoader = null;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the change
     * broadcast arrives. Wallpaper changes made while it is false produce no toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionVisible = this.captionsEnabledByDefault;
    private CaptionStore captionStore = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_viewer);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ActionBarUtils.setup(ab, true, themeManager.getTheme(this, "classic"));
            ActionBarUtils.setTitle(ab, TITLE);
        }
        // A restored bundle wins over the default; if the key is missing, getBoolean yields true
        // rather than captionsEnabledByDefault.
        if (savedInstanceState != null) {
            this.captionVisible = savedInstanceState.getBoolean(
                    KEY_CAPTION_STATE, true);
        } else {
            this.captionVisible = this.captionsEnabledByDefault;
        }
        // getItem hands this.captionStore to every new fragment, so it is assigned before the adapter
        // is attached below.
        this.captionStore = CaptionStore.getInstance(this);
        // The receiver listens for the system WALLPAPER_CHANGED broadcast so that a direct
        // wallpaper write can be confirmed to the user.
        IntentFilter filter = new IntentFilter(
                "android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(
                this.getSupportFragmentManager());
        this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The margin is 20dp; at a density of 2.0 that gives 40px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f,
                this.getResources().getDisplayMetrics());
        // The margin must be applied before the adapter is attached, so the first layout already
        // uses the spacing.
        this.pager.setPageMargin(pageMarginPx);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // An index_position of -1, or no extras at all, leaves the pager on page 0.
        if ((this.hasPositionExtra)) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", index);
            }
            if (index != -1) {
                this.pager.setCurrentItem(index);
            }
        }
        // Ads are shown in the photoAdHolder layout; the other lifecycle callbacks below forward
        // to the same AdLifecycle helper.
        AdLifecycle.attach(this, (LinearLayout) this
                .findViewById(R.id.photoAdHolder),
                AdConfig.AdPosition.UP);
        AnalyticsHelper.init(this);
    }

    @Override
    public void onDestroy() {
        AdLifecycle.destroy(this);
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if ((this.shareEnabled)) {
            String sharePhotoPath = null;
            intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            sharePhotoPath = getPhotoAssetPath(position);
            if (sharePhotoPath != "") {
                Uri uri = Uri.parse("content://"
                        + "com.mivorio.dev352826.app375738.provider.FileAssetProvider" + "/"
                        + sharePhotoPath);
                intent.putExtra("android.intent.extra.STREAM", uri);
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps createShareIntent in a system chooser titled by share_using; a null intent passes
     * through unchanged.
     */
    private Intent createShareChooser(int position) {
        Intent intent = null;
        if ((this.shareEnabled)) {
            intent = createShareIntent(position);
            if (intent != null) {
                intent = Intent.createChooser(intent,
                        this.getString(R.string.share_using));
            }
        }
        return intent;
    }
    
    /**
     * Maps a pager position to an asset path, or "" when the position is out of range or its array
     * entry is blank. Callers test for "" to skip sharing or wallpaper, and the range check
     * prevents an ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        Resources res = this.getResources();
        String[] photoAssets = res
                .getStringArray(R.array.Gallery42814_photo_files);
        if ((position >= 0) && (position < photoAssets.length)
                && (!"".equals(photoAssets[position]))) {
            assetPath = "Gallery42814"
                    + "/" + "gallery_375738_352826_42814" + "/"
                    + photoAssets[position];
        }
        return assetPath;
    }
    
    /**
     * The adapter's instantiateItem serves as a lookup here. It returns the fragment already held
     * for the position, or builds one through getItem, so the caption is always applied to the
     * page the pager will show.
     */
    private void setFragmentCaption(int position, boolean visible,
            boolean animate) {
        // The bound keeps calls such as position + 1 on the last page from creating a fragment
        // past the end.
        if ((position >= 0) && (position < this.pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter
                    .instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Updates the page at position and the one after it, so both carry the current caption state.
     * position + 1 can equal getCount() on the last page, which setFragmentCaption ignores.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.setFragmentCaption(position, this.captionVisible, false);
        this.setFragmentCaption(position + 1, this.captionVisible, false);
    }

    /**
     * Required by OnPageChangeListener; scroll-state changes need no handling.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Any fling in progress is stopped when a page settles. The caption and the share intent
        // are then refreshed so the share button sends the photo now visible.
        this.pager.stopFling();
        this.setFragmentCaption(position, this.captionVisible, false);
        if (this.shareActionProvider != null) {
            this.shareActionProvider.setShareIntent(this
                    .createShareIntent(this.pager.getCurrentItem()));
        }
    }

    /**
     * Only DIALOG_ABOUT is built here; other ids fall back to the platform, which gives null for
     * ids it does not know.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.create(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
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
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Items are stripped according to the feature flags before the default menu is appended,
        // so photo actions come first and only enabled ones remain.
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.shareEnabled) {
                menu.removeItem(R.id.share);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
            inflater.inflate(R.menu.default_options_menu, menu);
        }
        // The provider must receive an intent here, because onPageSelected only updates it after
        // the first page change.
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            this.shareActionProvider = (ShareActionProvider) shareItem
                    .getActionProvider();
            this.shareActionProvider.setShareHistoryFileName("share_history.xml");
            if (this.shareActionProvider != null) {
                this.shareActionProvider.setShareIntent(this
                        .createShareIntent(this.pager.getCurrentItem()));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case handled here consumes the event. Unknown items go first to ActionBarUtils and
        // then to the superclass.
        boolean retValue = true;
        switch (item.getItemId()) {
        case R.id.share: {
            Intent share = this.createShareChooser(this.pager
                    .getCurrentItem());
            this.startActivity(share);
        }
            break;
        case R.id.about: {
            this.showDialog(DIALOG_ABOUT);
        }
            break;
        // Only the current page is animated. Other pages are reached through the weak
        // cache, so collected or destroyed fragments are skipped. Fragments created later read
        // captionVisible in getItem.
        case R.id.captions: {
            // The new state is stored before any fragment is updated, so pages created during the
            // loop already read the new value in getItem.
            this.captionVisible = !this.captionVisible;
            int curPosition = this.pager.getCurrentItem();
            this.setFragmentCaption(curPosition, this.captionVisible,
                    true);
            int count = this.pagerAdapter.getCount();
            // The current page is skipped because it was already updated with animation just
            // above.
            for (int i = 0; i < count; i++) {
                PhotoViewerFragment frag = (PhotoViewerFragment) this.pagerAdapter
                        .getCachedFragment(i);
                if (i != curPosition) {
                    if (frag != null) {
                        frag.setCaptionVisible(this.captionVisible, false);
                    }
                }
            }
        }
            break;
        case R.id.set_as_wallpaper:
            this.setAsWallpaper(this.pager.getCurrentItem());
            break;
        default:
            retValue = ActionBarUtils.handleMenuItem(this, item);
            if (!retValue) {
                retValue = super.onOptionsItemSelected(item);
            }
            break;
        }
        return retValue;
    }
    
    /**
     * The menu is rebuilt on each long press, so entries follow the current wallpaperEnabled and
     * shareEnabled flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if ((this.wallpaperEnabled)) {
            menu.add(CONTEXT_GROUP_WALLPAPER, CONTEXT_ITEM_DEFAULT, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if ((this.shareEnabled)) {
            menu.add(CONTEXT_GROUP_SHARE, CONTEXT_ITEM_DEFAULT, 0,
                    R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retValue = false;
        int position = this.pager.getCurrentItem();
        // ViewPager reports -1 for no current item only in unusual states, and then the event is
        // left to the superclass.
        if (position != -1) {
            switch (item.getGroupId()) {
            case CONTEXT_GROUP_SHARE: {
                if ((this.shareEnabled)) {
                    Intent share = this.createShareChooser(position);
                    if (share != null) {
                        this.startActivity(share);
                    }
                }
            }
                // The event is reported as handled even when sharing is off or no chooser was
                // built, so it goes no further.
                retValue = true;
                break;
            case CONTEXT_GROUP_WALLPAPER: {
                if ((this.wallpaperEnabled)) {
                    this.setAsWallpaper(position);
                }
            }
                retValue = true;
                break;
            // Entries in the skip group are consumed without any action.
            case CONTEXT_GROUP_SKIP:
                retValue = true;
                break;
            default:
                retValue = super.onContextItemSelected(item);
                break;
            }
        } else {
            retValue = super.onContextItemSelected(item);
        }
        return retValue;
    }
    
    /**
     * Takes one of two routes. Before Gingerbread without chooser support, it streams the asset
     * straight into WallpaperManager. Otherwise it copies the asset to public storage, resolves or
     * creates a MediaStore row for the copy and lets the user pick an app through
     * ACTION_ATTACH_DATA.
     */
    private void setAsWallpaper(int position) {
        Uri uri = null;
        if ((this.wallpaperEnabled)) {
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
                    && !WallpaperSupport.supportsChooser()) {
                if ((this.wallpaperEnabled)) {
                    String wallpaperPhotoPath = this
                            .getPhotoAssetPath(position);
                    if (wallpaperPhotoPath != "") {
                        InputStream is;
                        try {
                            // The flag is raised before the write because WallpaperManager then
                            // sends WALLPAPER_CHANGED, and the receiver only toasts while it is
                            // true.
                            this.wallpaperPending = true;
                            is = this.getResources().getAssets()
                                    .open(wallpaperPhotoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(is);
                            } finally {
                                is.close();
                            }
                        } catch (IOException e) {
                            this.wallpaperPending = false;
                            this.makeToast(R.string.failed_to_set_wallpaper);
                        }
                    }
                }
            } else {
                if ((this.wallpaperEnabled)) {
                    String wallpaperPhotoPath = this
                            .getPhotoAssetPath(position);
                    if (wallpaperPhotoPath != "") {
                        Uri fileUri = this.prepareWallpaperUri(
                                position, this.wallpaperEnabled);
                        File photoFile = new File(fileUri.getPath());
                        String filename = photoFile.getAbsolutePath();
                        String condition = MediaStore.Images.Media.DATA + "=? ";
                        String[] args = new String[] { filename };
                        String[] projection = new String[] { MediaStore.Images.Media._ID };
                        Cursor c = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                condition, args, null);
                        // An existing row is reused so that repeated wallpaper requests do not add
                        // duplicate gallery entries.
                        if((c != null) && c.moveToFirst()) {
                            int imageID = c.getInt(
                                    c.getColumnIndex(MediaStore.Images.Media._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    ""+imageID);
                        } else {
                            // A new row is inserted only if the copy exists on disk, because
                            // prepareWallpaperUri deletes the file when copying fails.
                            if (photoFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filename);
                                uri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        // When no URI could be resolved, nothing is launched and no message is
                        // shown.
                        if (uri != null) {
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            String title = this
                                    .getString(R.string.set_as_chooser_title);
                            final Intent chooser = Intent.createChooser(
                                    intent, title);
                            // NEW_TASK lets the chooser run in its own task rather than this
                            // activity's.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the chooser: use the fallback
                                // if there is one, else set the wallpaper directly.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (wallpaperPhotoPath != "") {
                                            try {
                                                // This path mirrors the pre-Gingerbread direct
                                                // write, including the pending flag and the failure
                                                // toast.
                                                this.wallpaperPending = true;
                                                InputStream is = this
                                                        .getResources()
                                                        .getAssets()
                                                        .open(wallpaperPhotoPath);
                                                try {
                                                    WallpaperManager
                                                            .getInstance(this)
                                                            .setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException e2) {
                                                this.wallpaperPending = false;
                                                this.makeToast(R.string.failed_to_set_wallpaper);
                                            }
                                        }
                                    } catch (NullPointerException ne) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private Uri prepareWallpaperUri(int position, boolean wallpaper) {
        File photoFile = null;
        Uri uri = null;
        String wallpaperFilePath = this.getPhotoAssetPath(position);
        if (wallpaperFilePath != "") {
            uri = Uri.parse(wallpaperFilePath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String internalName = fileName;
                // With wallpaper set, the base name becomes "wallpaper" and keeps the asset's
                // extension, so "a.jpg" is saved as wallpaper.jpg, or wallpaper1.jpg if that file
                // is taken.
                if (wallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        internalName = "wallpaper";
                    } else {
                        internalName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        internalName = "image";
                        ext = ".jpg";
                    }
                }
                File saveDir = null;
                // From Froyo onward the public Pictures directory comes from the platform; older
                // builds rebuild the same location by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                	saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
                        		+"Super car Walpapers");
                } else {
                	saveDir = new File(Environment.getExternalStorageDirectory()
                        		+ File.separator
                        		+"Pictures"+File.separator
                        		+ "Super car Walpapers");
                }
                if (!saveDir.exists())
                    saveDir.mkdirs();
                String filePath = saveDir.getAbsolutePath();
                
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, internalName, ext);
                }
                if (filePath != null) {
                    uri = Uri.parse(filePath);
                    if (uri != null) {
                        photoFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                // openFd works only for assets stored uncompressed in the package; otherwise it
                // throws an IOException, which is handled below like any copy failure.
                if ((photoFile != null)) {
                    try {
                        AssetFileDescriptor fd = this
                                .getResources()
                                .getAssets()
                                .openFd(wallpaperFilePath);
                        copyAssetToFile(fd, photoFile);
                        // The scan broadcast asks the media scanner to index the new file so that
                        // it shows up in gallery apps.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial copy is left to be offered as the wallpaper.
                        photoFile.delete();
                        this.makeToast(R.string.failed_to_set_wallpaper);
                    }
                }
            }
        }
        return uri;
    }
    
    private static String uniqueFilePath(String basePath, String baseName,
            String ext) {
        File checkFile;
        String filePath = baseName + ext;
        checkFile = new File(basePath, filePath);
        int appendNumber = 0;
        while (checkFile.exists()) {
            appendNumber++;
            filePath = baseName + appendNumber + ext;
            checkFile = new File(basePath, filePath);
        }
        return "file://" + basePath + File.separator + filePath;
    }
    
    /**
     * Copies the descriptor's stream into targetFile in 8 KB chunks. Errors are logged and
     * rethrown, so the caller decides whether to delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File targetFile)
            throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int count;
            byte[] buffer = new byte[8192];
            bis = new BufferedInputStream(fd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            } 
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing bos flushes its last buffered bytes, so the file is complete only after this
            // block runs.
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
    
    /**
     * Shows a long toast for a string resource; it is used for every wallpaper failure message.
     */
    private void makeToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that onCreate and onRestoreInstanceState can bring back the caption state
            // after recreation.
            outState.putBoolean(KEY_CAPTION_STATE, this.captionVisible);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The state is restored before super so that any fragment state restored by the
            // superclass sees the same caption value.
            this.captionVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Ad start and stop follow the activity's visible lifetime.
        AdLifecycle.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdLifecycle.stop();
    }

    @Override
    protected void onPause() {
        // Both the no-argument and the context pause hooks run before super, so ads pause while
        // the activity is still resumed.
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
        // AdLifecycle sees the back press before the activity finishes.
        AdLifecycle.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Shows the success toast for a direct wallpaper write, then clears the flag so a later,
     * unrelated change does not repeat it.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery42814.this.wallpaperPending) {
                Toast t = Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                t.show();
                Gallery42814.this.wallpaperPending = false;
            }
        }
    }
    
    /**
     * Pages map one-to-one to entries of the photo-file array. FragmentStatePagerAdapter may
     * destroy off-screen fragments, so live pages are tracked through weak references that the
     * activity reads to push caption changes.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by position. Entries are cleared, not removed, when a page is destroyed, so a
         * stale key yields null from getCachedFragment.
         */
        private Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public final int getCount() {
            Resources resources = Gallery42814.this.getResources();
            String photoList[] = resources
                    .getStringArray(R.array.Gallery42814_photo_files);
            return photoList.length;
        }

        /**
         * Returns null for a position that has never been instantiated, has been destroyed, or
         * whose fragment was garbage-collected.
         */
        public final Fragment getCachedFragment(int position) {
            Fragment fragment = null;
            WeakReference<Fragment> wf = this.fragmentCache.get(position);
            if (wf != null) {
                fragment = wf.get();
            }
            return fragment;
        }

        /**
         * Builds a page from the file, title and caption arrays at the same index, so the title
         * and caption arrays need at least as many entries as the file array. The current
         * captionVisible and the shared captionStore are passed in, so new pages match the toggle.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery42814.this.getResources();
            Fragment item = null;
            if (resources != null) {
                String photoList[] = resources
                        .getStringArray(R.array.Gallery42814_photo_files);
                String titleList[] = resources
                        .getStringArray(R.array.Gallery42814_photo_titles);
                String captionList[] = resources
                        .getStringArray(R.array.Gallery42814_photo_captions);
                if (photoList != null) {
                    if (titleList != null && captionList != null) {
                        item = PhotoViewerFragment
                                .newInstance("Gallery42814"
                                        + "/" + "gallery_375738_352826_42814" + "/"
                                        + photoList[position],
                                        titleList[position],
                                        captionList[position],
                                        Gallery42814.this.captionVisible,
                                        Gallery42814.this.captionStore);
                    }
                }
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wf = this.fragmentCache.get(position);
            if (wf != null) {
                wf.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object photoFrag = super.instantiateItem(container, position);
            if (photoFrag != null) {
                PhotoViewerFragment newFrag = (PhotoViewerFragment) photoFrag;
                WeakReference<Fragment> wf = this.fragmentCache
                        .get(position);
                if (wf != null) {
                    wf.clear();
                }
                this.fragmentCache.put(position, new WeakReference<Fragment>(
                        newFrag));
            }
            return photoFrag;
        }
    }
}

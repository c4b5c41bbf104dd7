/*
 * Shows a swipeable pager of photos that ship as APK assets, with file names, titles and captions
 * read from three parallel string arrays, and lets the user share the current photo, toggle
 * captions or set it as wallpaper. The adapter creates one viewer fragment per file entry and
 * keeps weak references to live fragments, so a caption toggle can be pushed to them; the scroll
 * and selection callbacks reapply the setting to pages coming into view. Sharing builds a content
 * URI over the asset path. Setting a wallpaper either streams the asset straight to the wallpaper
 * manager, or copies it into the public pictures folder, registers it with the media store and
 * offers the system "attach data" chooser. A receiver registered in onCreate and removed in
 * onDestroy reports success only while the wallpaperPending flag marks a request from this screen.
 */
package com.mivorio.dev352826.app375738;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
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

public class Gallery42811 extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this screen shares it; here it is only asked for the action bar
     * theme, with "classic" passed as the fallback name.
     */
    private static ThemeManager themeManager = new ThemeManager();

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra. Because it is
     * initialized to false, that jump is skipped.
     */
    private boolean useIntentIndex = false;
    /**
     * Decided once per instance. It hides the wallpaper menu item and context entry, and
     * setAsWallpaper checks it again before doing anything.
     */
    private boolean canSetWallpaper = !DeviceCheck.blocksWallpaper();
    private boolean canShare = true;
    private boolean captionsAllowed = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private ShareActionProvider shareProvider = null;
    private AdLoader adLoader = null;
    /**
     * Set just before a wallpaper stream is written, and cleared on IOException or by the receiver
     * once success is shown. Because of this, wallpaper changes made by other apps produce no
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by every page. It is passed to each new fragment in getItem,
     * flipped by the captions menu item, and saved under "CaptionState"; onCreate overwrites this
     * initial value.
     */
    private boolean captionVisible = captionsAllowed;
    /**
     * Assigned in onCreate and handed to every fragment that getItem creates.
     */
    private CaptionStore captionStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_viewer);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarUtils.setup(actionBar, true, themeManager.getTheme(this, "classic"));
            ActionBarUtils.setTitle(actionBar, "Aston Martin");
        }

        // Initialize captions setting from saved instance.
        if (savedInstanceState != null)
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionVisible = captionsAllowed;

        // Fetched before the adapter is created, since getItem passes this store to each new
        // fragment.
        captionStore = CaptionStore.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy; registering twice or never
        // unregistering would leak the receiver.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 20 dp to pixels for the current screen density. For example, at density 2.0 the
        // gap between pages is 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources()
                        .getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();

            int index = -1;

            if (extras != null)
                index = extras.getInt("index_position", -1);

            // -1 stands for both a missing bundle and a missing key, so in either case the pager
            // stays on page 0.
            if (index != -1)
                pager.setCurrentItem(index);
        }

        // Load the advertisement.
        LinearLayout adHolder = (LinearLayout) findViewById(R.id.photoAdHolder);
        AdLifecycle.attach(this, adHolder, AdConfig.AdPosition.UP);

        AnalyticsHelper.init(this);
    }

    @Override
    public void onDestroy()
    {
        // Ads are torn down before super.onDestroy; the receiver is removed afterwards.
        AdLifecycle.destroy(this);
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    private Intent createShareIntent(int position)
    {
        Intent intent = null;

        if (canShare)
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String assetPath = getPhotoAssetPath(position);

            // An empty path means the index was out of range or the array entry was blank; the
            // half-built intent is then dropped.
            if (assetPath != "")
            {
                Uri shareUri = Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/"
                        + assetPath);


                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            }
            else
                intent = null;
        }

        return intent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. A null share intent
     * passes through as null.
     */
    private Intent createChooserIntent(int position)
    {
        Intent intent = null;

        if (canShare)
        {
            intent = createShareIntent(position);

            if (intent != null)
                intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    /**
     * Pages are backed by the file-name array. Only the fragments currently attached by the pager
     * are reachable through getFragmentAt.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. Weak references let the map hold fragments that the state
         * adapter has destroyed without keeping them alive, and entries are cleared rather than
         * removed.
         */
        private Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public final int getCount()
        {
            // The file array fixes the page count. getItem indexes the title and caption arrays
            // with the same position, so those arrays must be at least this long.
            return getResources().getStringArray(R.array.Gallery42811_photo_files).length;
        }

        /**
         * Get a fragment that may exist at the position in the view pager. This may return null
         * if there is no fragment at the position.
         * @param index Zero-based position of fragment in the pager.
         * @return Fragment for the position, or null.
         */
        public final Fragment getFragmentAt(int index)
        {
            // Null when the position was never instantiated, has been destroyed, or its fragment
            // has been garbage collected.
            Fragment result = null;

            WeakReference<Fragment> wr = fragmentRefs.get(index);

            if (wr != null)
                result = wr.get();

            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public final Fragment getItem(int position)
        {
            // Builds a new viewer fragment from the three arrays at the same index, plus the
            // current caption setting and the shared store.
            Fragment result = null;

            Resources resources = getResources();

            if (resources != null)
            {
                String[] photoFiles = resources.getStringArray(R.array.Gallery42811_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery42811_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery42811_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // Uses the same asset folder prefix as getPhotoAssetPath. For example, file
                    // "x.jpg" gives "Gallery42811/gallery_375738_352826_42811/x.jpg".
                    result = PhotoViewerFragment.newInstance(
                            "Gallery42811/gallery_375738_352826_42811/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionVisible,
                            captionStore);
                }
            }

            // Any problem accessing resources will result in null return.
            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup int
         * java.lang.Object)
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clears the reference so getFragmentAt returns null for this position until it is
            // instantiated again.
            WeakReference<Fragment> wr = fragmentRefs.get(position);

            if (wr != null)
                wr.clear();
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(android.view.ViewGroup
         * int)
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {

            // The superclass returns the fragment already held for this position, or creates one
            // through getItem. The cast below relies on every page being a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);

            if (item != null)
            {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment) item;

                WeakReference<Fragment> wr = fragmentRefs.get(position);

                // Any older reference for the position is cleared before it is replaced, so it
                // cannot hand out a stale fragment.
                if (wr != null)
                    wr.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(photoFrag));
            }

            return item;
        }
    }

    /**
     * Returns "" for an index outside the file array or for a blank entry. Callers test for "" to
     * skip sharing and wallpaper work.
     */
    private String getPhotoAssetPath(int index)
    {
        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery42811_photo_files);

        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
        {
            assetPath = "Gallery42811/gallery_375738_352826_42811/" + photoFiles[index];
        }

        return assetPath;
    }

    /**
     * Reaches the page's fragment through instantiateItem, which returns the live fragment or
     * creates one. The bounds check makes calls for position + 1 on the last page harmless. For
     * example, with 5 pages, scrolling on page 4 asks for 5 and nothing happens.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate)
    {
        if (position >= 0 && (position < adapter.getCount()))
        {
            PhotoViewerFragment photoFrag = (PhotoViewerFragment) adapter.instantiateItem(
                    pager,
                    position);

            if (photoFrag != null)
                photoFrag.setCaptionVisible(visible, animate);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag both the current and the following page can be on screen. Both get the
        // current setting without animation, so a page sliding in never shows a stale caption
        // state.
        updateFragmentCaption(position, captionVisible, false);
        updateFragmentCaption(position + 1, captionVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.stopFling();

        // Set caption visibility to value of menu.
        updateFragmentCaption(position, captionVisible, false);

        // shareProvider stays null until the options menu is built. After that, each page change
        // points the share button at the newly selected photo.
        if (shareProvider != null)
            shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // ID_ABOUT builds the about dialog; any other id is left to the superclass.
        Dialog dialog = null;

        switch (id)
        {
            case ID_ABOUT:
                dialog = AboutDialogs.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Id shared by showDialog in onOptionsItemSelected and the switch in onCreateDialog.
     */
    private static final int ID_ABOUT = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Items for disabled features are removed before the default menu is appended, so the
        // common items follow the photo items.
        if (menu != null)
        {
            if (!captionsAllowed)
                menu.removeItem(R.id.captions);

            if (!canShare)
                menu.removeItem(R.id.share);

            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);

            // Add common menu items.
            inflater.inflate(R.menu.default_options_menu, menu);
        }

        // Found only when sharing is enabled, because the item was removed otherwise. The provider
        // gets a history file name, then an intent for the photo currently shown.
        MenuItem shareItem = menu.findItem(R.id.share);

        if (shareItem != null)
        {
            shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            shareProvider.setShareHistoryFileName("share_history.xml");

            if (shareProvider != null)
                shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True for every item handled here. Unknown items go first to ActionBarUtils and then to
        // the superclass.
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.share:
                startActivity(createChooserIntent(pager.getCurrentItem()));
                break;
            case R.id.about:
                showDialog(ID_ABOUT);
                break;
            case R.id.captions:

                // The current page is toggled with animate true. Every other live page is set with
                // animate false.
                captionVisible = !captionVisible;

                int position = pager.getCurrentItem();

                updateFragmentCaption(position, captionVisible, true);

                // Update caption visibility for all other fragments without animation timing.
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    PhotoViewerFragment photoFrag = (PhotoViewerFragment) adapter
                            .getFragmentAt(i);

                    if (i != position)
                    {
                        if (photoFrag != null)
                        {
                            photoFrag.setCaptionVisible(captionVisible, false);
                        }
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setAsWallpaper(pager.getCurrentItem());
                break;
            default:
                if (!ActionBarUtils.handleMenuItem(this, item))
                    result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // All item ids are 0, so the group id (1 for wallpaper, 3 for share) is what
        // onContextItemSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Set options menu header text.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add menu items.
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;

        int position = pager.getCurrentItem();


        // Only when the pager reports -1 does the item go straight to the superclass; otherwise
        // the group decides.
        if (position != -1)
        {
            result = true;

            switch (item.getGroupId())
            {
                case 1:
                    if (canSetWallpaper)
                        setAsWallpaper(position);
                    break;
                // Group 2 is consumed with no action and still returns true.
                case 2:
                    break;
                case 3:
                    if (canShare)
                    {
                        Intent intent = createChooserIntent(position);

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        }
        else
            result = super.onContextItemSelected(item);

        return result;
    }

    /**
     * Chooses between two paths. Before Gingerbread, and without chooser support, the asset stream
     * goes straight to WallpaperManager. Otherwise the photo is copied to external storage and
     * offered through the "set as" chooser, with a direct write as the last fallback.
     */
    private void setAsWallpaper(int position)
    {
        if (canSetWallpaper)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.supportsChooser())
            {
                // Set the wallpaper directly from the asset stream.
                String wallpaperPath = getPhotoAssetPath(position);

                if (wallpaperPath != "")
                {
                    try
                    {
                        // Set before setStream so the wallpaper-changed broadcast that follows is
                        // recognized as this screen's request.
                        wallpaperPending = true;
                        InputStream resourceStream = getResources().getAssets().open(wallpaperPath);
                        try
                        {
                            WallpaperManager wm = WallpaperManager.getInstance(Gallery42811.this);
                            wm.setStream(resourceStream);
                        }
                        finally
                        {
                            // Closing in finally releases the asset stream even when setStream
                            // throws; the IOException still reaches the catch below.
                            resourceStream.close();
                        }
                    }
                    catch (IOException ioe)
                    {
                        wallpaperPending = false;
                        Toast.makeText(Gallery42811.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                // Use the system "set as" chooser, which needs an image file located in
                // external storage.
                if (canSetWallpaper)
                {
                    String wallpaperPath = getPhotoAssetPath(position);

                    if (wallpaperPath != "")
                    {
                        Uri imageUri = buildSavedImageUri(position, canSetWallpaper);

                        File f = new File(imageUri.getPath());
                        String absolutePath = f.getAbsolutePath();

                        ContentResolver cr = Gallery42811.this.getContentResolver();

                        // Looks up a media store row whose DATA column equals the copied file's
                        // path, so that an existing content URI can be reused.
                        Cursor c = cr
                                .query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]
                                        {
                                            BaseColumns._ID
                                        },
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[]
                                        {
                                            absolutePath
                                        },
                                        null);

                        // There are three outcomes. An indexed file becomes a media content URI
                        // with its row id appended (id 57 gives ".../media/57"). A file that
                        // exists but is not yet indexed gets a new row inserted. A missing file,
                        // for example one deleted after a failed copy, leaves null and nothing is
                        // offered.
                        if (c != null && c.moveToFirst())
                        {
                            int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "" + id);
                        }
                        else if (f.exists())
                        {
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, absolutePath);

                            imageUri = cr
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        }
                        else
                        {
                            imageUri = null;
                        }

                        // The cursor is closed only after every branch has read it.
                        if (c != null)
                            c.close();

                        if (imageUri != null)
                        {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            final Intent chooserIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try
                            {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // If no activity handles the chooser, fall back to the wallpaper support helper.
                                if (WallpaperSupport.hasFallback())
                                    WallpaperSupport.showFallback(Gallery42811.this);
                                else
                                {
                                    // Otherwise set the wallpaper directly.
                                    try
                                    {
                                        // This repeats the direct stream write from the first
                                        // branch, including the pending flag and the failure
                                        // toast.
                                        if (wallpaperPath != "")
                                        {
                                            try
                                            {
                                                wallpaperPending = true;
                                                InputStream resourceStream = getResources().getAssets().open(wallpaperPath);
                                                try
                                                {
                                                    WallpaperManager wm = WallpaperManager.getInstance(Gallery42811.this);
                                                    wm.setStream(resourceStream);
                                                }
                                                finally
                                                {
                                                    resourceStream.close();
                                                }
                                            }
                                            catch (IOException ioe)
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery42811.this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri buildSavedImageUri(int position, boolean wallpaper)
    {
        String extension;
        String filename;
        File savePath;
        File saveFile = null;
        Uri src = null;
        Uri saveUri = null;

        String wallpaperPath = getPhotoAssetPath(position);

        // If we don't have a path to the wallpaper, we can stop right here.
        if (wallpaperPath != "")
        {
            // src is our source uri - the path to the file asset inside the APK.
            src = Uri.parse(wallpaperPath);

            if (src != null)
            {
                filename = src.getLastPathSegment();
                // Keeps everything from the last dot on, including the dot. For example, "car.jpg"
                // gives ".jpg".
                extension = filename.substring(filename.lastIndexOf("."));

                // In wallpaper mode the copy is named "wallpaper" but keeps the asset's extension,
                // so "car.png" becomes "wallpaper.png". Otherwise the asset's own name is kept,
                // with "image.jpg" used only when the name is blank.
                if (wallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else
                    {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Set up new file in external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    savePath = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Super car Walpapers");
                else
                    savePath = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Super car Walpapers");

                if (!savePath.exists())
                    savePath.mkdirs();

                String savePathUri = savePath.getAbsolutePath();

                if (savePathUri != null)
                    savePathUri = uniqueFileUrl(savePathUri, filename, extension);

                if (savePathUri != null)
                {
                    saveUri = Uri.parse(savePathUri);

                    if (saveUri != null)
                        saveFile = new File(saveUri.getPath());
                }

                // If we were able to create a file, copy the asset file into file's stream.
                if (saveFile != null)
                {
                    try
                    {
                        // openFd gives the asset as a descriptor whose input stream
                        // copyAssetToFile reads.
                        copyAssetToFile(getResources().getAssets().openFd(wallpaperPath), saveFile);

                        // Let other applications know about the new image in external storage.
                        Intent scannerIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                saveUri);

                        // The scan request is a broadcast, so indexing can finish after
                        // setAsWallpaper queries the media store; that is why setAsWallpaper can
                        // insert the row itself.
                        sendBroadcast(scannerIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // No partial copy is left to be offered as the wallpaper.
                        saveFile.delete();
                        Toast.makeText(Gallery42811.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return saveUri;
    }

    private static String uniqueFileUrl(String directory, String filename, String extension)
    {
        String fullPath;
        String fullName = filename + extension;

        File saveFile = new File(directory, fullName);

        for (int i = 0; saveFile.exists(); i++)
        {
            fullName = filename + (i + 1) + extension;
            saveFile = new File(directory, fullName);
        }

        fullPath = "file://" + directory + File.separator + fullName;

        return fullPath;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. A read, write or close failure is logged and
     * rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File saveFile)
            throws IOException
    {
        int bytesRead;
        byte[] buffer;

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try
        {
            buffer = new byte[8192];
            bis = new BufferedInputStream(assetFd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));

            while ((bytesRead = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // The output stream is closed here, which also flushes its buffered tail to the file.
            try
            {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        // Read back by onCreate and onRestoreInstanceState under the same key, both defaulting to
        // true when the key is absent.
        if (outState != null)
            outState.putBoolean("CaptionState", captionVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance)
    {
        if (savedInstance != null)
            captionVisible = savedInstance.getBoolean("CaptionState", true);


        // The flag is restored before the superclass restores state.
        super.onRestoreInstanceState(savedInstance);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdLifecycle.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AdLifecycle.stop();
    }

    @Override
    protected void onPause()
    {
        AdLifecycle.pause();
        // Ads are paused before the activity's own pause handling.
        AdLifecycle.pause(this);

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdLifecycle.resume(this);
    }

    @Override
    public void onBackPressed()
    {
        AdLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * An inner class, so it reads and clears the enclosing activity's wallpaperPending flag. It
     * runs for every wallpaper-changed broadcast while registered.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}

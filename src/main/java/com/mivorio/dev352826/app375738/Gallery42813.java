/*
 * Shows a swipeable pager of photos bundled as app assets. The file names come from a string-array
 * resource, and titles and captions come from parallel arrays at the same index. Page events and
 * the captions menu keep caption visibility in step across live page fragments, which the adapter
 * tracks through weak references. Sharing sends a content URI built from the asset path. Setting a
 * wallpaper either streams the asset to WallpaperManager, or copies it into a public pictures
 * folder, registers it with the media store and offers an attach-data chooser. A wallpaper-change
 * receiver shows a success toast only while wallpaperPending is set, and ad lifecycle calls follow
 * the activity's own lifecycle.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery42813 extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of the activity shares it; onCreate passes it this activity and
     * the name "classic" when setting up the action bar.
     */
    private static ThemeManager themeHelper = new ThemeManager();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra; a missing extra
     * gives -1, which leaves the pager at its first page.
     */
    private boolean restoreIndex = false;
    /**
     * Read once when the activity is constructed; it decides whether the wallpaper menu item and
     * context entry exist and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !DeviceCheck.blocksWallpaper();
    private boolean shareEnabled = true;
    /**
     * Caption state used when there is no saved state; it also decides whether the captions toggle
     * stays in the options menu.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private ShareActionProvider shareProvider = null;
    private AdLoader adLoader = null;
    /**
     * Set just before this activity streams a wallpaper, so that WallpaperReceiver can tell its
     * own change from others; it is cleared on an IOException or after the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state: getItem gives it to newly created fragments, and it is saved to and
     * restored from the "CaptionState" bundle key.
     */
    private boolean captionVisible = captionsDefault;
    /**
     * Passed to each PhotoViewerFragment that getItem creates.
     */
    private CaptionStore captionStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_viewer);
        
        ActionBar ab = getSupportActionBar();
        if(ab != null)
    	{
        	ActionBarUtils.setup(ab, true, themeHelper.getTheme(this, "classic"));
        	ActionBarUtils.setTitle(ab, "Ferrari");
    	}
                
        if (savedInstanceState != null) {
        	// A saved bundle without the key falls back to true, not to captionsDefault.
        	captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
        	captionVisible = captionsDefault;
        }

        
        captionStore = CaptionStore.getInstance(this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20dp to pixels for the current density; for example, density 2.0 gives 40, and
        // any fraction is dropped by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

         if (restoreIndex) {
            final Bundle extras = getIntent().getExtras();
            int indexPosition = -1;
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);              
            }

            if (indexPosition != -1) {
                pager.setCurrentItem(indexPosition);
            }
        }
         
        final LinearLayout placeholder = (LinearLayout) findViewById(R.id.photoAdHolder);
        // Ad placement goes into the photoAdHolder layout at the UP position; AdLifecycle receives
        // matching start, pause, resume, stop and destroy calls later in this class.
        AdLifecycle.attach(this, placeholder, AdConfig.AdPosition.UP);
        
        AnalyticsHelper.init(this);
    }
        
    @Override
    public void onDestroy() {
    	AdLifecycle.destroy(this);
    	super.onDestroy();
    	// Runs after super.onDestroy, so the receiver is still registered while the superclass
    	// tears down.
    	unregisterReceiver(wallpaperReceiver);
    }

	private Intent createShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
        	Uri imageUri = Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/" + assetPath);
        	shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        	return shareIntent;
        }
        return null;
    }
        
    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent gives null
     * here as well.
     */
    private Intent createShareChooser(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(position);
        return shareIntent != null ? Intent.createChooser(shareIntent,
                getString(R.string.share_using)) : null;
    }
    
    /**
     * Maps a pager position to its asset path under the gallery folder. It gives "" for a position
     * outside the photo_files array or for an empty entry there, and it reads the resource array
     * again on every call.
     */
    private String getPhotoAssetPath(int position) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery42813_photo_files);
        String assetPath = "";
        if (position >=0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            assetPath = "Gallery42813/gallery_375738_352826_42813/" + photoFiles[position];
        }
        
        return assetPath;
    }

    
    /**
     * instantiateItem returns the fragment the adapter already holds for the page, or creates one
     * through getItem; the range check stops calls for pages that do not exist.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate) {
        if (position >=0 && position < pagerAdapter.getCount()) {
        	PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);        
	        if (fragment != null) {
	            fragment.setCaptionVisible(visible, animate);
	        }
        }
    }
    
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates the given page and the one after it, both without animation.
        updateFragmentCaption(position, captionVisible, false);
        // On the last page, position+1 equals getCount, so the range check in
        // updateFragmentCaption skips it.
        updateFragmentCaption(position+1, captionVisible, false);        
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    	pager.stopFling();

        updateFragmentCaption(position, captionVisible, false);

        // shareProvider is set only after onCreateOptionsMenu finds a share item; until then, page
        // changes leave the share intent alone.
        if (shareProvider != null)
            shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
    }
    
    /**
     * Called to Create a Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    	switch (id) {
            // Id 0 is the about dialog, which the about menu item opens with showDialog(0).
            case 0:
            	dialog = AboutDialogs.create(this);
            	break;

            default:
            	dialog = super.onCreateDialog(id);
        	}

        return dialog;
    }

    /**
     * Called before showing a Dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Items are removed from the viewer menu before the default menu is inflated, so the
        // default items are appended after whatever remains.
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!shareEnabled) {
                menu.removeItem(R.id.share);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
            inflater.inflate(R.menu.default_options_menu, menu);
        }

        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            // Cast to ShareActionProvider, so the share item in the menu resource must declare
            // that provider class.
            shareProvider = (ShareActionProvider) shareItem.getActionProvider();

            // Share history is kept in the named file, so frequently used targets can be ranked.
            shareProvider.setShareHistoryFileName("share_history.xml");
            
            if (shareProvider != null)
                shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case below counts as handled unless the default case finds no handler.
        boolean handled = true;
    	switch (item.getItemId()) {
    	case R.id.share:
    		// Opens a chooser for the current page's share intent.
    		startActivity(createShareChooser(pager.getCurrentItem()));
            break;
    	case R.id.about:
    		showDialog(0);
    		break;
    	case R.id.captions:
            // Only the current page animates the change; other live pages just
            // follow it, and pages created later read captionVisible in getItem.
            captionVisible = !captionVisible;

            final int currentItem = pager.getCurrentItem();

            updateFragmentCaption(currentItem, captionVisible, true);

            // getCachedFragment gives null for pages whose fragment was destroyed or
            // garbage-collected; those pages will read captionVisible when getItem recreates them.
            for(int i =0; i < pagerAdapter.getCount(); i++) {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment) pagerAdapter.getCachedFragment(i);
                if (i != currentItem && photoFrag != null) {
                    photoFrag.setCaptionVisible(captionVisible, false);
                }
            }
    		break;
    	case R.id.set_as_wallpaper:
    		setAsWallpaper(pager.getCurrentItem());
    		break;
    	default:
        	// Otherwise the action bar helper or the superclass handles the item
    		if(!ActionBarUtils.handleMenuItem(this, item)){
    			if(!super.onOptionsItemSelected(item)) {
    				handled = false;
    			}
    		}
    		break;
    	}
        
    	return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The group id tells the entries apart: 1 is wallpaper and 3 is share.
        // onContextItemSelected switches on these group ids, since every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        final int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                // Group 2 is not added by onCreateContextMenu; selecting it is reported as handled
                // and does nothing.
                case 2:
                    break;

                case 3:
                {
                    if (shareEnabled) {
                        final Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                }

                // The flag is checked again here, even though the entry is only added when
                // wallpaperEnabled is true.
                case 1:
                    if (wallpaperEnabled) {
                    	setAsWallpaper(currentItem);		
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

	/**
	 * Takes one of two paths. Below Gingerbread, when WallpaperSupport reports no chooser support,
	 * the asset is streamed straight into WallpaperManager. Otherwise it is copied to a file,
	 * found in or added to the media store, and offered through an ACTION_ATTACH_DATA chooser.
	 * wallpaperPending is raised before each direct stream, so the WALLPAPER_CHANGED broadcast can
	 * confirm success.
	 */
	private void setAsWallpaper(int position) {
        Uri wallpaperUri = null;

        if (wallpaperEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsChooser())) {
            final String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        // Closed in a finally block, so the asset stream is released even if
                        // setStream throws.
                        ins.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            final String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // Each call makes a new copy of the asset, so repeated requests leave
                // wallpaper.png, wallpaper1.png and so on in the folder.
                final Uri fileUri = createWallpaperUri(position, wallpaperEnabled);
                final File file = new File(fileUri.getPath());
                final String absolutePath = file.getAbsolutePath();

                // look the copied image up in the media store, or add it there
                final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // An existing row gives a content URI ending in its id; for example, _id 57
                    // becomes …/images/media/57.
                    final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                } else if (file.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put("_data", absolutePath);
                    wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                
                if (wallpaperUri != null) 
                {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the attach intent, WallpaperSupport's fallback
                        // is shown if it has one. Otherwise the asset is streamed directly, as in
                        // the first branch.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
               
                                if (assetPath != "") {
                                    try {   
                                        wallpaperPending = true;
                                        final InputStream ins = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(ins);
                                        } finally {
                                            ins.close();
                                        }
                                    } catch (IOException fail) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    private Uri createWallpaperUri(int position, boolean wallpaper) {

    	final String assetPath = getPhotoAssetPath(position);
    	Uri uri = null;
    	if (assetPath != "") {
    		uri = Uri.parse(assetPath);
    		if (uri != null) {
    			File uriFile = null;
    			final String lastPathSegment = uri.getLastPathSegment();
    			String nameParam = lastPathSegment;
    			String extParam = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

    			// Wallpaper copies are always named "wallpaper" plus the asset's extension, e.g.
    			// "car.png" becomes "wallpaper.png", then "wallpaper1.png" once that exists.
    			if (wallpaper) {
    				if (lastPathSegment != null && !"".equals(lastPathSegment)) {
    					extParam = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
    					nameParam = "wallpaper";
    				} else {
    					nameParam = "wallpaper";
    					extParam = ".jpg";
    				}
    			} else if (lastPathSegment == null || "".equals(lastPathSegment)) {
    				nameParam = "image";
    				extParam = ".jpg";
    			}

    			File globalDir;
    				
    			// From Froyo on, the public Pictures directory comes from the platform API. Older
    			// versions build the same path by hand from the external storage root.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    				globalDir = new File(
    						Environment
    						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
    						File.separator + "Super car Walpapers");
    			} else {
    				globalDir= new File(
    						Environment.getExternalStorageDirectory()
    						+ File.separator + Environment.DIRECTORY_PICTURES
    						+ File.separator + "Super car Walpapers");
    			}

    			// The folder is created on first use, so that uniqueFileUri and the copy have
    			// somewhere to write.
    			if (!globalDir.exists()) {
    				globalDir.mkdirs();
    			}

    			String uniqueUri = globalDir.getAbsolutePath();
    				
    			if (uniqueUri != null) {
    				uniqueUri = uniqueFileUri(uniqueUri, nameParam, extParam);
    			}
    				
    			if (uniqueUri != null) {
    	    		uri = Uri.parse(uniqueUri);
    	    		if (uri != null) {
    	    			uriFile = new File(uri.getPath());    
    	    		}
    	    	} else {
    	    		uri = null;
    	    	}
    			
    			// copy the asset into the new file and let the media scanner know about it
    			if (uriFile != null) {
    				try {
    					final AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
    					copyAssetToFile(fd, uriFile);
    					// The media scanner broadcast lets the new file get a media store row,
    					// which setAsWallpaper then looks up by its _data path.
    					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    				}
    				catch (IOException e) {
    					e.printStackTrace();

    					// no partial copy is left to be offered as the wallpaper
    					uriFile.delete();
    					// The URI is still returned after a failed copy. With the file deleted,
    					// setAsWallpaper finds no file to insert, so unless a row already exists
    					// for that path, nothing is offered.
    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    				}

    			}

    		}
    	}
    	
    	return uri;
    }
    
    private static String uniqueFileUri(String path, String nameParam, String extParam) {
    	String uniqueFileName = nameParam + extParam;
    	File file = new File(path, uniqueFileName);

    	int count = 0;
    	while (file.exists()) {
    		count++;
    		uniqueFileName =  nameParam + count + extParam;
    		file = new File(path, uniqueFileName);
    	}

    	return "file://" + path + File.separator + uniqueFileName;
    }
    
    /**
     * Streams the asset into the file through 8 KB buffered chunks. On an IOException it prints
     * the stack trace and rethrows, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
    	InputStream in = null;
    	OutputStream out = null;

    	try {
    		byte[] buffer = new byte[8192];
    		int read;

    		in = new BufferedInputStream(assetFileDescriptor.createInputStream());
    		out = new BufferedOutputStream(new FileOutputStream(file));

    		while ((read = in.read(buffer)) != -1) {
    			out.write(buffer, 0, read);
    		}

    		// Each stream is closed and then nulled on success, so the finally block does not
    		// close it a second time. After an error, finally closes whatever is still open.
    		in.close();
    		in = null;
    		out.close();
    		out = null;
    	} catch (IOException e) {
    		e.printStackTrace();
    		throw e;
    	} finally {
    		if (in != null) {
    			in.close();
    		}
    		if (out != null) {
    			out.close();
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", captionVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
            // Runs after onCreate has read the same key, and falls back to true in the same way,
            // so both places agree on the value.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
    	}
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Serves one PhotoViewerFragment per entry in the photo_files array. A
     * position-to-weak-reference map lets the activity reach live pages without keeping them from
     * being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
        	final Resources res = getResources();
            // The page count is the array length, read again on each call; the titles and captions
            // arrays must be at least this long for getItem to index them.
            return res.getStringArray(R.array.Gallery42813_photo_files).length;
        }

        public final Fragment getCachedFragment(int position) {
            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
        	final Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery42813_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery42813_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery42813_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    final String assetPath = "Gallery42813/gallery_375738_352826_42813/" + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionVisible, captionStore);           
                }
            }
            return fragment;
        }

        /**
         * 'destroy' the fragment reference
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only the weak reference is cleared; its map entry stays, and getCachedFragment
            // returns null for that page until instantiateItem replaces it.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * Cache the fragment using a weak reference
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The result is cast to PhotoViewerFragment, so getItem must only ever produce that
            // type. Any older reference for the position is cleared before the new one is stored.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment) fragment;            

                final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFrag));
            }
            
            return fragment;
        }
    }
    
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // WALLPAPER_CHANGED arrives for any wallpaper change. The toast appears only when this
            // activity raised wallpaperPending, and clearing the flag stops a second toast for the
            // same request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        // Ads start after the activity has started, and onStop stops them after super.onStop.
        AdLifecycle.start(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        AdLifecycle.stop();
    }

    @Override
    protected void onPause() {
        // Both pause calls run before super.onPause, in reverse of onResume, which resumes ads
        // after super.onResume.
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
    	// AdLifecycle gets the back press before the superclass handles it.
    	AdLifecycle.onBackPressed(this);
        super.onBackPressed();   	

    }
	
}

/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user share a photo, set it
 * as wallpaper, or show and hide captions. The photos are listed in a string-array resource, with
 * title and caption arrays that match it by index. PhotoPagerAdapter builds one
 * PhotoViewerFragment per array entry and keeps weak references to live fragments, so the activity
 * can push the shared captionVisible flag into them while scrolling, on page selection and on
 * toggle. To set a wallpaper, the code either streams the asset straight to WallpaperManager or
 * copies it to public Pictures storage and offers an attach-data chooser; a broadcast receiver
 * confirms a direct set. Each activity lifecycle callback is forwarded to AdLifecycle.
 */
package com.mivorio.dev352826.app375738;

import android.app.Dialog;
import android.app.WallpaperManager;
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
import android.provider.MediaStore.Images.Media;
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

public class Gallery42815 extends SherlockFragmentActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * When true, onCreate reads the "index_position" extra to choose the first page; while it is
	 * false the pager opens on its default first item.
	 */
	private boolean restoreFromIntent = (false);

	/**
	 * Computed once per instance; it gates the wallpaper menu item, the wallpaper context entry
	 * and setAsWallpaper itself.
	 */
	private boolean canSetWallpaper = !DeviceCheck.blocksWallpaper();
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the captions item, and a fresh start (no saved
	 * state) begins with captions hidden.
	 */
	private boolean captionsAvailable = (false);

	/**
	 * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Static, so one manager is shared by every instance of this activity.
	 */
	private static ThemeManager themeManager = new ThemeManager();
	/**
	 * Assigned only once the options menu exists; until then it is null, which is why
	 * onPageSelected checks it before updating the share intent.
	 */
	private ShareActionProvider shareProvider = null;
	private AdLoader adLoader = null;
	/**
	 * Set true just before a direct WallpaperManager.setStream and cleared on IOException or after
	 * the success toast, so only wallpaper changes started here produce that toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Holds the field initializer's value only until onCreate or onRestoreInstanceState overwrites
	 * it.
	 */
	private boolean captionVisible = captionsAvailable;
	private CaptionStore captionStore = null;

	/** Called by the Android system when this activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_viewer);

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarUtils.setup(ab, true, themeManager.getTheme(this, "classic"));
			ActionBarUtils.setTitle(ab, "Lamborghini");
		}

		// A recreated activity keeps the user's toggle (defaulting to true if the key is missing);
		// a fresh start uses captionsAvailable.
		if (savedInstanceState != null) {
			captionVisible = savedInstanceState.getBoolean("CaptionState",
					(true));
		} else {
			captionVisible = captionsAvailable;
		}

		// Must be obtained before the adapter exists, because getItem hands it to every fragment
		// it creates.
		captionStore = CaptionStore.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 20 dp to pixels for the gap between pages; for example, a display density of
		// 2.0 gives a 40 px margin.
		pager.setPageMargin((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));

		pager.setAdapter(pagerAdapter);
		// The listener is attached after the adapter so that page callbacks can reach fragments
		// through applyFragmentState.
		pager.setOnPageChangeListener(this);

		if (restoreFromIntent) {
			int initialListPosition = -1;

			Intent i = getIntent();
			Bundle b = i.getExtras();
			if (b != null) {
				initialListPosition = b.getInt("index_position", -1);
			}

			// -1 marks a missing extra; the pager then stays on its default item.
			if (initialListPosition != -1) {
				pager.setCurrentItem(initialListPosition);
			}
		}
		AdLifecycle.attach(this,
				(LinearLayout) findViewById(R.id.photoAdHolder),
				AdConfig.AdPosition.UP);
		AnalyticsHelper.init(this);
	}

	@Override
	public void onDestroy() {
		// Ads are torn down before super.onDestroy, and the receiver is unregistered last.
		AdLifecycle.destroy(this);
		super.onDestroy();

		this.unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Shows the success toast only while a direct wallpaper set from this activity is pending,
	 * then resets the flag so later wallpaper changes from elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private Intent createShareIntent(int itemPosition) {
		Intent shareIntent = null;

		if (canShare) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			String photoPath = getPhotoAssetPath(itemPosition);

			if (photoPath != "") {
				Uri uri = Uri.parse("content://"
						+ "com.mivorio.dev352826.app375738.provider.FileAssetProvider"
						+ "/" + photoPath);

				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			} else {
				shareIntent = null;
			}
		}

		return shareIntent;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using; a null share intent gives a null
	 * chooser.
	 */
	private Intent createShareChooser(int itemPosition) {
		Intent shareChooser = null;

		if (canShare) {
			Intent shareIntent = createShareIntent(itemPosition);
			if (shareIntent != null) {
				shareChooser = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			}
		}

		return shareChooser;
	}

	/**
	 * Maps a pager position to the asset path under the gallery folder. Positions outside the
	 * photo_files array and blank entries keep the empty default, which callers test before using
	 * the path.
	 */
	private String getPhotoAssetPath(int itemPosition) {
		String path = "";

		Resources r = getResources();
		String[] photos = r.getStringArray(R.array.Gallery42815_photo_files);

		if (itemPosition >= 0 && itemPosition < photos.length) {
			String src = photos[itemPosition];
			if (!"".equals(src)) {
				path = "Gallery42815/" + "gallery_375738_352826_42815/" + src;
			}
		}

		return path;
	}

	/**
	 * Goes through instantiateItem, so a fragment is returned even if it is not yet tracked:
	 * FragmentStatePagerAdapter hands back the fragment it already holds for a position, or
	 * creates one through getItem. The bounds check skips positions such as position + 1 on the
	 * last page.
	 */
	private void applyFragmentState(int position, boolean visible,
			boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(pager, position);

			if (frag != null) {
				frag.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Caption state is applied without animation to the page at position and to the one after it.
		applyFragmentState(position, captionVisible, false);
		applyFragmentState(position + 1, captionVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		pager.stopFling();
		// The newly selected page gets the current caption state without animation; then the share
		// provider, once the menu exists, is pointed at the current photo so the share action
		// follows the visible page.
		applyFragmentState(position, captionVisible, false);

		if (shareProvider != null)
			shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
	}

	/**
	 * getCount is the photo_files array length. fragmentRefs maps each position to a weak
	 * reference, which instantiateItem sets and destroyItem clears, so getFragmentAt returns null
	 * for destroyed or collected fragments instead of keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		private Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			Resources r = getResources();
			// Re-read from resources on every call, so the count always matches the array that
			// getItem indexes.
			return r.getStringArray(R.array.Gallery42815_photo_files).length;
		}

		/**
		 * Returns null if the position was never instantiated, has been destroyed, or its fragment
		 * was garbage-collected.
		 */
		public final Fragment getFragmentAt(int position) {
			Fragment frag = null;

			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null) {
				frag = fragRef.get();
			}

			return frag;
		}

		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment fragment = null;

			Resources r = getResources();
			if (r != null) {
				String[] photoFiles = r
						.getStringArray(R.array.Gallery42815_photo_files);
				String[] photoTitles = r
						.getStringArray(R.array.Gallery42815_photo_titles);
				String[] photoCaptions = r
						.getStringArray(R.array.Gallery42815_photo_captions);
				// All three arrays are indexed by the same position, so the titles and captions
				// arrays need at least as many entries as photo_files. Each new fragment receives
				// the current captionVisible, so freshly created pages match the toggle.
				if (photoFiles != null && photoTitles != null
						&& photoCaptions != null) {
					fragment = PhotoViewerFragment
							.newInstance("Gallery42815/"
									+ "gallery_375738_352826_42815/"
									+ photoFiles[position],
									photoTitles[position],
									photoCaptions[position], captionVisible,
									captionStore);
				}
			}

			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);

			// Only the reference is cleared; the map entry remains, and getFragmentAt then yields
			// null for this position.
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object instance = super.instantiateItem(container, position);

			if (instance != null) {
				Fragment frag = (Fragment) instance;

				// Any earlier reference is cleared before it is replaced, so the map never points
				// at a fragment the adapter has replaced.
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}

				// The cast means every fragment this adapter produces must be a
				// PhotoViewerFragment, matching the casts in applyFragmentState and the captions
				// toggle.
				fragmentRefs.put(position, new WeakReference<Fragment>(
						(PhotoViewerFragment) frag));
			}

			return instance;
		}
	}

	/**
	 * Both are assigned in onCreate; the page callbacks and menu handlers rely on that having run.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int pendingIndex = -1;

	// ///////////////////////////////////////////////////////////
	// Dialogs
	// ///////////////////////////////////////////////////////////

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 is the about dialog, requested by showDialog(0) from the about menu item.
		case 0:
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

	// ///////////////////////////////////////////////////////////
	// ActionBar
	// ///////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		// The viewer menu is inflated first and its unavailable items are removed; the default
		// menu is inflated afterwards so its items follow.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsAvailable)
				menu.removeItem(R.id.captions);
			if (!canShare)
				menu.removeItem(R.id.share);
			if (!canSetWallpaper)
				menu.removeItem(R.id.set_as_wallpaper);
			inflater.inflate(R.menu.default_options_menu, menu);
		}

		// The share item is still present only when canShare is true; its action provider keeps a
		// share history in the named file and starts with the current photo.
		MenuItem actionItem = menu.findItem(R.id.share);
		if (actionItem != null) {
			shareProvider = (ShareActionProvider) actionItem.getActionProvider();
			shareProvider.setShareHistoryFileName("share_history.xml");
			if (shareProvider != null)
				shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.share:
			Intent intent = createShareChooser(pager.getCurrentItem());
			startActivity(intent);
			break;

		case R.id.about:
			showDialog(0);
			break;

		case R.id.set_as_wallpaper:
			setAsWallpaper(pager.getCurrentItem());
			break;

		case R.id.captions:
			// Show or hide captions.
			captionVisible = !captionVisible;

			// The current page animates its change, while other tracked fragments switch
			// instantly; pages not yet created take the new state from getItem or from
			// applyFragmentState while scrolling.
			int currentPos = pager.getCurrentItem();
			applyFragmentState(currentPos, captionVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment photoFrag = (PhotoViewerFragment) pagerAdapter
						.getFragmentAt(i);
				if (i != currentPos && photoFrag != null) {
					photoFrag.setCaptionVisible(captionVisible, false);
				}
			}

			break;

		default:
			// Items not listed above go first to ActionBarUtils, and to the superclass only if
			// ActionBarUtils does not handle them.
			if (!ActionBarUtils.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}

		return handled;
	}

	// ///////////////////////////////////////////////////////////
	// ContextMenu
	// ///////////////////////////////////////////////////////////

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			// The group id encodes the action (1 for wallpaper, 3 for share), while every item id
			// is 0, which is why onContextItemSelected switches on getGroupId.
			menu.add(1, 0, 0,
					R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int photoPosition = pager.getCurrentItem();

		if (photoPosition != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					setAsWallpaper(photoPosition);
				}
				break;
			// Group 2 has no action but is still reported as handled.
			case 2:
				break;
			case 3:
				if (canShare) {
					Intent intent = createShareChooser(photoPosition);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Takes one of two paths. Before Gingerbread, and without chooser support, it streams the
	 * asset directly to WallpaperManager, and the receiver confirms success. Otherwise it copies
	 * the asset to Pictures, finds or creates its MediaStore row and launches an
	 * ACTION_ATTACH_DATA chooser; if no activity handles it, a fallback dialog or the direct
	 * stream is used instead.
	 */
	private void setAsWallpaper(int itemPosition) {
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.supportsChooser()) {

				String photoPath = getPhotoAssetPath(itemPosition);

				// Use the wallpaper manager
				if (photoPath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast triggered by
						// this call finds the flag already true.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(
								photoPath);
						try {
							WallpaperManager.getInstance(Gallery42815.this)
									.setStream(stream);
						} finally {
							stream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery42815.this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (canSetWallpaper) {
					String photoPath = getPhotoAssetPath(itemPosition);

					if (photoPath != "") {
						Uri imageUri = copyImageToPictures(itemPosition,
								canSetWallpaper);

						File f = new File(imageUri.getPath());
						String pathToImage = f.getAbsolutePath();

						String[] projection = { MediaStore.Images.ImageColumns._ID };

						Uri uri = null;

						Cursor cursor = getContentResolver().query(
								Media.EXTERNAL_CONTENT_URI, projection,
								Media.DATA + "=? ",
								new String[] { pathToImage }, null);
						// An existing row is reused: its _ID is appended to the content URI, e.g.
						// id 57 gives EXTERNAL_CONTENT_URI/57.
						if (cursor != null && cursor.moveToFirst()) {
							int imageId = cursor.getInt(cursor
									.getColumnIndex(Media._ID));
							uri = Uri.withAppendedPath(
									Media.EXTERNAL_CONTENT_URI, "" + imageId);
						} else if (f.exists()) {
							ContentValues values = new ContentValues();
							values.put(Media.DATA, pathToImage);
							uri = getContentResolver().insert(
									Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							String mime = "image/*";
							intent.setDataAndType(uri, mime);
							intent.putExtra("mimeType", mime);

							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							// Wrapping the chooser in a new task lets the receiving app run
							// outside this activity's task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooser);
							} catch (android.content.ActivityNotFoundException e) {
								// If no app accepts ACTION_ATTACH_DATA, the platform fallback is
								// preferred, and the direct WallpaperManager path is used only
								// when no fallback exists.
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {
										// Use the wallpaper manager
										if (photoPath != "") {
											try {
												wallpaperPending = true;
												InputStream stream = getResources()
														.getAssets()
														.open(photoPath);
												try {
													WallpaperManager
															.getInstance(
																	Gallery42815.this)
															.setStream(stream);
												} finally {
													stream.close();
												}
											} catch (IOException io) {
												wallpaperPending = false;
												Toast.makeText(
														Gallery42815.this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									} catch (NullPointerException npe) {
										// Ignored.
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri copyImageToPictures(int itemPosition, boolean isWallpaper) {
		Uri outputUri = null;
		String photoPath = getPhotoAssetPath(itemPosition);

		if (photoPath != "") {
			Uri assetUri = Uri.parse(photoPath);

			if (assetUri != null) {
				String filename = null;
				String extension = null;

				filename = assetUri.getLastPathSegment();
				// The extension keeps its dot and comes from the last one, e.g. "a.b.png" gives
				// ".png"; the asset name needs a dot, because lastIndexOf returns -1 otherwise and
				// substring then throws.
				extension = filename.substring(filename.lastIndexOf("."));

				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename
								.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}
				// Use a path like "Pictures/Super car Walpapers/<filename+ext>"
				File exportDir = null;
				// From Froyo on, the public Pictures directory comes from the platform API; older
				// builds assemble the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Super car Walpapers");
				} else {
					exportDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "Pictures"
							+ File.separator + "Super car Walpapers");
				}

				// mkdirs also creates any missing parent directories on the first export.
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}

				String path = null;
				File outputFile = null;
				Uri outputUriFile = null;

				try {
					path = exportDir.getAbsolutePath();
					if (path != null) {
						path = uniqueFileUri(path, filename, extension);
					}

					if (path != null) {
						outputUriFile = Uri.parse(path);
						if (outputUriFile != null) {
							outputFile = new File(outputUriFile.getPath());
						}
					}

					if (outputFile != null) {
						AssetFileDescriptor descriptor = getResources()
								.getAssets().openFd(photoPath);

						copyAsset(descriptor, outputFile);

						// Asks the media scanner to index the copy, so the MediaStore lookup and
						// gallery apps can see it.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								outputUriFile));
					}
				} catch (IOException e) {
					e.printStackTrace();
					// No partial copy is left to be offered as the wallpaper.
					outputFile.delete();
					Toast.makeText(Gallery42815.this,
							R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}

				outputUri = outputUriFile;
			}
		}

		return outputUri;
	}

	private static String uniqueFileUri(String path, String prefix,
			String suffix) {

		String baseFilename = prefix + suffix;
		File f = new File(path, baseFilename);

		int counter = 0;
		while (f.exists()) {
			baseFilename = prefix + ++counter + suffix;
			f = new File(path, baseFilename);
		}

		return "file://" + path + File.separator + baseFilename;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and any
	 * IOException is logged and rethrown so the caller's handler shows the failure toast.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor,
			File outputFile) throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(
					assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

	}

	// ///////////////////////////////////////////////////////////
	// Instance state
	// ///////////////////////////////////////////////////////////

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored under "CaptionState", the same key that onCreate and onRestoreInstanceState
			// read back.
			outState.putBoolean("CaptionState", captionVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The flag is restored before super restores the rest of the state; a missing key
			// defaults to true, as in onCreate.
			captionVisible = savedInstanceState
					.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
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
		// Both forms of AdLifecycle.pause run before super.onPause, mirroring onResume, which
		// resumes ads only after super.onResume.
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
		// The ad code sees the back press before the default handling finishes the activity.
		AdLifecycle.onBackPressed(this);
		super.onBackPressed();
	}
}

/*
 * Shows a fixed set of bundled photos as swipeable pages and lets the user share the current
 * photo, set it as wallpaper, or toggle its caption. A string-array resource holds the photo file
 * names, and getPhotoPath turns a pager position into an asset path that both the share intent and
 * the wallpaper flow use. The adapter keeps weak references to live fragments by position, so a
 * caption change can reach pages that are already built. Setting a wallpaper either streams the
 * asset straight into WallpaperManager, or copies it to public storage, registers it with the
 * media store and offers a chooser. A receiver registered in onCreate and removed in onDestroy
 * reports success only while wallpaperPending is set.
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

public class Gallery42817 extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int lastPosition = -1;
	/**
	 * While false, onCreate ignores any "index_position" extra and the pager opens at its first
	 * page.
	 */
	private boolean hasIndexExtra = false;
	private boolean wallpaperSupported = !DeviceCheck.blocksWallpaper();
	private boolean shareEnabled = true;
	private boolean captionsAllowed = false;
	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, so it must stay a
	 * single final object.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private ShareActionProvider shareProvider = null;
	private AdLoader adLoader = null;
	/**
	 * Set just before a direct WallpaperManager write and cleared on IOException or by the
	 * receiver, so the success toast appears only for changes this activity started.
	 */
	private boolean wallpaperPending = false;
	private boolean captionVisible = captionsAllowed;
	private CaptionStore captionStore = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.photo_viewer);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarUtils.setup(bar, true, themeManager.getTheme(this, "classic"));
			ActionBarUtils.setTitle(bar, "Koenigsegg");
		}

		// A restored bundle without the key defaults to true; a fresh launch uses captionsAllowed
		// instead.
		if (icicle != null) {
			captionVisible = icicle.getBoolean("CaptionState", true);
		} else {
			captionVisible = captionsAllowed;
		}


		captionStore = CaptionStore.getInstance(this);

		// Listens for every wallpaper change, including ones made by the chooser apps started from
		// setAsWallpaper.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Set up fragment pager
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		float pageMargin = 20;
		// Converts 20 dp to pixels for the current display, e.g. a density of 2.0 gives 40 px; the
		// int cast below truncates any fraction.
		pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin, getResources().getDisplayMetrics());
		pager.setPageMargin((int)pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (hasIndexExtra) {
			// -1 means no index was supplied, which leaves the pager on its default page.
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", index);
			}
			if (index != -1) {
				pager.setCurrentItem(index);
			}
		}

		AdLifecycle.attach(this, (LinearLayout)findViewById(R.id.photoAdHolder), AdConfig.AdPosition.UP);

		AnalyticsHelper.init(this);
	}

	@Override
	public void onDestroy() {
		AdLifecycle.destroy(this);

		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Returns null when sharing is off or the position has no file. Otherwise the stream URI is
	 * the provider authority followed by the asset path, e.g. a file "a.jpg" gives
	 * ".../FileAssetProvider/Gallery42817/gallery_375738_352826_42817/a.jpg".
	 */
	private Intent createShareIntent(int position) {
		Intent intent = null;
		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			String assetName = getPhotoPath(position);
			if (assetName != "") {
				Uri uri = Uri.parse("content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/" + assetName);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else {
				intent = null;
			}

		}
		return intent;
	}

	/**
	 * A null intent from createShareIntent passes through unwrapped, so callers must check for
	 * null before starting it.
	 */
	private Intent createShareChooser(int position) {
		Intent intent = null;
		if (shareEnabled) {
			intent = createShareIntent(position);
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Yields "" for an out-of-range position or a blank array entry, e.g. position 5 in a
	 * five-entry array. Callers test for "" to skip sharing or wallpaper work.
	 */
	private String getPhotoPath(int position) {
		String assetName = "";
		String[] assetArray = getResources().getStringArray(R.array.Gallery42817_photo_files);
		if (position >= 0 && position < assetArray.length) {
			String file = assetArray[position];
			if (!"".equals(file)) {
				String basePath = "Gallery42817/gallery_375738_352826_42817";
				assetName = basePath + "/" + file;
			} else {
				assetName = "";
			}
		}

		return assetName;
	}

	/**
	 * The position is bounds-checked against getCount. instantiateItem returns the fragment the
	 * manager already holds or builds a new one, and it also refreshes the adapter's weak
	 * reference.
	 */
	private void updateCaptionAt(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			final PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		// While scrolling, the page at position and the one to its right can both be visible, so
		// both get the current state; position+1 past the end is rejected by updateCaptionAt.
		updateCaptionAt(position, captionVisible, false);
		updateCaptionAt(position+1, captionVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageSelected(int position) {
		pager.stopFling();

		updateCaptionAt(position, captionVisible, false);

		// shareProvider stays null until the options menu has been created with a share item.
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
		// Id 0 is the one the about menu item passes to showDialog.
		case 0:
			dlg = AboutDialogs.create(this);
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}

		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// Items are removed from the photo menu before the default menu is appended, so only
			// disabled features disappear.
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if (!shareEnabled) {
				menu.removeItem(R.id.share);
			}
			if (!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
			inflater.inflate(R.menu.default_options_menu, menu);
		}

		// findItem returns null when the share item was removed, which leaves shareProvider null
		// and makes onPageSelected skip share updates.
		MenuItem item = menu.findItem(R.id.share);
		if (item != null) {
			shareProvider = (ShareActionProvider)item.getActionProvider();

			shareProvider.setShareHistoryFileName("share_history.xml");

			if (shareProvider != null) {
				shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareChooser(pager.getCurrentItem()));
			break;
		case R.id.about:
			showDialog(0);
			break;
		case R.id.captions:
		{
			// The toggled flag is also read by getItem for pages built later and saved in
			// onSaveInstanceState.
			captionVisible = !captionVisible;

			int currentPos = pager.getCurrentItem();
			updateCaptionAt(currentPos, captionVisible, true);

			// Update the other cached pages without animation
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// getFragment returns null for pages never built, destroyed or garbage-collected,
				// and those are skipped.
				PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.getFragment(i);
				if (i != currentPos && frag != null) {
					frag.setCaptionVisible(captionVisible, false);
				}
			}
			break;
		}
		case R.id.set_as_wallpaper:
			setAsWallpaper(pager.getCurrentItem());
			break;
		default:
			// The result is false only when neither the helper nor the superclass consumes the
			// item.
			if (ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
				handled = true;
			} else {
				handled = false;
			}
			break;
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported) {
			// Every item id is 0, so onContextItemSelected tells the actions apart by group: 1 is
			// wallpaper and 3 is share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = pager.getCurrentItem();

		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperSupported) {
					setAsWallpaper(position);
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareChooser(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				// Unknown groups are handed to the superclass directly and bypass the handled
				// flag.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	private void setAsWallpaper(int position) {
		if (wallpaperSupported) {

			Uri uri = null;

			// Below API 9 without native support, set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsChooser()) {
				String assetName = getPhotoPath(position);
				if (assetName != "") {
					try {
						wallpaperPending = true;
						// The asset is closed in the finally block even if setStream throws; an
						// IOException from either call clears the pending flag and shows the
						// failure toast.
						InputStream in = getResources().getAssets().open(assetName);
						try {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(in);
						} finally {
							in.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperSupported) {
				String assetName = getPhotoPath(position);
				if (assetName != "") {
					// Copy the asset to external storage and register it with the media store
					final Uri imageFileUri = createWallpaperFile(position, wallpaperSupported);

					File imageFile = new File(imageFileUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					String[] projection = { MediaStore.Images.Media._ID };
					ContentResolver cr = getContentResolver();
					// Looking up an existing row by path lets repeated attempts reuse its id
					// instead of inserting another entry.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);

					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						int id = cursor.getInt(idIndex);
						// Builds a content URI from the row id, e.g. id 42 gives
						// EXTERNAL_CONTENT_URI followed by "/42".
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (uri != null) {
						// ACTION_ATTACH_DATA asks another app to use the image; the chooser lists
						// each app that accepts it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						final String title = getString(R.string.set_as_chooser_title);
						intent = Intent.createChooser(intent, title);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No activity can take the image, so fall back
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								// Set the wallpaper directly from the asset
								try {
									if (assetName != "") {

										try {
											wallpaperPending = true;
											InputStream in = getResources().getAssets().open(assetName);
											try {
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(in);
											} finally {
												in.close();
											}
										} catch (IOException ex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}

									}
								} catch (NullPointerException ex) {
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri createWallpaperFile(int position, boolean wallpaper) {
		AssetFileDescriptor afd = null;
		File dst = null;
		Uri dstUri = null;
		String assetUrl = getPhotoPath(position);

		if (assetUrl != "") {
			Uri uri = Uri.parse(assetUrl);
			if (uri != null) {
				String imgFile = uri.getLastPathSegment();
				// Keeps the extension with its dot, e.g. "car.png" gives ".png".
				String newFileExtension = imgFile.substring(imgFile.lastIndexOf("."));
				String newFileName = imgFile;

				// For wallpapers the base name becomes "wallpaper" and the original extension is
				// kept, so "car.png" becomes "wallpaper" plus ".png".
				if (wallpaper) {
					if (imgFile == null || "".equals(imgFile)) {
						newFileName = "wallpaper";
						newFileExtension = ".jpg";
					} else {
						newFileName = "wallpaper";
						newFileExtension = imgFile.substring(imgFile.lastIndexOf("."));
					}
				} else {
					if (imgFile == null || "".equals(imgFile)) {
						newFileName = "image";
						newFileExtension = ".jpg";
					}
				}

				File dirFile = null;

				// API 8 and later ask the platform for the public Pictures directory; older builds
				// form the same path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Super car Walpapers");
				} else {
					dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Super car Walpapers");
				}

				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				String dstFile = dirFile.getAbsolutePath();

				if (dstFile != null) {
					dstFile = uniqueFileUri(dstFile, newFileName, newFileExtension);
				}

				if (dstFile != null) {
					dstUri = Uri.parse(dstFile);
					if (dstUri != null) {
						dst = new File(dstUri.getPath());
					}
				}

				if (dst != null) {
					try {
						afd = getResources().getAssets().openFd(assetUrl);
						copyAssetToFile(afd, dst);
						// Asks the media scanner to index the new file so gallery apps can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
					} catch (IOException e) {
						e.printStackTrace();
						// No partial copy is left to be offered as the wallpaper.
						dst.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return dstUri;
	}

	private static String uniqueFileUri(String dstFile, String newFileName, String newFileExtension) {
		String imgFile = newFileName + newFileExtension;

		String imgFileURI = null;

		File file = new File(dstFile, imgFile);
		int num = 0;

		while (file.exists()) {
			num++;

			imgFile = newFileName + num + newFileExtension;
			file = new File(dstFile, imgFile);
		}

		imgFileURI = "file://" + dstFile + File.separator + imgFile;

		return imgFileURI;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Errors are printed and rethrown, so
	 * createWallpaperFile can delete the partial file and show its toast.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			for (;;) {
				int read = in.read(buffer);
				if (read == -1)
					break;
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter saves and discards off-screen fragments. The weak-reference map
	 * lets the activity reach the ones still alive without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		private Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The count comes from the file array, and getItem indexes the title and caption
			// arrays at the same positions, so all three arrays must have the same length.
			return getResources().getStringArray(R.array.Gallery42817_photo_files).length;
		}

		public final Fragment getFragment(int position) {
			Fragment frag = null;
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				frag = ref.get();
			}
			return frag;
		}

		/**
		 * Called by the superclass only when no fragment exists for the position; each new page
		 * starts with the activity's current captionVisible.
		 */
		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment item = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] assetArray = resources.getStringArray(R.array.Gallery42817_photo_files);
				String[] titleArray = resources.getStringArray(R.array.Gallery42817_photo_titles);
				String[] captionArray = resources.getStringArray(R.array.Gallery42817_photo_captions);

				if (assetArray != null && titleArray != null && captionArray != null) {
					// Uses the same prefix as getPhotoPath, so the page and the share and
					// wallpaper actions refer to the same asset.
					String photoAssetPath = "Gallery42817/gallery_375738_352826_42817/" + assetArray[position];
					String title = titleArray[position];
					String caption = captionArray[position];
					item = PhotoViewerFragment.newInstance(photoAssetPath, title, caption, captionVisible, captionStore);
				}
			}
			return item;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clearing the reference makes getFragment return null for this position until the
			// page is built again.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

			// The superclass returns the existing fragment or builds one through getItem. The
			// reference is replaced each time, so the map always points at the latest fragment for
			// the position.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment)obj;

				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return obj;
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The broadcast arrives for any wallpaper change, so the pending flag limits the toast
			// to changes this activity started.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Shared by every instance of the activity; onCreate uses it to pick the action bar theme.
	 */
	private static ThemeManager themeManager = new ThemeManager();

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {
			// The key matches the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Missing keys default to true, as in onCreate.
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);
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
}

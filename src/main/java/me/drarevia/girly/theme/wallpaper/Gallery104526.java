/*
 * Shows a set of photos stored as app assets as a grid of square thumbnails, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or share it.
 * getPhotoPath turns a position into an asset path. exportPhotoUri copies that asset into the
 * public Pictures folder, and setWallpaper registers the copy with MediaStore and hands it to a
 * chooser, falling back to WallpaperManager. Setting wallpaper needs the storage-write permission,
 * so onContextItemSelected keeps the position in pendingPosition, and onRequestPermissionsResult
 * resumes with it once permission is granted. The wallpaperSetting flag is raised only before a
 * direct WallpaperManager write, and the receiver registered in onCreate and unregistered in
 * onDestroy clears it.
 */
package me.drarevia.girly.theme.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo index of the gallery. Entries can be opened, exported and set as
 * wallpaper, or shared.
 */
public class Gallery104526 extends AndromoActivity implements ItemClickListener {

	/**
	 * Static, so the view holders also read it to decide whether to attach a context menu and add
	 * the share entry.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Read once when the class loads. Every wallpaper path in the activity and the view holders
	 * checks it.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();


	//request code used to validate permissions given by users.
	int permissionRequestCode;
	/**
	 * -1 means not yet loaded; onCreate fills it from LayoutPreferences only while it is still -1.
	 */
	int layoutIndex = -1;
	private int lastIndex = -1;
	/**
	 * Side length in pixels of each square thumbnail, computed in onCreate and passed to the
	 * adapter.
	 */
	private int itemSize = 0;
	/**
	 * Number of grid columns, chosen in onCreate so that spanCount * itemSize fits the screen
	 * width.
	 */
	private int spanCount = 0;

	// 0 = list, 1 = grid
	private int layoutMode = 1;

	/**
	 * Position chosen from the context menu, kept so that setWallpaper can run again after the
	 * asynchronous permission request returns.
	 */
	private int pendingPosition;
	//This variable is a flag used to detect if wallpaper has been set successfully
	private boolean wallpaperSetting = false;
    /*
     * Layout manager for the gallery contents. This defaults to GridLayoutManager
	 * in the current implementation.
     */
	protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
	PhotoGridAdapter adapter;
	/*
	 * This BroadcastReceiver listens to change wallpaper notification.
	 * and shows toast message when wallpaper has been successfully changed.
	 * */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * Export the given photo file to external location. The function returns
	 * Uri object pointing to the newly exported file.
	 * Returns null if failed
	 *
	 * @param position    the index position of photo array that points to a photo file. Note that invalid index value will
	 *                    cause IndexOutOfBoundsException
	 * @param isWallpaper identify whether the photo is going to be set as wallpaper
	 * @return Uri of newly exported file
	 */
	private Uri exportPhotoUri(int position, boolean isWallpaper) {
		String path = getPhotoPath(position);
		Uri result = null;
		File destinationFile = null;
		if (path != "") {
			Uri u = Uri.parse(path);
			if (u != null) {
				String baseName = u.getLastPathSegment();
				// Extension keeps the leading dot and starts at the last dot, so "a.b.png" gives
				// ".png" and a name without a dot gives "".
				String extension = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : "";
				// Wallpaper exports always take the base name "wallpaper" and keep the asset's
				// extension. Repeated exports therefore become wallpaper.png, wallpaper1.png and
				// so on.
				if (isWallpaper) {
					if (baseName == null || "".equals(baseName)) {
						baseName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : "";
						baseName = "wallpaper";
					}
				} else {
					if (baseName == null || "".equals(baseName)) {
						baseName = "image";
						extension = ".jpg";
					}
				}

				// create export directory if one wasn't created
				// Note that we put some code here for different SDK levels.
				File pictureFolder;
				// On FROYO and later the public Pictures directory comes from the platform API.
				// Older builds build the same Pictures subfolder by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureFolder = new File(Environment.
							getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES),
							File.separator +
							"Girly Theme Wallpaper"
					);
				} else {
					pictureFolder = new File(
							Environment.getExternalStorageDirectory() +
							File.separator +
							"Pictures" +
							File.separator +
							"Girly Theme Wallpaper");
				}
				if (!pictureFolder.exists()) pictureFolder.mkdirs();
				// find unique file name
				String uniqueUri = pictureFolder.getAbsolutePath();
				if (uniqueUri != null) {
					uniqueUri = findUniqueFileUri(uniqueUri, baseName, extension);
				}
				// result is assigned before the copy; an IOException while copying deletes the
				// partial file and returns null instead.
				if (uniqueUri != null) {
					result = Uri.parse(uniqueUri);
					if (result != null) destinationFile = new File(result.getPath());
				}
			}
		}
		// copy file
		if (destinationFile != null) {
			try {
				AssetManager assetManager = this.getResources().getAssets();
				// The asset is opened by its path relative to the assets root. openFd throws an
				// IOException for assets stored compressed, which lands in the catch below.
				AssetFileDescriptor assetDescriptor = assetManager.openFd(path);
				copyAsset(assetDescriptor, destinationFile);
				// create a broadcast intent so the new file will be immediately accessible to user
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
				this.sendBroadcast(mediaScanIntent);
			} catch (IOException e) {
				e.printStackTrace();
				// Removes the partial copy so that no truncated image stays in the Pictures
				// folder.
				destinationFile.delete();
				result = null;
			}
		}
		return result;
	}

	private static String findUniqueFileUri(String baseUri, String baseName, String extension) {
		String fileName = baseName + extension;
		File file = new File(baseUri, fileName);
		int count = 0;
		while (file.exists()) {
			count++;
			fileName = baseName + count + extension;
			file = new File(baseUri, fileName);
		}
		return ContentResolver.SCHEME_FILE + "://" + baseUri + File.separator + fileName;
	}

	/**
	 * Streams the asset into the destination in 8 KB chunks and closes both streams in finally.
	 * Each IOException is printed and then rethrown, so exportPhotoUri can delete the file and
	 * return null.
	 */
	private static void copyAsset(AssetFileDescriptor asset, File destination)
			throws IOException {
		final int BUFFER_SIZE = 8192;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			bis = new BufferedInputStream(asset.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destination));
			int len;
			// read returns -1 at end of stream. Only the len bytes actually read are written, so
			// the last, shorter chunk is not padded.
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position in the photo_files string array to an asset path under the gallery folder.
	 * An empty entry yields "", which callers treat as "no photo". An out-of-range position throws
	 * an ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		int arrayId = R.array.Gallery104526_photo_files;
		Resources res = getResources();
		String[] files = res.getStringArray(arrayId);
		if (!"".equals(files[position])) {
			return "Gallery104526/gallery_672039_611758_104526/" + files[position];
		}
		return "";
	}

	/**
	 * Exports the photo, finds or creates its MediaStore row, and offers it through an
	 * ACTION_ATTACH_DATA chooser. If no activity handles the chooser, it uses the fallback handler
	 * or writes the asset straight to WallpaperManager. Failures show the failed_to_set_wallpaper
	 * toast.
	 */
	private void setWallpaper(int position) {
		//Does nothing when the wallpaper feature is disabled.
		if (wallpaperEnabled) {
			// Devices below GINGERBREAD without chooser support skip the export and MediaStore
			// steps and go to the direct write in the else branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
				if(wallpaperEnabled) {
					String srcPath = getPhotoPath(position);
					String MIME_TYPE = "image/*";
					if (srcPath != "") {
						// wallpaperEnabled is true inside this branch, so the export is always
						// named as a wallpaper file.
						Uri dstUri = exportPhotoUri(position, wallpaperEnabled);
						if (dstUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File destinationFile = new File(dstUri.getPath());

						Uri SrcImageUri = null;
						String path = destinationFile.getAbsolutePath();

						ContentResolver cr = getContentResolver();
						//look up image file in MediaStore's database that targets phone's external storage
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
						//get the output image's URI
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							SrcImageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						} else if (destinationFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							SrcImageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();

						if (SrcImageUri != null) {
							// Launch Activity to crop/set image
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(SrcImageUri, MIME_TYPE);
							intent.putExtra("mimeType", MIME_TYPE);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								// Throws ActivityNotFoundException when nothing can handle the
								// chooser intent, which leads to the fallbacks below.
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// Chooser intent is not supported by this device. Launch the
								// built-in wallpaper chooser or set the wallpaper directly.
								if (WallpaperSupport.hasFallbackHandler()) {
									// If chooser for setting wallpaper already exists, launch it.
									WallpaperSupport.handleFallback(this);
								} else {
									try {
										if (srcPath != "") {
											// Raised before the write so that the
											// wallpaper-changed broadcast, when it arrives, shows
											// the success toast.
											wallpaperSetting = true;
											// The fallback streams the original asset, not the
											// exported copy.
											InputStream is = getResources().getAssets().open(srcPath);
											WallpaperManager mgr =
													WallpaperManager.getInstance(this);
											try {
												mgr.setStream(is);
											} finally {
												is.close();
											}
											getActivityTitleForAnalytics();
										}
									} catch (IOException e1) {
										// Cleared on failure so that a later wallpaper change from
										// elsewhere does not show a success toast.
										wallpaperSetting = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									} catch (NullPointerException npe) {
										// ignored
									}
								}
							}
						}
					}
				}
			} else {
				String path = getPhotoPath(position);
				if (path != "") {
					try {
						// Same direct write as the fallback above. The flag is raised first and
						// cleared on an IOException.
						wallpaperSetting = true;
						InputStream is = getResources().getAssets().open(path);
						WallpaperManager mgr =
								WallpaperManager.getInstance(this);
						try {
							mgr.setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e1) {
						wallpaperSetting = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	/*
	 * Callback method invoked by RecyclerView adapter when gallery entry is clicked.
	 * */
	@Override
	public final void onItemClick(int position) {
		// The detail activity is looked up by name at runtime. If that class cannot be found, the
		// tap is silently ignored.
		try {
			Class<?> galleryItemActivity =
					Class.forName("me.drarevia.girly.theme.wallpaper.Gallery104526_Content");
			Intent intent = new Intent(this, galleryItemActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The tapped adapter position goes to the detail screen under the key
			// "index_position".
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
			return;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery104526_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string-array resource, not from code.
		int arrayId = R.array.activity_000_classes;
		Resources res = getResources();
		String[] hierarchy = res.getStringArray(arrayId);
		return hierarchy;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position and the group id carries the action. Both are
		// set in ThumbnailViewHolder.onCreateContextMenu.
		int menuItemIndex = item.getItemId();
		// -1 matches RecyclerView.NO_POSITION, which getAdapterPosition returns for an unbound
		// holder. Such items go to the superclass.
		if (menuItemIndex != -1) {

			switch (item.getGroupId()) {
				case 1: // Set as wallpaper
				{
					if(wallpaperEnabled) {
						// Request code 2 must match the case in onRequestPermissionsResult, which
						// resumes with pendingPosition.
						permissionRequestCode = 2;
						pendingPosition = menuItemIndex;



						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String title1 = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener mPermissionDialog = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												//Sends a dialogue requesting permission
												ActivityCompat.requestPermissions(Gallery104526.this,
														new String[]{Manifest.permission
																.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												// Do nothing
												break;
										}

									}
								};
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(title1).setPositiveButton(android.R.string.ok, mPermissionDialog).setNegativeButton(android.R.string.cancel, mPermissionDialog).create().show();

							} else {

								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);

							}
							// The menu event counts as handled even though nothing is set yet. The
							// wallpaper is applied later, in onRequestPermissionsResult, if
							// permission is granted.
							return true;

						} else {
							// Set as wallpaper
							setWallpaper(pendingPosition);
						}
					}
				}
				break;
				// Group 2 is consumed with no action, and no menu entry is added with that group.
				case 2:
					break;
				case 3: // Share
				{
					Intent intent = null;
					if (shareEnabled) {
						// The stream URI points at the FileAssetProvider authority followed by the
						// asset path. The MIME type is image/jpeg whatever the file's extension.
						intent = new Intent(Intent.ACTION_SEND);
						String MIME_TYPE = "image/jpeg";
						intent.setType(MIME_TYPE);
						String srcPath = getPhotoPath(menuItemIndex);
						if (srcPath != "") {
							intent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + srcPath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));

						} else {
							// For an empty asset entry no intent is started, but the event still
							// counts as handled.
							intent = null;
						}
					}
					if (intent != null){
						startActivity(intent);
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Register wallpaper change notification receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(this.wallpaperReceiver, filter);

		if(layoutIndex == -1){
			layoutIndex = LayoutPreferences.getLayoutIndex(this);
		}

		setToolbarTitle(R.string.Gallery104526_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
			Context context = this;

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			Display display = wm.getDefaultDisplay();
			/* Fit square thumbnails of about a third of the smaller screen side
			   across the screen width.
			*/

			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = (int) (display.getWidth() / itemSize);
			if (spanCount < display.getWidth() / (double) itemSize)
				spanCount++;
			itemSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);
			// layoutMode is fixed at 1, so the grid is used. Any other value falls back to a
			// single-column list.
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);
			// specify an adapter
			adapter = new PhotoGridAdapter(this, itemSize, this);

			// Spacing is added only to the grid layout.
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		/*
		 * Load ads
		 * */
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Ads are loaded here and again in onDelayedAdLoad into the same container.
		AdLoader.load(this, contentAdLayout);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//Unregister to stop listening to wallpaper change notification
		unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// Only code 2, the wallpaper request, is handled here. Other codes go to the superclass.
		switch (requestCode) {
			case 2: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted
					setWallpaper(pendingPosition);

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Adapter for the gallery's thumbnail grid.
	 */
	public static final class PhotoGridAdapter extends RecyclerView.Adapter {

		/**
		 * Supplies one thumbnail per entry of the photo_index_files array, each sized to the
		 * square side computed in onCreate.
		 */
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;

		/**
		 * Forwards taps to the activity's onItemClick. On long press it builds the menu whose
		 * group and item ids onContextItemSelected decodes.
		 */
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public ThumbnailViewHolder(View itemView, int itemSize, ItemClickListener listener) {
				super(itemView);
				this.clickListener = listener;
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one menu action is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces the thumbnail view to a square of itemSize pixels on each side.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// The listener receives the holder's current adapter position, not the
					// position it was bound at.
					int position = getAdapterPosition();
					clickListener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Group 1 means wallpaper and group 3 means share, and the item id is the
					// position. These values must match the cases in onContextItemSelected.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private ItemClickListener listener;
		Resources resources;
		/**
		 * This thumbnail array is a different resource from the photo_files array that
		 * getPhotoPath reads. The same position indexes both.
		 */
		int photoFilesArrayId = R.array.Gallery104526_photo_index_files;
		String[] photoFiles;
		private int thumbSize;

		public PhotoGridAdapter(Context context, int itemSize, ItemClickListener listener) {

			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbSize = itemSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailViewHolder tHolder = (ThumbnailViewHolder) holder;
			if (tHolder == null || tHolder.thumbnail == null) return;
			// Uses the same asset folder prefix as getPhotoPath.
			String filePath = "Gallery104526/gallery_672039_611758_104526/" + photoFiles[position];
			BitmapLoadCallback loaderCallback = new BitmapLoadCallback(tHolder.thumbnail, filePath);
			// The tag holds the requested path while the load may still be pending. A bitmap
			// returned at once is shown immediately and the tag is cleared.
			tHolder.thumbnail.setTag(filePath);

			BitmapDrawable bitmapDrawable = this.imageLoader.loadBitmap(filePath, loaderCallback);

			if (bitmapDrawable != null) {
				tHolder.thumbnail.setImageDrawable(bitmapDrawable);
				tHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The view is inflated against the parent for layout params but not attached, because
			// RecyclerView attaches it itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailViewHolder(view, thumbSize, listener);
		}
	}

	/**
	 * Shows the success toast only while wallpaperSetting is raised. Wallpaper changes made
	 * elsewhere, or through the chooser route, which never raises the flag, produce no toast.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetting) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetting = false;
			}
		}
	}
}

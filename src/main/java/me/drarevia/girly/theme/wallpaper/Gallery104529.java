/*
 * Shows a grid of photos bundled as app assets and offers three actions on them. A tap opens the
 * gallery's content activity at the tapped position. A long press opens a context menu that can
 * share the photo through a content URI or set it as wallpaper. Setting a wallpaper first asks for
 * storage permission. It then copies the asset into the public Pictures folder, registers the copy
 * with the media store and offers it to a "set as" chooser; if no app answers, it writes the asset
 * bytes to WallpaperManager directly. The fields pendingPosition, permissionRequestCode and
 * wallpaperPending carry state across the permission dialog and the wallpaper-changed broadcast.
 */
package me.drarevia.girly.theme.wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import java.io.OutputStream;

public class Gallery104529 extends AndromoActivity implements ItemClickListener {
	/**
	 * Both flags are static because the nested view holder reads them to decide whether a long
	 * press gets a context menu at all.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	PhotoAdapter adapter;
	/**
	 * The value -1 means not yet loaded; onCreate fills it from LayoutPreferences only in that
	 * case.
	 */
	int layoutIndex = -1;
	private int lastIndex = -1;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set just before WallpaperManager is written and cleared on failure or by
	 * WallpaperChangeReceiver, so only a change this screen started shows the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private int itemSize = 0;
	private int spanCount = 0;
	/**
	 * Holds the context-menu position while the permission request is in flight, because the grant
	 * arrives later in onRequestPermissionsResult.
	 */
	private int pendingPosition;
	int permissionRequestCode;
	/**
	 * A value of 1 selects a grid with spacing; 0 or any other value gives a single-column list.
	 */
	private int layoutType = 1;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	protected RecyclerView recyclerView;

	private Uri exportPhotoToPictures(int position, boolean asWallpaper) {
		String assetPath = this.getPhotoPath(position);
		File outFile = null;
		Uri result = null;
		if(assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if(assetUri != null) {
				String segment = assetUri.getLastPathSegment();
				// The extension keeps its leading dot and is empty when the segment has no dot.
				String extension = segment.contains(".") ? segment.substring(segment.lastIndexOf(".")) : "";
				String baseName;
				String suffix;
				if(asWallpaper) {
					if(segment != null && !"".equals(segment)) {
						suffix = segment.contains(".") ? segment.substring(segment.lastIndexOf(".")) : "";
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						suffix = ".jpg";
					}
				} else if(segment != null && !"".equals(segment)) {
					baseName = segment;
					suffix = extension;
				} else {
					baseName = "image";
					suffix = ".jpg";
				}

				File directory;
				// Both branches point at the same "Girly Theme Wallpaper" folder under Pictures;
				// the older branch builds the path by hand.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Girly Theme Wallpaper");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Girly Theme Wallpaper");
				}

				if(!directory.exists()) {
					directory.mkdirs();
				}

				String targetPath = directory.getAbsolutePath();
				if(targetPath != null) {
					targetPath = uniqueFileUri(targetPath, baseName, suffix);
				}

				Uri targetUri;
				if(targetPath != null) {
					targetUri = Uri.parse(targetPath);
					if(targetUri != null) {
						outFile = new File(targetUri.getPath());
					}
				} else {
					targetUri = null;
				}

				Uri exported = targetUri;
				if(outFile != null) {
					try {
						copyAsset(this.getResources().getAssets().openFd(assetPath), outFile);
						// The media scanner broadcast lets galleries index the new file, and it is
						// what the media-store lookup in setAsWallpaper later relies on.
						this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));
						return targetUri;
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy leaves no partial file behind and returns null.
						outFile.delete();
						exported = null;
					}
				}

				result = exported;
			}
		}

		return result;
	}

	// Appends a counter to the file name until it does not clash with an existing file
	private static String uniqueFileUri(String directory, String baseName, String suffix) {
		String fileName = baseName + suffix;
		File file = new File(directory, fileName);

		int counter;
		// Tries base plus suffix first and then numbered names. For "wallpaper" and ".png" the
		// order is wallpaper.png, wallpaper1.png, wallpaper2.png and so on, and the first name
		// that does not exist wins. The counter is raised before use, so no name ends in 0.
		for(counter = 0; file.exists(); file = new File(directory, fileName)) {
			++counter;
			fileName = baseName + counter + suffix;
		}

		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Copies the asset's bytes to dst in 8 KB chunks. Any IOException is logged and rethrown to
	 * the caller, and the finally block closes the input stream before the output stream.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;	
		try {
			byte[] buff = new byte[8192];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int read = 0;
			// read returns -1 at the end of the stream; only the count actually read is written,
			// since the last chunk is usually shorter than the buffer.
			while ((read = in.read(buff)) != -1) {
				out.write(buff,0,read);
			}
		}
		catch(IOException ie) { 
			ie.printStackTrace();
			throw ie;
		}
		finally {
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

	/**
	 * Maps a grid position to an asset path under the gallery's fixed folder; an empty array entry
	 * yields "". A position past the array's end throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery104529_photo_files);
		return !"".equals(photoFiles[position]) ? "Gallery104529/gallery_672039_611758_104529/" + photoFiles[position] : "";
	}

	private void setAsWallpaper(int position) {
		if(wallpaperEnabled) {
			WallpaperManager wallpaperManager;
			String assetPath;
			Intent intent;
			// Gingerbread or later, or a reported chooser capability, takes the export-and-chooser
			// route; otherwise the asset is streamed straight into WallpaperManager.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
				if(wallpaperEnabled) {
					assetPath = this.getPhotoPath(position);
					if(assetPath == "") {
						return;
					}

					// wallpaperEnabled is true on this path, so the export uses the "wallpaper"
					// base name.
					Uri fileUri = this.exportPhotoToPictures(position, wallpaperEnabled);
					if(fileUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File file = new File(fileUri.getPath());
					String absolutePath = file.getAbsolutePath();
					// Find the exported file in the media store, or register it there
					Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
					Uri contentUri = null;
					// The media store is queried by the exported file's path. For a matching row
					// with _id 42, the content URI becomes EXTERNAL_CONTENT_URI/42; with no match
					// and an existing file, a new row is inserted instead.
					if(cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if(file.exists()) {
						ContentValues values = new ContentValues();
						values.put("_data", absolutePath);
						contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if(cursor != null) {
						cursor.close();
					}

					// When no content URI could be found or created, the method ends without a
					// chooser or a toast.
					if(contentUri != null) {
						intent = new Intent("android.intent.action.ATTACH_DATA");
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Grants the receiving app both read and write permission on the URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// The chooser wraps the ATTACH_DATA intent, and NEW_TASK is put on the
						// chooser itself, the intent that is actually started.
						intent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getActivityTitleForAnalytics();

						try {
							this.startActivity(intent);
							return;
						} catch (ActivityNotFoundException notFound) {
							// When no app handles the chooser, a fallback handler is tried first;
							// otherwise the asset is written to WallpaperManager directly.
							if(WallpaperSupport.hasFallbackHandler()) {
								WallpaperSupport.handleFallback(this);
								return;
							}

							try {
								if(assetPath != "") {
									try {
										// Set before setStream so the WALLPAPER_CHANGED broadcast
										// that follows shows the success toast; the catch clears
										// it so a later unrelated change stays silent.
										this.wallpaperPending = true;
										InputStream stream = this.getResources().getAssets().open(assetPath);
										wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(stream);
										} finally {
											stream.close();
										}
										this.getActivityTitleForAnalytics();
									} catch (IOException ioe) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								return;
							}
						}
					}
				}
			} else {
				// On this path no file is exported and no media-store entry is made; the asset
				// stream goes straight to WallpaperManager.
				if(!wallpaperEnabled) {
					return;
				}

				try {
					assetPath = this.getPhotoPath(position);
					if(assetPath == "") {
						return;
					}

					this.wallpaperPending = true;
					InputStream stream = this.getResources().getAssets().open(assetPath);
					wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(stream);
					} finally {
						stream.close();
					}
					this.getActivityTitleForAnalytics();
				} catch (IOException e) {
					this.wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		try {
			Class<?> contentClass = Class.forName("me.drarevia.girly.theme.wallpaper.Gallery104529_Content");
			Intent intent = new Intent(this, contentClass);
			// An existing instance of the content activity is brought forward and the activities
			// above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);			
			ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
			return;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery104529_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if(itemId != -1) {
			switch(item.getGroupId()) {
			case 1:
				if(wallpaperEnabled) {
					// The code and position are stored before the permission check, because both
					// the dialog's OK button and onRequestPermissionsResult read them later.
					this.permissionRequestCode = 2;
					this.pendingPosition = itemId;
					int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
					if(permission != PackageManager.PERMISSION_GRANTED) {
						// When a rationale is due, this returns at once and requests the
						// permission only after the user taps OK.
						if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
							String message = this.getString(R.string.file_save_permission_request);
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// Any choice but the positive button leaves the permission
									// unrequested.
									if(which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}
									ActivityCompat.requestPermissions(Gallery104529.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery104529.this.permissionRequestCode);
								}
							};
							builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							return true;
						}
						// The request code 2 matches the one onRequestPermissionsResult checks
						// before setting the wallpaper.
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
					} else {
						// With the permission already granted, the wallpaper is set immediately.
						this.setAsWallpaper(this.pendingPosition);
					}
				}
				break;
			case 2:				
				break;
			case 3:
				if(shareEnabled) {
					Intent shareIntent = null;
					if(shareEnabled) {
						Intent sendIntent = new Intent("android.intent.action.SEND");
						sendIntent.setType("image/jpeg");
						String path = this.getPhotoPath(itemId);
						if(path != "") {
							sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + path));
							shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
						}
					}

					// An empty asset path leaves shareIntent null, so nothing is launched.
					if(shareIntent != null) {
						this.startActivity(shareIntent);
					}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		this.registerReceiver(this.wallpaperReceiver, filter);
		if(this.layoutIndex == -1) {
			this.layoutIndex = LayoutPreferences.getLayoutIndex(this);
		}

		this.setToolbarTitle(R.string.Gallery104529_activity_title);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(this.recyclerView != null) {
			WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Cells start at a third of the shorter screen side and the column count is rounded
			// up. For 1080x1920: min(360, 640)=360, 1080/360=3 columns, and 3 is not below 3.0, so
			// cells are 360. For 1000x1800: min(333, 600)=333, 1000/333=3 but 3 is below 3.003, so
			// 4 columns of 1000/4=250 fill the width exactly.
			this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.spanCount = display.getWidth() / this.itemSize;
			if(this.spanCount < (double)display.getWidth() / this.itemSize) {
				++this.spanCount;
			}

			this.itemSize = display.getWidth() / this.spanCount;
			this.recyclerView.setHasFixedSize(true);
			switch(this.layoutType) {
			case 0:
				this.layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				this.layoutManager = new GridLayoutManager(this, this.spanCount);
				break;
			default:
				this.layoutManager = new LinearLayoutManager(this);
				break;
			}

			this.recyclerView.setLayoutManager(this.layoutManager);
			// The adapter gets the computed cell size for square thumbnails and this activity as
			// the tap listener.
			this.adapter = new PhotoAdapter(this, this.itemSize, this);
			if(this.layoutType == 1) {
				// Spacing between cells is added only in grid mode.
				this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			this.recyclerView.setAdapter(this.adapter);
		}

		// The same ad container is filled again when onDelayedAdLoad runs.
		AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.wallpaperReceiver);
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
	public void onRequestPermissionsResult(int code, String[] perms, int[] results) {	
		// Only request code 2 belongs to the wallpaper action; every other code is passed to the
		// superclass.
		if (code == 2){
			// A denied request, or a cancelled one with empty results, does nothing.
			if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED){
				this.setAsWallpaper(this.pendingPosition);
			}
		}
		else 
		{	
			super.onRequestPermissionsResult(code, perms,results);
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
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * Shows the success toast only while wallpaperPending is set, then clears it, so each
	 * wallpaper this screen sets gets at most one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(Gallery104529.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery104529.this.wallpaperPending = false;
			}

		}
	}

	/**
	 * Thumbnails come from the photo_index_files array, while taps and menu actions look up the
	 * photo_files array by the same position. Both arrays must therefore list their photos in the
	 * same order.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageLoader imageCache = null;
		private final LayoutInflater inflater;
		private ItemClickListener clickListener;
		Resources resources;
		int photoFilesRes;
		String[] photoFiles;
		private int thumbSize;

		public PhotoAdapter(Context context, int size, ItemClickListener listener) {
			this.photoFilesRes = R.array.Gallery104529_photo_index_files;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageLoader.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = this.resources.getStringArray(this.photoFilesRes);
			this.thumbSize = size;
			this.clickListener = listener;
		}

		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			Gallery104529.PhotoAdapter.PhotoViewHolder holder = (Gallery104529.PhotoAdapter.PhotoViewHolder)viewHolder;
			if(holder != null && holder.thumbnail != null) {
				String path = "Gallery104529" + "/" + "gallery_672039_611758_104529" + "/" + this.photoFiles[position];
				BitmapLoadCallback callback = new BitmapLoadCallback(holder.thumbnail, path);
				holder.thumbnail.setTag(path);
				BitmapDrawable drawable = this.imageCache.loadBitmap(path, callback);
				if(drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new Gallery104529.PhotoAdapter.PhotoViewHolder(view, this.thumbSize, this.clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private ItemClickListener listener;
			ImageView thumbnail = null;

			/**
			 * The context menu is attached only when wallpaper or sharing is enabled, and the
			 * thumbnail is forced to a size-by-size square.
			 */
			public PhotoViewHolder(final View view, int size, ItemClickListener clickListener) {
				super(view);
				this.listener = clickListener;
				view.setOnClickListener(this);
				if(wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				if(this.thumbnail != null) {
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}

			}

			@Override
			public final void onClick(View view) {
				if(this.listener != null) {
					// getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a layout
					// change, and that value is passed on unchanged.
					int position = this.getAdapterPosition();
					this.listener.onItemClick(position);
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group ids 1 and 3 match the switch
				// in onContextItemSelected. A position of -1 therefore reaches that method's
				// superclass branch.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if(shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}

			}
		}
	}
}

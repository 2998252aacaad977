/*
 * Shows a grid of bundled photo assets and lets the user open one full screen, share it, or set it
 * as wallpaper. onCreate sizes square thumbnails from the display and hands them to PhotoAdapter.
 * Its view holders forward taps to onItemClick and build a context menu whose item id is the
 * adapter position and whose group picks the action. Choosing wallpaper passes a
 * WRITE_EXTERNAL_STORAGE check, keeping the position in selectedPosition so
 * onRequestPermissionsResult can resume. setAsWallpaper then either streams the asset to
 * WallpaperManager or copies it to the public Pictures directory and offers a "set as" chooser.
 * The wallpaperPending flag, raised before setStream calls, lets WallpaperChangeReceiver toast
 * only for changes this screen started.
 */
package me.drarevia.girly.theme.wallpaper;

import android.Manifest;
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

public class Gallery104528 extends AndromoActivity implements ItemClickListener {

  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Request code handed to requestPermissions; set to 2 before each wallpaper request, the same
   * value onRequestPermissionsResult switches on.
   */
  int permissionRequestCode;
  /**
   * Photo index kept across the asynchronous permission request, so the wallpaper can still be set
   * once the grant arrives in onRequestPermissionsResult.
   */
  private int selectedPosition;
  /**
   * -1 means unset; onCreate then fills it from LayoutPreferences.
   */
  int layoutIndex = -1;

  protected RecyclerView recyclerView;
  /**
   * Side length in pixels of each square thumbnail, computed in onCreate and passed to
   * PhotoAdapter.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
   */
  private int layoutType = 1;
  private int defaultIndex = -1;

  // Wallpaper related variables
  private boolean wallpaperPending = false;
  /**
   * Registered in onCreate and unregistered in onDestroy; it hears every wallpaper change but only
   * acts while wallpaperPending is true.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  Gallery104528.PhotoAdapter adapter;

  /**
   * Static so the nested view holders can read it without a reference to the activity; when false,
   * no wallpaper menu entry is added and setAsWallpaper returns at once.
   */
  private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
  /**
   * Never reassigned in this class, so every holder registers for a context menu and adds a share
   * entry.
   */
  private static boolean canShare = true;

  /**
   * One checker shared by all instances of this screen; isParentReachable asks it about the
   * "material" parent.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery104528_activity_title);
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
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected void setContentView() {
    this.setContentView(R.layout.photo_index_main);
  }

  /*
   *  Reads the photo file array from the resources and returns the asset path
   *  for the given index, or "" if the entry is empty.
   */
  private String getPhotoPath(int photoIndex) {
    Resources resources = getResources();
    // The array is re-read on each call; photoIndex must lie within its bounds or an
    // ArrayIndexOutOfBoundsException is thrown.
    String[] photoPaths = resources.getStringArray(R.array.Gallery104528_photo_files);
    String photoFilePath = "";
    
    // An empty entry yields an empty path, which callers take as nothing to act on. Example: entry
    // "a.jpg" becomes "Gallery104528/gallery_672039_611758_104528/a.jpg".
    if (!"".equals(photoPaths[photoIndex])) {
      photoFilePath = "Gallery104528/gallery_672039_611758_104528/" + photoPaths[photoIndex];
    }
    
    return photoFilePath;
  }

  /*
   *  Wallpaper setting is done using an intent on devices that supports it.
   *  Hence copying the file to a publicly accessible directory is necessary.
   *  The copy gets a unique file name and is handed to the media scanner.
   */
  private Uri copyAssetToGallery(int photoIndex, boolean asWallpaper) {
    String photoFilePath = getPhotoPath(photoIndex);

    // An empty path means the index has no photo; null tells the caller to give up.
    if (photoFilePath == "") {
      return null;
    }

    Uri assetUri = Uri.parse(photoFilePath);

    if (assetUri == null) {
      return null;
    }

    File imageFile = null;
    String fileName = assetUri.getLastPathSegment();
    // The extension keeps its dot. Example: "beach.png" gives ".png"; a name without a dot gives
    // an empty extension.
    String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

    // For a wallpaper the base name becomes "wallpaper" and the original extension is kept. The
    // name still passes through uniqueFileUri, so an existing file gets a numbered copy beside it
    // rather than being replaced.
    if (asWallpaper) {
      if (fileName != null && !"".equals(fileName)) {
        fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        fileName = "wallpaper";
      } else {
        fileName = "wallpaper";
        fileExt = ".jpg";
      }
    } else {
      if (fileName == null || "".equals(fileName)) {
        fileName = "image";
        fileExt = ".jpg";
      }
    }

    File dstPath = null;
    // On API 8 and above the public Pictures directory is used; older releases build the same path
    // under the external storage root.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
      dstPath = new File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          File.separator + "Girly Theme Wallpaper");
    } else {
      dstPath = new File(Environment.getExternalStorageDirectory() +
          File.separator + "Pictures" +
          File.separator + "Girly Theme Wallpaper");
    }

    Uri dstUri = null;

    if (!dstPath.exists()) {
      // The result of mkdirs is not checked; if the directory still doesn't exist, opening the
      // output file throws an IOException, caught below, and the method returns null.
      dstPath.mkdirs();
    }

    String dirPath = dstPath.getAbsolutePath();
    String fileUri = null;

    if (dirPath != null) {
      fileUri = uniqueFileUri(dirPath, fileName, fileExt);
    }

    if (fileUri != null) {
      dstUri = Uri.parse(fileUri);

      if (dstUri != null) {
        // The File is rebuilt from the URI's path so the copy lands exactly where the returned
        // dstUri points.
        imageFile = new File(dstUri.getPath());
      }
    }

    if (imageFile != null) {
      try {
        // openFd only works for assets stored uncompressed in the package; a compressed asset
        // throws IOException here, which ends in a null return.
        AssetFileDescriptor afd = getResources().getAssets().openFd(photoFilePath);
        copyStream(afd, imageFile);
        // Tell the media scanner service that we have added an image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
        // Sent only after a complete copy, so the scanner indexes the finished file.
        sendBroadcast(mediaScanIntent);
      } catch (IOException e) {
        e.printStackTrace();
        // A failed copy leaves no partial file behind and returns null.
        imageFile.delete();
        return null;
      }
    }

    return dstUri;
  }

  private static String uniqueFileUri(String dirPath, String filename, String ext) {
    String uniqueFileName = filename + ext;
    File uniqueFile = new File(dirPath, uniqueFileName);
    int duplicateCount = 0;
    while (uniqueFile.exists()) {
      duplicateCount++;
      uniqueFileName = filename + duplicateCount + ext;
      uniqueFile = new File(dirPath, uniqueFileName);
    }
    return "file://" + dirPath + File.separator + uniqueFileName;
  }

  /**
   * Copies the asset's bytes into the file in 8 KB chunks until read returns -1; any IOException
   * is printed and rethrown so the caller can delete the file and report failure.
   */
  private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[8192];
      int length;
      do {
        // read may fill only part of the buffer, so each pass writes just length bytes.
        length = is.read(buffer);
        if (length != -1) {
          os.write(buffer, 0, length);
        }
      } while (-1 != length);
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Input closes before output; closing the buffered output flushes its last bytes, so an
      // error there also fails the copy.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /*
   *  Sets the photo as wallpaper: directly from the asset stream on old devices,
   *  otherwise through a "set as" chooser on a public copy of the image.
   */
  private void setAsWallpaper(int photoIndex) {

    if (!canSetWallpaper) {
      return;
    }

    // Direct route: below API 9, when WallpaperSupport reports no chooser, the asset stream goes
    // straight to WallpaperManager without any copy.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
      String photoFilePath = getPhotoPath(photoIndex);
      if (photoFilePath == "") {
        return;
      }

      try {
        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows is recognised as
        // this screen's request.
        wallpaperPending = true;
        // Start simple way as the default action
        InputStream is = getResources().getAssets().open(photoFilePath);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        // If the application has the proper permission in the Manifest, this will be set as the wallpaper.
        try {
          // setStream reads the stream; the inner finally closes it whether or not that succeeds.
          wm.setStream(is);
        } finally {
          is.close();
        }
        this.getActivityTitleForAnalytics();
        return;
      } catch (IOException e) {
        // The flag is cleared on failure so a later unrelated wallpaper change shows no success
        // toast.
        wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        return;
      }
    }

    if (!canSetWallpaper) {
      return;
    }
    
    String photoFilePath = getPhotoPath(photoIndex);
    if (photoFilePath == "") {
      return;
    }

    Uri targetUri = null;
    File targetFile = null;

    // Copy the asset to the public pictures directory.
    targetUri = copyAssetToGallery(photoIndex, canSetWallpaper);
    if (targetUri == null) {
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      return;
    }
    targetFile = new File(targetUri.getPath());

    String targetFilePath = targetFile.getAbsolutePath();
    String[] projection = {MediaStore.Images.Media._ID};
    String selection = MediaStore.Images.Media.DATA + "=? ";
    String[] selectionArgs = new String[] {targetFilePath};
    Cursor c = getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection,
        selection,
        selectionArgs,
        null);

    if (c != null && c.moveToFirst()) {
      int foundId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
      Uri contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
      Uri appendedContentUri = Uri.withAppendedPath(contentUri, String.valueOf(foundId));
      targetUri = appendedContentUri;
    } else if (targetFile.exists()) {
      // The scan broadcast is asynchronous, so the file may not be indexed yet; a row holding just
      // its path is inserted and the returned URI used instead.
      ContentValues content = new ContentValues();
      content.put(MediaStore.Images.Media.DATA, targetFilePath);
      targetUri = getContentResolver()
          .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    } else {
      // Neither indexed nor on disk: nothing is offered and the method ends quietly.
      targetUri = null;
    }
    if (c != null) {
      // Closed on every route once the lookup result has been read.
      c.close();
    }

    if (targetUri != null) {
      // ACTION_ATTACH_DATA with an image type is the "set as" action; the chooser lets the user
      // pick which app applies it.
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(targetUri, "image/*");
      intent.putExtra("mimeType", "image/*");
      // Let the receiving app read and write the image.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      Intent wallpaperIntent = Intent.createChooser(
          intent, getString(R.string.set_as_chooser_title));
      wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      this.getActivityTitleForAnalytics();
      try {
        // ActivityNotFoundException means nothing handled the chooser; WallpaperSupport's fallback
        // is tried first, then setStream on the original asset.
        startActivity(wallpaperIntent);
      } catch (ActivityNotFoundException unfe) {
        // Use the alternative from WallpaperSupport if it has one.
        if (WallpaperSupport.hasFallbackHandler()) {
          WallpaperSupport.handleFallback(this);
        } else {
          // No alternatives were found but we can always use deprecated setStream method.
          try {
            // Start simple way as the default action
            String imagePath = photoFilePath;
            if (imagePath == "") {
              return;
            }

            // Below is for setStream alternative.
            wallpaperPending = true;
            // Reads from the bundled asset, not from the public copy made above.
            InputStream is = getResources().getAssets().open(imagePath);
            WallpaperManager wm = WallpaperManager.getInstance(this);
            // If the application has the proper permission in the Manifest, this will be set as the wallpaper.
            try {
              wm.setStream(is);
            } finally {
              is.close();
            }
            this.getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          } catch (NullPointerException npe) {
            // Nothing more to try.
          }
        }
      }
    }
    return;
  }

  /**
   * Opens the detail activity, loaded by class name, passing the tapped index as "index_position";
   * CLEAR_TOP clears any activities above an existing instance of it. If the class can't be
   * loaded, the tap does nothing.
   */
  @Override
  public final void onItemClick(int photoIndex) {
    // Click item to directly see the photo on full screen.
    try {
      Class<?> cls = Class.forName("me.drarevia.girly.theme.wallpaper.Gallery104528_Content");

      Intent intent = new Intent(this, cls);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", photoIndex);
      
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Stays registered for the activity's whole lifetime so the success toast can appear after a
    // chooser or setStream returns.
    registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

    // If no layout index was set, take it from LayoutPreferences.
    if (layoutIndex == -1) {
      // Read only when nothing set layoutIndex before onCreate.
      layoutIndex = LayoutPreferences.getLayoutIndex(this);
    }

    this.setToolbarTitle(R.string.Gallery104528_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    if (recyclerView != null) {
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();

      // Start from a third of the shorter side, count whole columns across the width, add one for
      // a partial column, then widen tiles to fill the width. Example: 1920x1080 gives 360, 5.33
      // columns rounded up to 6, then 1920/6 = 320 px.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;

      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        ++columnCount;
      }

      // Integer division can leave a few pixels unused at the edge, never an overflow.
      thumbnailSize = display.getWidth() / columnCount;

      // Item changes never alter the RecyclerView's own size, so it can skip remeasuring itself.
      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 1: {
          layoutManager = new GridLayoutManager(this, columnCount);

          break;
        }

        case 0:
        default:
          layoutManager = new LinearLayoutManager(this);
      }

      recyclerView.setLayoutManager(layoutManager);
      // The activity serves as the click listener, so thumbnail taps reach onItemClick.
      adapter = new Gallery104528.PhotoAdapter(this, thumbnailSize, this);

      if (layoutType == 1) {
        // Spacing is added between grid cells only; the list layout gets none.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      recyclerView.setAdapter(adapter);
    }

    // Set up Ads
    LinearLayout contentAdView = (LinearLayout)findViewById(R.id.contentAdLayout);
    // Loaded whether or not the recycler view exists; onDelayedAdLoad repeats the load into the
    // same container.
    AdLoader.load(this, contentAdView);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Runs for wallpaper changes from any source; the pending flag limits the toast to one per
   * request this activity made.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    private WallpaperChangeReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (!wallpaperPending) {
        return;
      }

      Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
      // Cleared after the toast so a second change shows nothing until a new request raises it
      // again.
      wallpaperPending = false;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registration in onCreate; unregistering a receiver that isn't registered throws
    // IllegalArgumentException.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Thumbnails come from Gallery104528_photo_index_files, read once in the constructor, while
   * menus and taps use the position as an index into Gallery104528_photo_files, so the two arrays
   * are matched by position.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    Resources resources;
    int photoArrayResId = R.array.Gallery104528_photo_index_files;
    String[] photoFiles;

    private ImageLoader imageCache = null;
    private int thumbnailSize;

    private ItemClickListener clickListener;

    public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      this.imageCache = ImageLoader.getInstance(context);
      this.resources = context.getResources();
      this.photoFiles = this.resources.getStringArray(this.photoArrayResId);
      this.thumbnailSize = size;
      this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Each entry inflates from index_grid_entry; its holder fixes the thumbnail to the square
      // size given in the constructor.
      View layout = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.index_grid_entry, parent, false);
      Gallery104528.PhotoAdapter.PhotoViewHolder vh =
          new Gallery104528.PhotoAdapter.PhotoViewHolder(layout, thumbnailSize, clickListener);
      return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
      PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

      if (holder == null || holder.thumbnail == null) {
        return;
      }

      final String assetPath =
          "Gallery104528/gallery_672039_611758_104528/" + photoFiles[position];

      BitmapLoadCallback imageLoadCallback = new BitmapLoadCallback(holder.thumbnail, assetPath);
      // The view is tagged with its asset path before loading; a bitmap the cache returns at once
      // is shown immediately and the tag cleared, otherwise loading is left to imageLoadCallback,
      // which holds the view and path.
      holder.thumbnail.setTag(assetPath);
      BitmapDrawable bitmapDrawable = imageCache.loadBitmap(assetPath, imageLoadCallback);

      if (bitmapDrawable != null) {
        holder.thumbnail.setImageDrawable(bitmapDrawable);
        holder.thumbnail.setTag(null);
      }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
      // One item per entry of the thumbnail array, empty entries included.
      return photoFiles.length;
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      private ItemClickListener clickListener;
      ImageView thumbnail = null;

      public PhotoViewHolder(View view, int size, ItemClickListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        view.setOnClickListener(this);

        // The long-press menu is only registered when at least one of its actions is enabled.
        if (Gallery104528.canSetWallpaper || Gallery104528.canShare) {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Fixes each thumbnail to a size by size square.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
          thumbnail.setLayoutParams(params);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // This adds a context menu for the picker pop-up with the following options.

        int position = this.getAdapterPosition();
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        if (Gallery104528.canSetWallpaper) {
          // Group 1 means wallpaper and group 3 means share; the item id carries the adapter
          // position for onContextItemSelected.
          contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }

        if (Gallery104528.canShare) {
          contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }

      @Override
      public final void onClick(View view) {
        if (clickListener != null) {
          int adapterPosition = this.getAdapterPosition();
          // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed; that
          // value is passed on unchanged.
          clickListener.onItemClick(adapterPosition);
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the photo position set in onCreateContextMenu; -1 and unknown groups are left
    // to the superclass.
    int position = item.getItemId();

    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();
    Intent shareIntent = null;

    switch (groupId) {
      case 1: {
        // Check runtime permissions for API >= 23
        if (canSetWallpaper) {
          // Both are stored before asking, because the answer arrives later in
          // onRequestPermissionsResult.
          permissionRequestCode = 2;
          selectedPosition = position;
          
          if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before without choosing not to be asked
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String message = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  switch (i) {
                    case DialogInterface.BUTTON_NEGATIVE:
                      return;
                    case DialogInterface.BUTTON_POSITIVE:
                      // Only the positive button requests the permission; cancel drops the
                      // wallpaper request.
                      ActivityCompat.requestPermissions(Gallery104528.this,
                          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          permissionRequestCode);
                      return;
                  }
                }
              };

              // Show a permission rationale before asking for the permission.
              android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                  .setMessage(message)
                  .setPositiveButton(android.R.string.ok, listener)
                  .setNegativeButton(android.R.string.cancel, listener);
              builder.create().show();
            } else {
              // No explanation needed, we can request the permission.
              ActivityCompat.requestPermissions(this,
                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  permissionRequestCode);
              // The callback method gets the result of the request.
            }
          } else {
            // Permission already held: the wallpaper is set at once.
            setAsWallpaper(selectedPosition);
          }
        }

        break;
      }

      // Group 2 is consumed with no action.
      case 2:
        break;

      case 3:
        if (canShare) {
          String targetUri = null;

          if (canShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String assetPath = getPhotoPath(position);

            if (assetPath != "") {
              // Shares through a content URI on the app's FileAssetProvider authority with the
              // asset path appended, so sharing writes no copy to storage.
              targetUri = "content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + assetPath;
              intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(targetUri));
              shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
          }

          // An empty asset path leaves shareIntent null and nothing is started.
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }

        break;

      default:
        return super.onContextItemSelected(item);
    }

    // Returning true marks the selection as handled for every group handled above.
    return true;
  }


  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission granted, re-proceed.
          setAsWallpaper(selectedPosition);
        }
        break;
      }

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}

/*
 * Shows a gallery of bundled image assets as square thumbnails in a grid, where a tap opens the
 * Gallery104527_Content activity at that position and a long press offers "set as wallpaper" and
 * "share" context entries. Setting a wallpaper first needs storage permission, with
 * selectedPosition and pendingRequestCode carrying the chosen item to onRequestPermissionsResult.
 * On old platforms the asset is streamed straight into WallpaperManager. Otherwise it is copied to
 * a public Pictures folder, matched to a MediaStore row and handed to an ACTION_ATTACH_DATA
 * chooser. A receiver registered in onCreate and removed in onDestroy shows a success toast for
 * direct sets flagged by wallpaperPending.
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

public class Gallery104527 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the nested static PhotoViewHolder can read it; it decides whether the share entry
     * is added and whether a context menu is attached at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, so later flag changes don't affect a running process;
     * it gates the menu entry and every wallpaper path.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * The same instance is passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy, which is why it is a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Set to 2 before a permission request; the rationale dialog uses it as the request code, and
     * onRequestPermissionsResult only acts on code 2.
     */
    int pendingRequestCode;
    int layoutIndex = -1;
    /**
     * Holds the long-pressed position while the permission request is pending, because the result
     * callback receives no position of its own.
     */
    private int selectedPosition;
    private int unusedIndex = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared either on failure or by
     * the receiver, so the success toast only follows a set started here.
     */
    private boolean wallpaperPending = false;
    /**
     * Both values are computed in onCreate from the display size; thumbnailSize is also handed to
     * the adapter as the side of each square cell.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    /**
     * Tries prefix+extension, then prefix1, prefix2 and so on until no file of that name exists;
     * for example, with wallpaper.jpg and wallpaper1.jpg present, it returns the path for
     * wallpaper2.jpg.
     */
    private static String uniqueFilePath(String path, String prefix, String extension) {
        String name = prefix + extension;
        int counter = 0;
        File file = new File(path, name);

        while (file.exists()) {
            counter += 1;
            name = prefix + counter + extension;
            file = new File(path, name);
        }

        return "file://" + path + File.separator + name;
    }

    /**
     * Copies the asset in 8 KB chunks. Any IOException is logged and rethrown, including one
     * raised while closing, so the caller can delete the partial target file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream source = null;
        OutputStream target = null;

        try {
            byte[] buf = new byte[8192];
            source = new BufferedInputStream(assetFd.createInputStream());
            target = new BufferedOutputStream(new FileOutputStream(targetFile));

            int i;
            // read returns -1 at end of stream, and only i bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((i = source.read(buf)) != -1) {
                target.write(buf, 0, i);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
                if (target != null) {
                    target.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The target activity is looked up by name; if the class isn't found, the exception is
            // swallowed and the tap does nothing.
            Class<?> clazz = Class.forName("me.drarevia.girly.theme.wallpaper.Gallery104527_Content");
            Intent intent = new Intent(this, clazz);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The adapter position travels as "index_position", which lets the opened activity
            // start at the tapped photo.
            intent.putExtra("index_position", position);

            ActivityLauncher.start(this,intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery104527_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key; the answer comes
        // entirely from that checker.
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
    public boolean onContextItemSelected(final MenuItem item) {
        // onCreateContextMenu stores the adapter position as each item's id; -1 is
        // RecyclerView.NO_POSITION, so such items go to the default handling.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids: 1 = wallpaper, 2 = unused, 3 = share
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    // Both values are stored before any permission prompt so that the asynchronous
                    // result can still set the right photo.
                    pendingRequestCode = 2;
                    selectedPosition = position;

                    // Write access is needed because the non-legacy path copies the asset into the
                    // shared Pictures directory before handing it to the chooser.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, the request only happens if the user presses
                        // OK; cancel closes the dialog and no wallpaper is set.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery104527.this,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.file_save_permission_request))
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create();

                            dialog.show();
                        } else {
                            // The literal 2 here matches pendingRequestCode and the case handled
                            // in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }

                        // The event is consumed even though nothing is set yet; setAsWallpaper
                        // runs later from onRequestPermissionsResult if the permission is granted.
                        return true;
                    }

                    setAsWallpaper(position);
                    return true;
                }

                // With wallpaper disabled the event is still reported as handled, so it never
                // reaches the superclass.
                return true;
            }
            // No menu item is ever added in group 2, so this case only consumes the event.
            case 2:
                return true;
            case 3: {
                Intent shareIntent = null;

                if (shareEnabled) {
                    // The image is offered as image/jpeg through a content URI made of the
                    // provider authority followed by the asset path.
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    shareIntent.setType("image/jpeg");

                    String photoPath = getPhotoPath(position);

                    // An empty entry in the photo array yields an empty path, in which case no
                    // intent is built and nothing is started.
                    if (!"".equals(photoPath)) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + photoPath));

                        // Wrapped in a chooser so the user picks a target app each time.
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }

                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before anything else in setup so that wallpaper changes are seen for the
        // whole life of the activity.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // -1 means the layout index has not been loaded yet, so the saved layout preference is read
        // once.
        if (layoutIndex == -1) {
            layoutIndex = LayoutPreferences.getLayoutIndex(this);
        }

        setToolbarTitle(R.string.Gallery104527_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Fit at least three thumbnails across the shorter side, then spread them over the full width
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Example: on a 1000x1920 display, thumbnailSize is min(333, 640) = 333 and 1000 / 333
            // gives 3 columns, but 1000 / 333.0 is about 3.003, so the next lines raise it to 4.
            columnCount = display.getWidth() / thumbnailSize;

            // Comparing against the floating-point quotient rounds the column count up whenever
            // the width isn't an exact multiple; on a 1080-wide display, 1080 / 360 is exactly 3
            // and stays 3.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
                columnCount++;

            // Recomputing from the final column count makes the cells fill the width; in the
            // 1000-pixel example each cell becomes 1000 / 4 = 250 pixels.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so a grid with columnCount columns is used; 0 or any other
            // value falls back to a vertical list.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);

                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);

                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);

                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // The spacing decoration is only added for the grid layout.
            if (layoutType == 1) {
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);

                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad goes into contentAdLayout here and again in onDelayedAdLoad.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, as when the request is cancelled, counts as denied,
                // and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }

                return;
            }
        }

        // Only request code 2 is handled here; other codes go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * Sets the photo at position as wallpaper, either directly through WallpaperManager on old
     * platforms or by exporting it and offering an ACTION_ATTACH_DATA chooser, with a direct
     * fallback when no activity can take the chooser.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Direct route, used below Gingerbread when WallpaperSupport reports no chooser
            // support: the asset stream goes straight to WallpaperManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperSupport.isChooserSupported() == false) {
                String photoPath = getPhotoPath(position);

                if (!"".equals(photoPath)) {
                    try {
                        // Flagged before the call so that the change broadcast, handled by
                        // WallpaperChangedReceiver, shows the success toast.
                        wallpaperPending = true;

                        InputStream imageStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        try {
                            wallpaperManager.setStream(imageStream);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The direct route never continues to the chooser path below.
                return;
            }

            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);

                if (!"".equals(photoPath)) {
                    // A null result means the asset couldn't be copied to shared storage, so the
                    // user sees the failure toast and nothing else happens.
                    Uri imageFileUri = exportPhotoFile(position, wallpaperEnabled);
                    if (imageFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File imageFile = new File(imageFileUri.getPath());
                    String imageFilePath = imageFile.getAbsolutePath();
                    Uri imageMediaUri = null;
                    // The chooser needs a MediaStore content URI, so an existing row whose DATA
                    // equals this path is reused and otherwise a new row is inserted.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{imageFilePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the row URI by appending the id to the external images URI.
                        imageMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageFilePath);
                        imageMediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // If neither lookup nor insert produced a URI, the method ends with no chooser
                    // and no toast.
                    if (imageMediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(imageMediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the MediaStore URI through this
                        // intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                        // NEW_TASK lets the chooser start in its own task, separate from this
                        // activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperSupport.hasFallbackHandler()) {
                                WallpaperSupport.handleFallback(this);

                            } else {
                                try {
                                    if (!"".equals(photoPath)) {
                                        try {
                                            wallpaperPending = true;

                                            InputStream imageStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                            try {
                                                wallpaperManager.setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex1) {
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    private Uri exportPhotoFile(int position, boolean wallpaperMode) {
        Uri targetUri = null;
        String photoPath = getPhotoPath(position);

        if (!"".equals(photoPath)) {
            Uri fileUri = Uri.parse(photoPath);

            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                String fileNameWithoutExtension = fileName;
                // The extension keeps its leading dot, so "a.png" gives ".png", and a name without
                // a dot gives an empty extension.
                String fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

                if (wallpaperMode == true) {
                    fileNameWithoutExtension = "wallpaper";

                    if (fileName != null && "".equals(fileName) == false) {
                        fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                    } else {
                        fileExtension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileNameWithoutExtension = "image";
                    fileExtension = ".jpg";
                }

                File targetDir = null;

                // From Froyo on, the platform's public Pictures directory is used; older versions
                // build the same folder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Girly Theme Wallpaper");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Girly Theme Wallpaper");
                }

                if (targetDir.exists() == false) {
                    targetDir.mkdirs();
                }

                String filePath = targetDir.getAbsolutePath();

                if (filePath != null) {
                    // A unique name keeps earlier exports from being overwritten.
                    filePath = uniqueFilePath(filePath, fileNameWithoutExtension, fileExtension);
                }

                targetUri = null;

                File targetFile = null;

                if (filePath != null) {
                    targetUri = Uri.parse(filePath);

                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // openFd throws IOException when the asset can't be opened as a
                        // descriptor, which sends control to the catch below.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);

                        copyAssetToFile(assetFd, targetFile);

                        // The scan broadcast asks the media scanner to index the new file so that
                        // gallery apps can see it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A failed copy leaves no partial file behind and returns null.
                        targetFile.delete();
                        targetUri = null;
                    }
                }
            }
        }

        return targetUri;
    }

    /**
     * Maps a position to an asset path through Gallery104527_photo_files; for example "a.jpg"
     * becomes "Gallery104527/gallery_672039_611758_104527/a.jpg", while an empty entry is returned
     * as "" so callers skip it, and an out-of-range position throws.
     */
    private String getPhotoPath(int position) {
        String photoFiles[] = getResources().getStringArray(R.array.Gallery104527_photo_files);
        String assetFile = photoFiles[position];

        if (!"".equals(assetFile)) {
            assetFile = "Gallery104527" + '/' + "gallery_672039_611758_104527" + '/' + assetFile;
        }

        return assetFile;
    }

    /**
     * Item count comes from the thumbnail array, but each position is also used to index the
     * full-image array in getPhotoPath, so that array needs at least as many entries.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        int photoArrayId = R.array.Gallery104527_photo_index_files;
        String photoFiles[];
        Resources resources;
        private ImageLoader imageLoader = null;
        private int itemSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            // A shared loader instance is fetched from the context rather than created per
            // adapter.
            this.imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            itemSize = size;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only PhotoViewHolder instances are ever created by onCreateViewHolder, so this cast
            // holds.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String photoFile = photoFiles[position];
                String photoPath = "Gallery104527" + '/' + "gallery_672039_611758_104527" + '/' + photoFile;
                BitmapLoadCallback loadCallback = new BitmapLoadCallback(photoViewHolder.thumbnail, photoPath);
                // The view is tagged with the path before loading starts, and the tag is cleared
                // below once a drawable is set directly.
                photoViewHolder.thumbnail.setTag(photoPath);
                BitmapDrawable drawable = imageLoader.loadBitmap(photoPath, loadCallback);

                // A non-null return means the bitmap was available synchronously; otherwise the
                // image is left to loadCallback.
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same grid entry layout is inflated whether the manager is a grid or a list.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            PhotoViewHolder holder = new PhotoViewHolder(itemView, itemSize, clickListener);

            return holder;
        }

        /**
         * Forwards taps as adapter positions to the listener and builds the long-press menu that
         * onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int itemSize, ItemClickListener itemClickListener) {
                super(itemView);
                this.clickListener = itemClickListener;

                itemView.setOnClickListener(this);

                // Without wallpaper or share enabled, no context menu listener is attached and
                // long presses produce no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces the thumbnail into a square of the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 if the item is gone, and it is passed on
                    // unchanged.
                    clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Group ids 1 (wallpaper) and 3 (share), with the position as the item id, are
                // exactly what onContextItemSelected switches on.
                int position = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    contextMenu.add(1,
                            position,
                            0,
                            R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    contextMenu.add(3,
                            position,
                            0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Fires on every wallpaper change, but only reports success when wallpaperPending shows that a
     * direct set was started here; chooser-based changes leave the flag unset and produce no
     * toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }
}

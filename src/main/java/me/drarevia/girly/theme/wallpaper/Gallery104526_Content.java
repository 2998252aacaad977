/*
 * Shows the gallery's photos, which are stored as app assets and listed by a string-array
 * resource, in a swipeable pager with options to toggle captions, share a photo and set it as
 * wallpaper. onCreate builds the PhotoPagerAdapter, attaches it to the pager and jumps to the
 * position passed in the "index_position" extra. Page changes and the captions menu push the
 * shared captionsVisible flag into the page fragments. A wallpaper request first goes through
 * requestStoragePermissionAndSet, which reaches setWallpaperAt either at once or after the
 * permission result. setWallpaperAt either copies the asset into the pictures folder and opens a
 * "set as" chooser, or streams the asset straight to WallpaperManager, in which case
 * wallpaperSetPending lets the receiver registered in onCreate confirm the change.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

import me.drarevia.girly.theme.wallpaper.ads.AdConfig;

public class Gallery104526_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; it is read only by
     * isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 just before asking for the storage permission, so it matches the case 2 branch that
     * onRequestPermissionsResult handles.
     */
    private int storagePermissionRequestCode;
    int selectedPosition = -1;
    /**
     * While true, onCreate opens the pager on the position given by the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity is constructed. It gates the context menu entry, the options
     * menu item and setWallpaperAt itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item and a fresh start shows no
     * captions.
     */
    private boolean captionsEnabledByDefault = false;
    /**
     * One receiver per activity instance. onCreate registers it and onDestroy unregisters it, so
     * both calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperResultReceiver();
    /**
     * True only while a direct WallpaperManager write is in flight. It is cleared on failure or by
     * the receiver once the change broadcast arrives.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Shared caption state. getItem reads it for new fragments and the page listener reads it for
     * existing ones, so it must be set before pages are built.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Stays null until onCreate assigns it. Each fragment that getItem creates receives this same
     * loader.
     */
    private ImageLoader photoSource = null;

    /**
     * Copies the photo at the given position into the public pictures folder
     * and returns the file URI of the copy, or null when the copy fails.
     */
    private Uri saveToPictures(final int position, final boolean asWallpaper) {
        // The path is empty for an out-of-range position or a blank array entry, and both cases
        // fall through to return null.
        final String photoPath = getPhotoPath(position);
        File file = null;
        if (photoPath != "") {
            final Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its dot and is taken after the last one, so "rose.png" gives
                // ".png" and "photo.v2.jpg" gives ".jpg". A name with no dot gets "".
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // Wallpaper copies are always named "wallpaper" with the photo's own extension, so
                // "rose.png" is saved as wallpaper.png, or as wallpaper1.png if that name is
                // taken.
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    // A plain save keeps the asset's own file name and falls back to image.jpg
                    // only when the URI has no last segment.
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // The public pictures directory API exists from API level 8. Older devices build
                // the equivalent path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Girly Theme Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Girly Theme Wallpaper");
                }
                // Missing parent folders are created too. If creation fails, opening the output
                // stream throws an IOException, which the catch below turns into null.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = getUniqueFileUri(absolutePath, fileName, extension);
                }
                Uri savedUri;
                if (absolutePath != null) {
                    savedUri = Uri.parse(absolutePath);
                    if (savedUri != null) {
                        file = new File(savedUri.getPath());
                    }
                } else {
                    savedUri = null;
                }
                if (file != null) {
                    try {
                        // openFd works only on assets stored uncompressed. For a compressed asset
                        // it throws, which also ends in the delete-and-return-null branch.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        // Let the media scanner pick up the new picture
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedUri));
                        return savedUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no partial file behind and returns null.
                        file.delete();
                        return null;
                    }
                }
                // This is reached only when no File could be built, so savedUri is null here as
                // well.
                return savedUri;
            }
        }
        return null;
    }

    /**
     * Returns a file URI in the directory that does not clash with an existing file,
     * appending a counter to the name when needed.
     */
    private static String getUniqueFileUri(final String directory, final String name, final String extension) {
        // Starts with the bare name and appends 1, 2, … until a free name is found. If
        // wallpaper.jpg and wallpaper1.jpg exist, the loop stops at wallpaper2.jpg.
        String fileName = name + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        for (; file.exists(); file = new File(directory, fileName)) {
            counter++;
            fileName = name + counter + extension;
        }
        // The result is a file-scheme URI string rather than a plain path. saveToPictures depends
        // on this when it parses it and calls getPath.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the whole asset into the file through an 8 KB buffer. Any read or write error is
     * printed and rethrown so the caller can delete the partial file.
     */
    private static void copyAsset(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            final byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at the end of the asset. Only the bytes actually read in each pass
            // are written.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes the final partial buffer to disk, so the
            // copy is complete only after this block runs.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the position has no photo; otherwise it returns a
     * chooser wrapping a SEND intent. Callers that start it must be ready for null.
     */
    private Intent createShareIntent(final int position) {
        Intent shareIntent = null;
        if (this.shareEnabled) {
            Intent actionIntent = null;
            if (this.shareEnabled) {
                actionIntent = new Intent("android.intent.action.SEND");
                // The MIME type is fixed to JPEG whatever extension the asset has.
                actionIntent.setType("image/jpeg");
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // The asset is handed over as a content URI built from the asset path, for
                    // example
                    // …FileAssetProvider/Gallery104526/gallery_672039_611758_104526/rose.jpg, so
                    // no copy on storage is needed for sharing.
                    final Uri photoAssetUri = Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + photoPath);
                    actionIntent.putExtra("android.intent.extra.STREAM", photoAssetUri);
                }
                else {
                    actionIntent = null;
                }
            }
            if (actionIntent != null) {
                final String activityPickerTitle = this.getString(R.string.share_using);
                shareIntent = Intent.createChooser(actionIntent, activityPickerTitle);
            }
        }
        return shareIntent;
    }

    /**
     * Reads the photo file array again on every call. It returns the asset-relative path, or ""
     * for a negative, out-of-range or blank entry.
     */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery104526_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                // For an entry "rose.jpg" this gives
                // "Gallery104526/gallery_672039_611758_104526/rose.jpg", the same prefix getItem
                // uses for the pager.
                return "Gallery104526/gallery_672039_611758_104526/" + photoFiles[position];
            }
            return "";
        }
        else {
            return "";
        }
    }

    /**
     * Sets the current page as wallpaper at once when the write permission is already granted.
     * Otherwise it asks for it, and onRequestPermissionsResult resumes with setWallpaperAt on a
     * grant.
     */
    private void requestStoragePermissionAndSet() {
        final Context context = this;
        this.storagePermissionRequestCode = 2;
        // Without the permission, the wallpaper must wait for the permission result.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system reports that an explanation should
            // be shown. Otherwise the request goes straight to the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button asks for the permission
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery104526_Content.this,
                                new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                Gallery104526_Content.this.storagePermissionRequestCode);
                    }
                };
                // Both buttons share one listener, and that listener ignores everything but the
                // positive button.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                // The literal 2 is the same value just stored in storagePermissionRequestCode, so
                // both request paths reach the same result case.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            }
        }
        else {
            // Uses the page showing now, not the page that was selected when the menu opened.
            this.setWallpaperAt(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Applies the photo at the given position as wallpaper by one of two routes: a direct asset
     * stream to WallpaperManager, or a saved copy handed to a "set as" chooser.
     */
    private void setWallpaperAt(final int position) {
        // The direct route is taken only on devices older than Gingerbread where the chooser is
        // not supported. Every other device uses the chooser route that follows.
        if (this.wallpaperEnabled) {
            // Without the "set as" chooser the wallpaper is set directly from the asset
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before writing so that the WALLPAPER_CHANGED
                        // broadcast the receiver gets afterwards produces the success toast.
                        this.wallpaperSetPending = true;
                        final InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The stream is closed even when setStream throws; the IOException
                            // then reaches the catch, which clears the flag.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            if (this.wallpaperEnabled) {
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is known to be true here, so the copy is saved under the
                    // "wallpaper" name rather than the asset's own name.
                    final Uri savedUri = saveToPictures(position, this.wallpaperEnabled);
                    if (savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final File file = new File(savedUri.getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Looks for an existing media row whose _data column equals the saved file's
                    // absolute path, so repeated saves reuse its id instead of adding rows.
                    final Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ",
                                    new String[] { absolutePath }, null);
                    Uri mediaUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        final int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    } else if (file.exists()) {
                        // Reached when no row matched but the file is on disk. A new media row
                        // holding just the path is inserted, and its URI comes back from insert.
                        final ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        mediaUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (mediaUri != null) {
                        final Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                        attachIntent.setDataAndType(mediaUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // Read and write grants let the chosen app open the media URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent = Intent.createChooser(attachIntent,
                                getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task. Unlike the direct route, this
                        // route never raises wallpaperSetPending, so no success toast follows it.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            // ActivityNotFoundException is caught when no activity can take the
                            // chooser, and the fallbacks below run in order.
                            startActivity(chooserIntent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the chooser, the fallback order is the
                            // WallpaperSupport handler first, then setting the wallpaper directly
                            // from the asset.
                            if (WallpaperSupport.hasFallbackHandler()) {
                                WallpaperSupport.handleFallback(this);
                                return;
                            }
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        final InputStream stream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException e2) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException e2) {
                                // Any NullPointerException during the direct fallback ends the
                                // call without a message.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the caption state into one page's fragment. instantiateItem returns the fragment
     * already attached at that position or creates one. The bounds check absorbs position + 1 past
     * the last page.
     */
    private void updatePhotoFragment(final int position, final boolean showCaptions, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // The cast assumes every page is a PhotoViewerFragment, which holds because getItem
            // creates only that type.
            final Fragment photoFragment = (Fragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (photoFragment != null) {
                ((PhotoViewerFragment)photoFragment).setCaptionVisible(showCaptions, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While swiping, the current page and the one coming in from the right are both on screen,
        // so both are synced without animation.
        this.updatePhotoFragment(position, this.captionsVisible, false);
        this.updatePhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        // Once a page is really selected, the pager's pendingSelection is cleared before that
        // page's captions are updated.
        this.viewPager.pendingSelection = null;
        this.updatePhotoFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery104526_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Turns each unpinned detail style into its pinned counterpart, so an unpinned style with
        // a background image becomes the pinned style with a background image. Any other style
        // passes through unchanged.
        final int r = super.getDetailOverridesResId();
        int id = r;
        if (r == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (r == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The classes that count as this screen's parent come from a string-array resource rather
        // than code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery104526_Content.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the entries added in onCreateContextMenu by group id: 1 sets the wallpaper and 3
     * shares. Group 2 is consumed without action, and any other group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The local value shadows the selectedPosition field. A pager with no current item,
        // reported as -1, passes the item straight to the base class.
        final int selectedPosition = this.viewPager.getCurrentItem();
        boolean handled = true;
        if (selectedPosition == -1) {
            handled = super.onContextItemSelected(item);
        }
        else {
            switch (item.getGroupId()) {
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareIntent = this.createShareIntent(selectedPosition);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.requestStoragePermissionAndSet();
                        break;
                    }
                    break;
                }
                case 2: {
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // findViewById below needs the photo_main layout to be in place already.
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery104526_activity_title);
        boolean captionsVisible = this.captionsEnabledByDefault;
        if (savedInstanceState != null) {
            // A saved state without the key counts as captions shown, unlike a fresh start, which
            // uses captionsEnabledByDefault.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        this.captionsVisible = captionsVisible;
        // Assigned before the adapter is attached because getItem hands this loader to every
        // fragment it creates.
        this.photoSource = ImageLoader.getInstance(this);
        final IntentFilter wallpaperChangeFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangeReceiver, wallpaperChangeFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The page margin is 16dp. For example, on a density of 2.0 that is 32 px.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            final Intent intent = this.getIntent();
            final Bundle arguments = intent.getExtras();
            int pos = -1;
            if (arguments != null) {
                pos = arguments.getInt("index_position", -1);
            }
            // Without the extra, or with -1, the pager stays on page 0. The jump is made without
            // animation.
            if (pos != -1) {
                this.viewPager.setCurrentItem(pos, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The group ids given here, 1 for wallpaper and 3 for share, are the values
        // onContextItemSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflated items are removed to match the flags. Because captionsEnabledByDefault is never
        // reassigned, the captions item is always removed.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code with R.id.share, so its clicks reach the share case
            // in onOptionsItemSelected. It always shows in the toolbar with the share icon.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the captions, wallpaper and share ids are handled here; every other id is left to
        // the base class.
        boolean handled = false;
        switch (item.getItemId()) {
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
            case R.id.captions: {
                // Flips the shared flag. The current page is updated with animation and the other
                // live pages without it, so off-screen pages match when swiped to.
                captionsVisible ^= true;
                final int currentIndex = this.viewPager.getCurrentItem();
                this.updatePhotoFragment(currentIndex, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Positions the adapter has destroyed, or whose fragment has been garbage
                    // collected, give null and are skipped.
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentIndex && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                handled = true;
                break;
            }
            case R.id.set_as_wallpaper: {
                this.requestStoragePermissionAndSet();
                handled = true;
                break;
            }
            case R.id.share: {
                // Passes the createShareIntent result to startActivity without a null check.
                this.startActivity(this.createShareIntent(this.viewPager.getCurrentItem()));
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 2, the storage request, is handled here. Other codes go to the base
        // class.
        switch (requestCode) {
            case 2: {
                // An empty result array, or a denial, leaves the wallpaper unset with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaperAt(this.viewPager.getCurrentItem());
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Uses the same "CaptionState" key and true default as onCreate, so both restore paths
        // agree.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Together with the restore paths, this keeps the caption toggle across recreation, for
        // example on rotation.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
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
        // The photo_main layout must contain the pager and contentAdLayout views that onCreate
        // looks up.
        this.setContentView(R.layout.photo_main);
    }

    /** Shows a confirmation once a wallpaper this activity started setting has been applied. */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        /**
         * Only this activity creates the receiver, because it reads and clears the outer
         * wallpaperSetPending flag.
         */
        private WallpaperResultReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any WALLPAPER_CHANGED broadcast while the flag is up counts as success. Clearing the
            // flag limits the toast to one per direct write.
            if (Gallery104526_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery104526_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo. It also keeps weak references to live fragments by
     * position, so the captions toggle can reach pages other than the current one.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments currently created, by position
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The weak reference is cleared once the base class drops the page, so the captions
            // loop treats that position as absent.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array, read again on each call.
            return Gallery104526_Content.this.getResources()
                    .getStringArray(R.array.Gallery104526_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // The three arrays are indexed by the same position, so the titles and captions arrays
            // must be at least as long as the files array.
            final Resources resources = Gallery104526_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery104526_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery104526_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery104526_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery104526/gallery_672039_611758_104526/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], Gallery104526_Content.this.captionsVisible,
                            Gallery104526_Content.this.photoSource);
                }
            }
            // Returned only when resources or an array are unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation replaces the stored reference for that position, clearing the old
            // one first, so the map tracks the fragment the base class actually returned.
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                final WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}

/*
 * Shows one gallery's photos full screen, one per page, in a swipeable pager, and lets the user
 * share the current photo or set it as wallpaper. Photo file names, titles and captions come from
 * parallel string arrays, and the pager adapter builds a PhotoViewerFragment for each position
 * that draws through the shared ImageLoader. Whether captions show is one flag for all pages; it
 * is saved across recreation and pushed to pages on scroll, selection and the captions toggle.
 * Setting a wallpaper runs from a storage permission request to a copy in Pictures, a MediaStore
 * Uri and a "set as" chooser. Setting it straight from the asset is the fallback, and its success
 * toast comes from a wallpaper-changed receiver registered in onCreate and unregistered in
 * onDestroy.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery104527_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker serves every instance; it holds no state of its own.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult answers only that
     * code.
     */
    private int storagePermissionRequestCode;
    private boolean restorePosition = true;
    /**
     * Read once when the screen is constructed; with FeatureFlags.wallpaperDisabled false, it is
     * true.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperResultReceiver();
    /**
     * Raised only while setWallpaperFromAsset is writing, so the receiver toasts only for a change
     * this screen made; cleared by the receiver or on failure.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Overwritten in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Set in onCreate before the adapter is attached, because every fragment getItem builds is
     * handed this loader.
     */
    private ImageLoader photoSource = null;

    /**
     * Copies the photo at the given position into Pictures/Girly Theme Wallpaper, named
     * "wallpaper" plus its extension and numbered where that name is taken, and returns the file
     * URI of the copy, or null when the copy fails.
     */
    private Uri saveToPictures(final int position) {
        // An empty path from an out-of-range position makes fileName null here, so callers first
        // check that the path is not empty.
        final String photoPath = getPhotoPath(position);
        final String fileName = Uri.parse(photoPath).getLastPathSegment();
        final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Girly Theme Wallpaper");
        // mkdirs creates Pictures as well where it is missing.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The extension runs from the last dot, so "rose.jpg" gives ".jpg" and a copy named
        // "wallpaper.jpg"; a name with no dot gives a copy with no extension.
        final Uri savedUri = Uri.parse(getUniqueFileUri(directory.getAbsolutePath(), "wallpaper",
                fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ""));
        final File file = new File(savedUri.getPath());
        try {
            copyAsset(getResources().getAssets().openFd(photoPath), file);
            // Asks the media scanner to index the new file so it appears in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partial copy so a broken file is not left behind.
            file.delete();
            return null;
        }
        return savedUri;
    }

    private static String getUniqueFileUri(final String directory, final String name, final String extension) {
        String fileName = name + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        for (; file.exists(); file = new File(directory, fileName)) {
            counter++;
            fileName = name + counter + extension;
        }
        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAsset(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            final byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so saveToPictures deletes the file and returns null.
            throw e;
        } finally {
            // Both streams are closed on success and on failure; an error while closing is thrown
            // as well.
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
     * A chooser for sending the photo, read through FileAssetProvider; null when sharing is off or
     * the position has no photo.
     */
    private Intent createShareIntent(final int position) {
        final String photoPath = getPhotoPath(position);
        // Checked first so the menu actions never start a share for a missing photo.
        if (!this.shareEnabled || photoPath.length() == 0) {
            return null;
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + photoPath));
        return Intent.createChooser(sendIntent, getString(R.string.share_using));
    }

    /** The asset path of the photo at position, or "" where there is none. */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery104527_photo_files);
        // Out-of-range positions and blank entries both map to "", which every caller treats as no
        // photo.
        if (position < 0 || position >= photoFiles.length || photoFiles[position].length() == 0) {
            return "";
        }
        // Must match the folder prefix PhotoPagerAdapter.getItem uses, or the shared and saved
        // photo would differ from the one shown.
        return "Gallery104527/gallery_672039_611758_104527/" + photoFiles[position];
    }

    private void requestStoragePermissionAndSet() {
        this.storagePermissionRequestCode = 2;
        // With permission already granted, the wallpaper is set at once for the page shown;
        // otherwise the result comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Where Android asks for a reason, a dialog explains first, and only its OK button
            // goes on to the request; Cancel ends the flow with nothing set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery104527_Content.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                Gallery104527_Content.this.storagePermissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            this.setWallpaperAt(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Hands a copy of the photo to the "set as" chooser through its MediaStore Uri. Where nothing
     * takes the chooser, the system's wallpaper picker opens, or else the wallpaper is set straight
     * from the asset.
     */
    private void setWallpaperAt(final int position) {
        final String photoPath = getPhotoPath(position);
        if (!this.wallpaperEnabled || photoPath.length() == 0) {
            return;
        }
        // Below Gingerbread without a chooser, no copy is made at all and the asset goes straight
        // to WallpaperManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
            setWallpaperFromAsset(photoPath);
            return;
        }
        // The copy is needed because the chooser gets a MediaStore Uri, and only a file on storage
        // has one.
        final Uri savedUri = saveToPictures(position);
        if (savedUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        final File file = new File(savedUri.getPath());
        final String absolutePath = file.getAbsolutePath();
        // Looks up the copy's row in MediaStore by its absolute path, matching the DATA column.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { absolutePath }, null);
        Uri mediaUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            final int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        } else if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Without a MediaStore Uri nothing happens and no toast is shown.
        if (mediaUri == null) {
            return;
        }
        final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        attachIntent.setDataAndType(mediaUri, "image/*");
        attachIntent.putExtra("mimeType", "image/*");
        // Lets the chosen app read and write the image through the Uri it is given.
        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
        // The chooser starts in a new task, so the picked app does not run inside this screen's
        // task.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            if (WallpaperSupport.hasFallbackHandler()) {
                WallpaperSupport.handleFallback(this);
            } else {
                setWallpaperFromAsset(photoPath);
            }
        }
    }

    /** The success toast follows on ACTION_WALLPAPER_CHANGED while wallpaperSetPending is up. */
    private void setWallpaperFromAsset(final String photoPath) {
        try {
            // Raised before setStream so a broadcast sent during the write still finds it up.
            this.wallpaperSetPending = true;
            final InputStream stream = getResources().getAssets().open(photoPath);
            try {
                // setStream replaces the system wallpaper; the asset stream is closed afterwards
                // even if this throws.
                WallpaperManager.getInstance(this).setStream(stream);
            } finally {
                stream.close();
            }
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            this.wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Positions outside the adapter, such as position + 1 on the last page, are ignored.
     * instantiateItem returns the fragment the adapter already holds for that position or makes
     * one.
     */
    private void updatePhotoFragment(final int position, final boolean showCaptions, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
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
        // The page being swiped in, at position + 1, is updated too, so it shows the current
        // caption state as it slides into view.
        this.updatePhotoFragment(position, this.captionsVisible, false);
        this.updatePhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.viewPager.pendingSelection = null;
        this.updatePhotoFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery104527_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // The base style here is UnpinnedNoImage, so this returns PinnedNoImage; an Unpinned
        // WithBackgroundImage style would likewise become its Pinned twin, and any other style
        // passes through.
        final int id = super.getDetailOverridesResId();
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // ParentChecker walks these class names and takes the first one that loads and is not this
        // screen as the Up target.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The theme argument does not change the answer: Up shows whenever some listed parent
        // class exists.
        return Gallery104527_Content.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = this.viewPager.getCurrentItem();
        // -1 is checked as the pager's "no page" value before any menu group is handled.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Groups match onCreateContextMenu: 1 sets the wallpaper, 3 shares. Group 2 is consumed
        // with no action.
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    requestStoragePermissionAndSet();
                }
                return true;
            case 2:
                return true;
            case 3:
                final Intent shareIntent = createShareIntent(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Must come first: the base onCreate applies the detail style, sets the layout and shows
        // the toolbar, and the view lookups and title below need all three.
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery104527_activity_title);
        // After recreation a missing key reads as shown; a fresh start uses the default, which is
        // off.
        this.captionsVisible = savedInstanceState != null
                ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabledByDefault;
        this.photoSource = ImageLoader.getInstance(this);
        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangeReceiver, wallpaperChangeFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The gap between pages is 16 dp turned into pixels, so at a density of 2.0 it is 32 px.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // The index the calling screen passed; -1 means none, and the pager stays on its first
        // page.
        final int position = getIntent().getIntExtra("index_position", -1);
        if (this.restorePosition && position != -1) {
            this.viewPager.setCurrentItem(position, false);
        }
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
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
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is offered only when captions are on by default, so in this
            // build it is removed.
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Added in code rather than in the menu resource, and shown on the toolbar at all
            // times.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same container as onCreate.
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is registered once per instance.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The page shown animates its caption; other pages still held by the adapter
                // switch at once. Pages whose weak reference is cleared or collected are skipped,
                // and they get the flag from getItem when rebuilt.
                this.captionsVisible = !this.captionsVisible;
                final int currentIndex = this.viewPager.getCurrentItem();
                updatePhotoFragment(currentIndex, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(i);
                    final PhotoViewerFragment fragment = reference == null ? null : (PhotoViewerFragment) reference.get();
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermissionAndSet();
                return true;
            case R.id.share:
                // Shares the page shown through the same chooser as the context menu.
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaperAt(this.viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super so the flag is correct when restored fragments are redrawn.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED from any source but acts only while wallpaperSetPending
     * is up, so one direct set gives one success toast.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        private WallpaperResultReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery104527_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery104527_Content.this.wallpaperSetPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to weak reference of the fragment last made for it, so the captions toggle can
         * reach live pages without keeping dropped ones in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but keeps the key, so lookups for that position then yield
            // null.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Read from resources on each call; the photo file array alone sets the page count.
            return Gallery104527_Content.this.getResources()
                    .getStringArray(R.array.Gallery104527_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            final Resources resources = Gallery104527_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery104527_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery104527_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery104527_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Titles and captions are indexed by the same position, so those arrays must
                    // be at least as long as the file array. The caption state is fixed at
                    // creation; later toggles reach the fragment through setCaptionVisible.
                    return PhotoViewerFragment.newInstance("Gallery104527/gallery_672039_611758_104527/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], Gallery104527_Content.this.captionsVisible,
                            Gallery104527_Content.this.photoSource);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // A fragment restored or rebuilt for a position replaces the old reference, whose
                // target may differ.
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

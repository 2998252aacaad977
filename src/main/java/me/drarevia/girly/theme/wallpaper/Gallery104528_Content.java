/*
 * An activity that shows a fixed list of bundled asset photos in a swipeable pager and lets the
 * user share one or set it as the wallpaper. The inner pager adapter builds one
 * PhotoViewerFragment per entry of the photo file-name array resource, and page callbacks push the
 * shared captionsVisible flag into the fragments on screen. Setting a wallpaper first checks the
 * storage write permission, then copies the asset into the public pictures folder under a unique
 * name, registers it with the media store and offers it to other apps through a chooser. When that
 * chooser cannot start, or on old platforms, the asset is written straight to WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set, and caption visibility survives recreation through the "CaptionState"
 * bundle key.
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
import android.content.res.AssetManager;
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery104528_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  PhotoViewPager pager;

  PhotoPagerAdapter adapter;

  int startIndex = -1;

  /**
   * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
   */
  private boolean restoreIndexOnCreate = true;
  /**
   * Read once when the activity object is built; gates the wallpaper menu entries and
   * setWallpaperAt.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  /**
   * While false, the captions options item is removed and captions start hidden unless a saved
   * state says otherwise.
   */
  private boolean captionsEnabled = false;

  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

  /**
   * Set just before a direct WallpaperManager write so that the wallpaper-changed broadcast it
   * causes shows one toast; the receiver clears it, and so does a failed write.
   */
  private boolean wallpaperPending = false;

  /**
   * Caption state shared by every page; overwritten in onCreate and onRestoreInstanceState,
   * toggled by the captions menu item.
   */
  private boolean captionsVisible = captionsEnabled;

  private ImageLoader imageLoader = null;

  /**
   * Always set to 2 before a request; onRequestPermissionsResult matches against that same
   * literal.
   */
  private int permissionRequestCode;

  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)  {
      // The broadcast also arrives for wallpaper changes this activity did not start, including
      // the chooser path, which never sets the flag, so only direct writes produce the toast.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  
  private Uri prepareImageUri(int position, boolean wallpaper) {
    String result = null;

    String filePath = getPhotoAssetPath(position);
    if (filePath != "") {
      Uri fileUri = Uri.parse(filePath);
      if (fileUri != null) {
        String specifiedFileName = fileUri.getLastPathSegment();

        //by default 'jet.jpg', 'jet' will be the file prefix name, '.jpg' wil be the file postfix name;
        String fileExtension = specifiedFileName.contains(".") ? specifiedFileName.substring(specifiedFileName.lastIndexOf(".")) : "";
        if (wallpaper) {
          if (specifiedFileName == null || "".equals(specifiedFileName)) {
            specifiedFileName = "wallpaper";
            fileExtension = ".jpg";
          } else {
            fileExtension = specifiedFileName.contains(".") ? specifiedFileName.substring(specifiedFileName.lastIndexOf(".")) : "";
            specifiedFileName = "wallpaper";
          }
        } else {
          if (specifiedFileName == null || "".equals(specifiedFileName)) {
            specifiedFileName = "image";
            fileExtension = ".jpg";
          }
        }

        File appDir;
        File destination = null;
        // getExternalStoragePublicDirectory exists from API 8 on; older builds compose the same
        // Pictures subfolder path by hand.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
          appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Girly Theme Wallpaper");
        } else {
          appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                  + File.separator + "Girly Theme Wallpaper");
        }
        // Created on demand so that buildUniqueFileUrl has a directory to scan for name clashes.
        if (!appDir.exists()) {
          appDir.mkdirs();
        }
        String dirPath = appDir.getAbsolutePath();
        if (dirPath !=null) {
          // Only the name is chosen here; the file itself is created later by copyAssetToFile.
          result = buildUniqueFileUrl(dirPath, specifiedFileName, fileExtension);
        }

        Uri targetUri = null;
        if (result!=null) {
          targetUri = Uri.parse(result);
          if (targetUri != null) {
            destination = new File(targetUri.getPath());
          }
        }

        // Without a destination nothing is copied and the method returns null.
        if (destination != null) {
          // copy source file to destination
          AssetFileDescriptor afd = null;
          try {
            AssetManager am = this.getResources().getAssets();
            afd = am.openFd(filePath);
            copyAssetToFile(afd, destination);

            // notify MediaScanner to scan photos;
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
          } catch (IOException ioe) {
            ioe.printStackTrace();
            // A failed copy leaves no partial file behind and returns null.
            destination.delete();
            return null;
          }
        }
        return targetUri;
      }
    }

    return null;
  }

  private static String buildUniqueFileUrl(String targetDirPath, String name, String ext) {
    File dirToScan = new File(targetDirPath);
    int serial = 0;
    String finalFileUrl = name + ext;
    //////////////////////////////////////////////
    // iterate the directory to check if there is any
    // file having the same file name
    // if yes, append the serial(start from 1) to the file name
    ///////////////////////////////////////////
    File file = new File(dirToScan, finalFileUrl);
    while (true) {
      if (!file.exists()) {
        break;
      }
      serial++;
      finalFileUrl = name + serial + ext;
      file = new File(dirToScan, finalFileUrl);
    }

    if (serial > 0) {
       return "file://"+targetDirPath+File.separator + name + serial + ext;
    } else {
       return "file://"+targetDirPath+File.separator + name + ext;
    }
  }

  /**
   * With the write permission already held, sets the current page as wallpaper at once. Otherwise
   * it asks for the permission, first through an explanatory dialog when the system reports a
   * rationale should be shown; the grant is handled in onRequestPermissionsResult, which then uses
   * whatever page is current at that time.
   */
  private void checkPermissionAndSetWallpaper() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(Gallery104528_Content.this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery104528_Content.this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String requestPermissionStr = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {

          @Override
          public final void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
              case DialogInterface.BUTTON_POSITIVE:
                //invoke the request for runtime permission
                ActivityCompat.requestPermissions(Gallery104528_Content.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
                break;
              // Cancelling leaves the permission ungranted and no wallpaper is set.
              case DialogInterface.BUTTON_NEGATIVE:
                //Do Nothing...
                break;
            }
          }
        };

        new android.support.v7.app.AlertDialog.Builder(this).setMessage(requestPermissionStr)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).create().show();
      } else {
        // request for runtime permission directly
        ActivityCompat.requestPermissions(Gallery104528_Content.this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            permissionRequestCode);
      }
    } else {  // runtime permission checked
      setWallpaperAt(pager.getCurrentItem());
    }
  }

  /**
   * Besides the standard state pager behaviour, keeps a weak reference per position so the
   * captions toggle can reach live fragments without keeping destroyed ones in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {


    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Keyed by pager position; entries are never removed, only cleared, so a lookup may return a
     * reference whose get() is null.
     */
    Map<Integer, WeakReference<Fragment>> mFragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clears the reference so a destroyed fragment is no longer updated through the map.
      WeakReference<Fragment> prevRef = mFragmentRefs.get(position);
      if (prevRef != null) {
        prevRef.clear();
      }
    }

    @Override
    public final int getCount() {
      // Reads the array on every call, so the page count follows the resource directly.
      String[] photoFileNames = getResources()
          .getStringArray(R.array.Gallery104528_photo_files);
      return photoFileNames.length;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment fragment = null;
      Resources itemResources = Gallery104528_Content.this.getResources();
      if (itemResources != null) {
        String[] photoFileNames = itemResources.getStringArray(
            R.array.Gallery104528_photo_files);
        String[] photoTitles = itemResources.getStringArray(
            R.array.Gallery104528_photo_titles);
        String[] photoCaptions = itemResources.getStringArray(
            R.array.Gallery104528_photo_captions);

        // Titles and captions are indexed by the same position, so both arrays must be at least as
        // long as the file-name array.
        if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
          // The path prefix is the same one getPhotoAssetPath builds, so the viewer and the share
          // and wallpaper actions address the same asset.
          fragment = PhotoViewerFragment.newInstance("Gallery104528/gallery_672039_611758_104528/" + photoFileNames[position],
              photoTitles[position],
              photoCaptions[position],
              captionsVisible,
              imageLoader);
        }
      }
      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already held for this position or creates one through
      // getItem.
      Object result = super.instantiateItem(container, position);

      if (result != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) result;

        WeakReference<Fragment> prevRef = mFragmentRefs.get(position);
        if (prevRef != null) {
          prevRef.clear();
        }
        // Replaces any older reference so the map always points at the fragment last handed to the
        // pager.
        mFragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return result;
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state) {

  }

  /**
   * During a drag both the page at position and the next one are visible, so both receive the
   * current caption state; the bounds check skips position + 1 on the last page.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updateFragmentState(position, captionsVisible, false);
    updateFragmentState(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.pendingSelection = null;
    updateFragmentState(position, captionsVisible, false);
  }

  /**
   * Arg position is absolute index in the PagerAdapter.
   * Note: this method checks bounds
   */
  private void updateFragmentState(int position, boolean visible, boolean forceReset) {
    // Out-of-range positions, such as position + 1 on the last page, are ignored.
    if (position < 0 || position >= adapter.getCount()) {
      return;
    }
    // instantiateItem serves as a lookup here: it returns the existing fragment or creates one,
    // and refreshes its weak reference.
    PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
    if (fragment != null) {
      fragment.setCaptionVisible(visible, forceReset);
    }
  }

  /**
   * Streams the asset into the file in 8192-byte chunks until read returns -1. Any IOException is
   * printed and rethrown, and both streams are closed in the finally block whether or not the copy
   * finished.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
    InputStream sourceStream = null;
    OutputStream destinationStream = null;
    try {
      byte[] buffer = new byte[8192];
      int n = 0;
      sourceStream = new BufferedInputStream(afd.createInputStream());
      destinationStream = new BufferedOutputStream(new FileOutputStream(file));
      while (-1 != (n = sourceStream.read(buffer))) {
        destinationStream.write(buffer, 0, n);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      try {
        if (sourceStream != null) {
          sourceStream.close();
        }
        if (destinationStream != null) {
          destinationStream.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      }
    }
  }

  private Intent createShareIntent(int position) {
    Intent result = null;
    if (shareEnabled) {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("image/jpeg");
      String filePath = getPhotoAssetPath(position);
      if (filePath != "") {
        sendIntent.putExtra(Intent.EXTRA_STREAM,
            Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + filePath)
        );
      } else {
        sendIntent = null;
      }
      result = sendIntent;
    }
    if (result != null) {
      result = Intent.createChooser(
          result,
          getString(R.string.share_using)
      );
    }
    return result;
  }

  /**
   * Returns the asset path for position, or an empty string when the position is out of range or
   * its file-name entry is blank; callers test for that empty result.
   */
  private String getPhotoAssetPath(int position) {
    String result = "";
    String[] photoFileNames = getResources()
        .getStringArray(R.array.Gallery104528_photo_files);

    if (position >= 0 && position < photoFileNames.length) {
      if (!"".equals(photoFileNames[position])) {
        result = "Gallery104528/gallery_672039_611758_104528/" + photoFileNames[position];
      }
    }
    return result;
  }

  /**
   * From Gingerbread on, or when WallpaperSupport reports chooser support, the asset is copied
   * out, matched to a media store row and offered through an ACTION_ATTACH_DATA chooser. Otherwise
   * it is written straight to WallpaperManager.
   */
  @SuppressWarnings("deprecation")
  private void setWallpaperAt(int position) {
    if (!wallpaperEnabled) return;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
      if (wallpaperEnabled) {
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
          // Passing wallpaperEnabled, which is true here, makes the copy use the "wallpaper" base
          // name.
          Uri targetUri = prepareImageUri(position, wallpaperEnabled);
          if (targetUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File targetFile = new File(targetUri.getPath());
          String targetPath = targetFile.getAbsolutePath();
        
          Uri wallpaperUri = null;
        
          // Finds the copied file's row by its absolute path in the DATA column; it exists if the
          // media scan has already indexed it.
          Cursor imageCursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.Media._ID},
              MediaStore.Images.Media.DATA + "=? ",
              new String[]{targetPath}, null);

          if (imageCursor != null && imageCursor.moveToFirst()) {
            int imageId = imageCursor
                .getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The row id is appended to the images collection Uri to form the content Uri handed
            // to other apps.
            wallpaperUri = Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
          } else if (targetFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, targetPath);
            wallpaperUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
          }
          if (imageCursor != null) {
            imageCursor.close();
          }

          if (wallpaperUri != null) {
            Intent setAsWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsWallpaperIntent.setDataAndType(
                wallpaperUri,
                "image/*"
            );
            setAsWallpaperIntent.putExtra("mimeType", "image/*");
            // Lets the app chosen in the chooser open the content Uri.
            setAsWallpaperIntent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooseWallpaperIntent = Intent.createChooser(
                setAsWallpaperIntent,
                getString(R.string.set_as_chooser_title));
            chooseWallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            getActivityTitleForAnalytics();

            try {
              startActivity(chooseWallpaperIntent);
            } catch (ActivityNotFoundException anfe) { // incomplete wallpaper-intent-handlers
              // When no app accepts the chooser intent, the WallpaperSupport fallback is used if
              // available, else the asset is written directly.
              if (WallpaperSupport.hasFallbackHandler()) {
                WallpaperSupport.handleFallback(this);
              } else {
                try {
                  if (photoAssetPath != "") {
                    try {
                      // Set before setStream so that the resulting wallpaper-changed broadcast
                      // shows the success toast.
                      wallpaperPending = true;
                      InputStream is = getResources().getAssets().open(photoAssetPath);
                      WallpaperManager wm = WallpaperManager.getInstance(Gallery104528_Content.this);
                      try {
                        wm.setStream(is);
                      } finally {
                        is.close();
                      }

                      getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException npe) {
                  // ignored
                }
              }
            }
          }
        }
      }
    } else {
      // Older platforms skip the copy and chooser and write the asset stream directly.
      if (wallpaperEnabled) {
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
          try {
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(photoAssetPath);
            try {
              WallpaperManager.getInstance(this).setStream(is);
            } finally {
              is.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  @Override
  protected void setContentView() {
      setContentView(R.layout.photo_main);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
          // A missing key defaults to shown, matching the default used in onCreate.
          if (savedState != null) {
              captionsVisible = savedState.getBoolean("CaptionState", true);
          }

          super.onRestoreInstanceState(savedState);
     }

  @Override
  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery104528_activity_title);

    // Recreated activities take the saved caption state; fresh starts take captionsEnabled.
    captionsVisible =
        savedInstanceState != null ?
            savedInstanceState.getBoolean("CaptionState", true)
            : captionsEnabled;

    imageLoader = ImageLoader.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperChangeReceiver, intentFilter);

    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // A 16 dp gap between pages converted to pixels; at a density of 2.0 this is 32 px.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        16, getResources().getDisplayMetrics()));
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);

    if (restoreIndexOnCreate) {
      Bundle intentExtras = getIntent().getExtras();
      int initialPosition = -1;
      if (intentExtras != null) {
        initialPosition = intentExtras.getInt("index_position", -1);
      }
      // A missing extra or -1 leaves the pager on its first page.
      if (initialPosition != -1) {
        pager.setCurrentItem(initialPosition, false);
      }
    }

    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.load(this, contentAdLayout,
        AdConfig.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View contextMenuTarget, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, contextMenuTarget, menuInfo);

    // Group ids must match the constants in onContextItemSelected; group 2 is handled there but
    // never added here.
    int wallpaperMenuGroupId = 1;
    int shareMenuGroupId = 3;

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if (wallpaperEnabled)  {
      menu.add(wallpaperMenuGroupId, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled)  {
      menu.add(shareMenuGroupId, 0, 0, R.string.photo_context_menu_share);
    }

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = pager.getCurrentItem();
    // Without a valid page the item is left to the superclass.
    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    final int wallpaperMenuGroupId = 1;
    final int captionsMenuGroupId = 2;
    final int shareMenuGroupId = 3;

    switch (item.getGroupId()) {
    case wallpaperMenuGroupId: {
      if (wallpaperEnabled) {
        checkPermissionAndSetWallpaper();
      }
      return true;
    }
    case captionsMenuGroupId: {
      return true;
    }
    case shareMenuGroupId: {
      if (shareEnabled) {
        Intent sendIntent = createShareIntent(position);
        if (sendIntent != null) {
          startActivity(sendIntent);
        }
      }
      return true;
    }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery104528_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected int getDetailOverridesResId() {
    int result = super.getDetailOverridesResId();

    // Unpinned detail styles are swapped for their pinned variants; any other style passes through
    // unchanged.
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }

    return result;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // Entries for disabled features are removed from the inflated menu; the share item is added
      // in code under R.id.share so onOptionsItemSelected can route it.
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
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
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int menuItemId = item.getItemId();

    int activeFragmentPosition;
    switch (menuItemId) {
      case R.id.captions:
        // The current page is updated with a forced reset and the others through the adapter's
        // weak references; fragments already collected pick up the new state when getItem
        // recreates them.
        captionsVisible = !captionsVisible;
        activeFragmentPosition = pager.getCurrentItem();
        updateFragmentState(activeFragmentPosition, captionsVisible, true);
        for (int i = 0; i < adapter.getCount(); i++) {
          Fragment referenced = null;
          WeakReference<Fragment> fragmentRef = adapter.mFragmentRefs.get(i);
          if (fragmentRef != null) {
            referenced = fragmentRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) referenced;
          if (i != activeFragmentPosition && fragment != null) {
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();
        return true;
      case R.id.share:
        Intent sendIntent = createShareIntent(pager.getCurrentItem());
        startActivity(sendIntent);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle savedState) {
    super.onSaveInstanceState(savedState);
      if (savedState != null) {
        // Same key and value read back in onCreate and onRestoreInstanceState.
        savedState.putBoolean("CaptionState", captionsVisible);
      }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public void onBackPressed() {
      super.onBackPressed();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Loads the ad into the same layout used in onCreate.
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.load(this, contentAdLayout,
        AdConfig.CONTENT);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 2 is the value checkPermissionAndSetWallpaper requests with; only one permission is
    // asked for, so only the first result is checked, and a denial does nothing.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      setWallpaperAt(pager.getCurrentItem());
    }
  }
}

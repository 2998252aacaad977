/*
 * Shows the gallery's photos one per page in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. The string array of photo files drives
 * everything: getPhotoPath turns a page position into an asset path, the pager adapter builds a
 * PhotoViewerFragment per page, and the share and wallpaper actions read the same path. Setting a
 * wallpaper first passes a storage-permission check. It then copies the asset into the public
 * Pictures folder, finds or creates its MediaStore row and offers a "Set as" chooser, or it writes
 * the asset straight to WallpaperManager. captionState is shared between the menu, the page-change
 * callbacks, saved state and new fragments. wallpaperPending links a direct wallpaper write to the
 * success toast shown by the receiver registered in onCreate.
 */
package me.drarevia.girly.theme.wallpaper;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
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

public class Gallery104529_Content
    extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
  /**
   * One checker is shared by every instance, built once in the static initializer and used only by
   * isParentReachable.
   */
  private static ParentChecker parentChecker;
  Gallery104529_Content.PhotoPagerAdapter pagerAdapter;
  PhotoViewPager photoPager;
  private int permissionRequestCode;
  int currentIndex = -1;
  /**
   * Always true here, so onCreate always honours the index_position extra.
   */
  private boolean restorePosition = true;
  /**
   * Fixed when the activity is constructed, and it gates the wallpaper menu item, the context-menu
   * entry and setWallpaperAt.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = false;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a direct WallpaperManager write, so the following wallpaper-changed broadcast
   * shows the success toast once. Reset on failure, and by the receiver after the toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsEnabled (false). onCreate, onRestoreInstanceState and the captions menu
   * item replace it, and getItem hands it to every new fragment.
   */
  private boolean captionState = captionsEnabled;
  /**
   * Null until onCreate, so the adapter must not build fragments before then.
   */
  private ImageLoader imageLoader = null;

  static
  {
    parentChecker = new ParentChecker();
  }

  private Uri createWallpaperUri(int position, boolean asWallpaper)
  {
    String assetPath = getPhotoPath(position);

    if (assetPath != "")
    {
      Uri targetUri = Uri.parse(assetPath);
      if (targetUri != null)
      {
        String wallpaperName;
        String filename = targetUri.getLastPathSegment();
        String fileExtension = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";

        if (asWallpaper)
        {
          if (filename != null && !"".equals(filename))
          {
            fileExtension = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
            wallpaperName = "wallpaper";
          }
          else
          {
            wallpaperName = "wallpaper";
            fileExtension = ".jpg";
          }
        }
        else
        {
          if (filename == null || "".equals(filename))
          {
            wallpaperName = "image";
            fileExtension = ".jpg";
          }
          else
          {
            wallpaperName = filename;
          }
        }

        File wallpaperPath;
        // Below API 8 (FROYO) there is no getExternalStoragePublicDirectory, so the same Pictures
        // path is built by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          wallpaperPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Girly Theme Wallpaper");
        else
          wallpaperPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Girly Theme Wallpaper");

        // The folder must exist before uniqueFileUrl probes it and before FileOutputStream creates
        // the file inside it.
        if (!wallpaperPath.exists()) wallpaperPath.mkdirs();

        String uniquePath = wallpaperPath.getAbsolutePath();
        if (uniquePath != null) uniquePath = uniqueFileUrl(uniquePath, wallpaperName, fileExtension);

        // From here targetUri points at the destination file rather than the asset, and that is
        // what the scan broadcast and the return value use.
        targetUri = null;
        if (uniquePath != null)
        {
          targetUri = Uri.parse(uniquePath);
          if (targetUri != null) wallpaperPath = new File(targetUri.getPath());
          else wallpaperPath = null;
        }
        else
          wallpaperPath = null;

        if (wallpaperPath != null)
          try
          {
            // openFd throws an IOException for an asset stored compressed in the package, and that
            // takes the catch path below.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), wallpaperPath);

            // Request media scanner attend to this new image.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
            sendBroadcast(scanIntent);
          }
          catch (IOException ex)
          {
            ex.printStackTrace();
            // A failed copy leaves no partial file behind and returns null.
            wallpaperPath.delete();
            return null;
          }

        return targetUri;
      }
    }

    return null;
  }

  private static String uniqueFileUrl(String path, String filename, String ext)
  {
    String name = filename + ext;
    File f = new File(path, name);

    int i = 0;
    while (f.exists())
    {
      name = filename + ++i + ext;
      f = new File(path, name);
    }

    return  "file://" + path + File.separator+ name;
  }

  /**
   * Gate in front of setWallpaperAt. If write-storage permission is granted it sets the current
   * page at once. Otherwise it requests the permission with code 2, first showing a rationale
   * dialog when Android asks for one. The answer arrives in onRequestPermissionsResult, which sets
   * whichever page is current by then.
   */
  private void requestSetWallpaper()
  {
    // Stored so that the dialog listener requests with the same code that
    // onRequestPermissionsResult handles as case 2.
    permissionRequestCode = 2;

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // Permission is not granted
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        // Show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button requests the permission; cancel, or any other button, just
            // closes the dialog.
            switch (which)
            {
              default:
                return;
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery104529_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                break;
            }
          }
        };

        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(Gallery104529_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
      }
    }
    else
    {
      // Permission has already been granted
      setWallpaperAt(photoPager.getCurrentItem());
    }
  }

  /**
   * The bounds check lets callers pass position+1 on the last page without effect. instantiateItem
   * hands back the fragment the adapter already holds for that position, or builds one through
   * getItem and records it in fragmentRefs.
   */
  private void updateFragmentAt(int position, boolean visible, boolean animate)
  {
    if (position >= 0 && position < pagerAdapter.getCount())
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, position);
      if (fragment != null) fragment.setCaptionVisible(visible, animate);
    }
  }

  /**
   * Streams the asset in 8 KB chunks into the file. Any read or write IOException is logged and
   * rethrown to the caller. The input is closed before the output, and closing the buffered output
   * flushes its last bytes, so a late write error surfaces from the close and is rethrown as well.
   */
  private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File filePath)
    throws IOException
  {
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try
    {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(fileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(filePath));

      int read = 0;
      while ((read = inputStream.read(buffer)) != -1) outputStream.write(buffer, 0 , read);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
      }
      catch (IOException closeError)
      {
        closeError.printStackTrace();
        throw closeError;
      }
    }
  }

  private Intent createShareIntent(int position)
  {
    Intent share = null;

    if (shareEnabled)
    {
      if (shareEnabled)
      {
        share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        String imageFilePath = getPhotoPath(position);

        if (imageFilePath != "")
        {
          Uri assetUri = Uri.parse("content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/" + imageFilePath);
          share.putExtra(Intent.EXTRA_STREAM, assetUri);
        }
        else
        {
          share = null;
        }
      }
      else
      {
        share = null;
      }

      if (share != null) share = Intent.createChooser(share, getString(R.string.share_using));
    }

    return share;
  }

  /**
   * Maps a page position to an asset path by prefixing the gallery folder. Example: with files
   * {"p1.jpg"}, position 0 gives "Gallery104529/gallery_672039_611758_104529/p1.jpg", while
   * position 5 or a blank entry gives "", which callers treat as "no photo".
   */
  private String getPhotoPath(int position)
  {
    String imageFilePath = null;
    Resources r = getResources();
    String[] files = r.getStringArray(R.array.Gallery104529_photo_files);

    if (position >= 0 && position < files.length && !"".equals(files[position])) imageFilePath = "Gallery104529/gallery_672039_611758_104529/" + files[position];
    else imageFilePath = "";

    return imageFilePath;
  }

  /**
   * Two routes. Below Gingerbread, when the chooser is unsupported, it writes the asset straight
   * to WallpaperManager. Otherwise it copies the asset to a file, looks up or inserts its
   * MediaStore row and launches an ATTACH_DATA "Set as" chooser. If no activity can take that
   * intent, it falls back to WallpaperSupport's handler or to the direct write.
   */
  private void setWallpaperAt(int position)
  {
    if (wallpaperEnabled)
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
      {
        String imageFilePath = getPhotoPath(position);

        if (imageFilePath != "")
        {
          // Set the wallpaper directly from the asset stream.
          try
          {
            // Raised before setStream so the wallpaper-changed broadcast that the write causes
            // finds it set and shows the success toast.
            wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(imageFilePath);
            try
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            finally
            {
              // The asset stream is closed even when setStream throws.
              stream.close();
            }
            getActivityTitleForAnalytics();
          }
          catch (IOException e)
          {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (wallpaperEnabled)
      {
        String imageFilePath = getPhotoPath(position);
        if (imageFilePath != "")
        {
          // wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus the
          // asset's extension.
          Uri imageUri = createWallpaperUri(position, wallpaperEnabled);
          if (imageUri == null)
          {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File imageFile = new File(imageUri.getPath());
          String imageFilePathForMediaStore = imageFile.getAbsolutePath();

          // Find image entry for image.
          ContentResolver contentResolver = getContentResolver();
          // Matches the row whose DATA column equals the copied file's absolute path. The scan
          // requested in createWallpaperUri is a broadcast handled asynchronously, so the row may
          // not exist yet, and the insert branch covers that case.
          Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=? ", new String[] { imageFilePathForMediaStore }, null);
          Uri mediaStoreUri = null;
          if (cursor != null && cursor.moveToFirst())
          {
            int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
            // Builds the item URI from the row id, for example id 42 gives
            // EXTERNAL_CONTENT_URI/42.
            mediaStoreUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          // Image does not seem to exist in MediaStore, add it.
          else if (imageFile.exists())
          {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, imageFilePathForMediaStore);
            // Registers only the file path. A null result leaves mediaStoreUri null, so no chooser
            // is launched.
            mediaStoreUri = contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) cursor.close();

          if (mediaStoreUri != null)
          {
            // Let the user choose an app to use the image with ("Set as").
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
            wallpaperIntent.putExtra("mimeType", "image/*");
            // The grant flags let whichever app the user picks open the MediaStore URI.
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();

            try
            {
              startActivity(wallpaperIntent);
            }
            catch (ActivityNotFoundException e)
            {
              // Reached when no activity can handle the chooser intent.
              if (WallpaperSupport.hasFallbackHandler())
              {
                WallpaperSupport.handleFallback(this);
              }
              else
              {
                try
                {
                  if (imageFilePath != "")
                  {
                    // No activity handles the chooser; set the wallpaper directly.
                    try
                    {
                      wallpaperPending = true;
                      InputStream stream = getResources().getAssets().open(imageFilePath);
                      try
                      {
                        WallpaperManager.getInstance(this).setStream(stream);
                      }
                      finally
                      {
                        stream.close();
                      }
                      getActivityTitleForAnalytics();
                    }
                    catch (IOException ex)
                    {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException ex)
                {
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  /**
   * While a swipe is in progress, the left page and the page to its right both get captionState
   * without animation, so the incoming page already matches.
   */
  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    updateFragmentAt(position, captionState, false);
    updateFragmentAt(position + 1, captionState, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Once a page becomes selected, photoPager.pendingSelection is cleared and captionState is
    // applied to that page.
    photoPager.pendingSelection = null;
    updateFragmentAt(position, captionState, false);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery104529_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps each unpinned detail style for its pinned counterpart and leaves every other style as
   * the parent returned it.
   */
  protected int getDetailOverridesResId()
  {
    int res = super.getDetailOverridesResId();

    if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      res = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (res == R.style.DetailOverrides_UnpinnedNoImage)
      res = R.style.DetailOverrides_PinnedNoImage;

    return res;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    Resources r = getResources();
    return r.getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Dispatches on the group ids set in onCreateContextMenu: group 1 sets the wallpaper and group 3
   * shares. Group 2 is consumed with no action, and any other group goes to the parent.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int index = photoPager.getCurrentItem();

    if (index == -1) return super.onContextItemSelected(item);

    switch (item.getGroupId())
    {
      case 1:
        if (wallpaperEnabled) requestSetWallpaper();
        break;

      case 2:
        break;

      case 3:
        if (shareEnabled)
        {
          Intent intent = createShareIntent(index);
          if (intent != null) startActivity(intent);
        }
        break;

      default:
        return super.onContextItemSelected(item);
    }

    return true;
  }

  /**
   * Order matters here. captionState and imageLoader must be set before the adapter exists,
   * because getItem reads both. The receiver registered here is unregistered in onDestroy.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Activity title.
    setToolbarTitle(R.string.Gallery104529_activity_title);

    // After a restart the saved value is used, defaulting to true if the key is absent. On a fresh
    // start the value is captionsEnabled.
    captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
    imageLoader = ImageLoader.getInstance(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangedReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    photoPager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages, for example 32 px at density 2.0.
    photoPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    photoPager.setAdapter(pagerAdapter);
    photoPager.setOnPageChangeListener(this);

    if (restorePosition)
    {
      // Show the photo at the position passed in the intent
      int index = -1;
      Bundle bundle = getIntent().getExtras();
      // An index_position extra opens that photo without a scroll animation; a missing extra, -1,
      // leaves the first page.
      if (bundle != null) index = bundle.getInt("index_position", -1);

      if (index != -1) photoPager.setCurrentItem(index, false);
    }

    // Loads the content ad; onDelayedAdLoad loads the same slot again.
    AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    // The group ids chosen here are the values onContextItemSelected switches on.
    if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  /**
   * Removes the captions and wallpaper items when those features are off, and adds a share item
   * that is always shown as an action with a share icon.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null)
    {
      if (!captionsEnabled) menu.removeItem(R.id.captions);
      if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
    }

    if (shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
  }

  /**
   * The captions item flips captionState and animates the change on the current page. It applies
   * the change without animation to every other fragment still reachable through fragmentRefs,
   * skipping references that have been cleared. Pages built later pick up the new state through
   * getItem.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    switch (id)
    {
      case R.id.captions:
        captionState = !captionState;
        int currentPosition = photoPager.getCurrentItem();
        updateFragmentAt(currentPosition, captionState, true);

        for (int i = 0; i < pagerAdapter.getCount(); ++i)
        {
          WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
          PhotoViewerFragment fragment = reference != null ? (PhotoViewerFragment)reference.get() : null;
          if (i != currentPosition && fragment != null) fragment.setCaptionVisible(captionState, false);
        }
        break;

      case R.id.share:
        startActivity(createShareIntent(photoPager.getCurrentItem()));
        break;

      case R.id.set_as_wallpaper:
        requestSetWallpaper();
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  protected void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          setWallpaperAt(photoPager.getCurrentItem());
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Reads the key written by onSaveInstanceState, with true as the default when the key is
    // absent.
    if (savedInstanceState != null) captionState = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read back.
    if (outState != null) outState.putBoolean("CaptionState", captionState);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Fires on every wallpaper change, whatever caused it, but toasts only when this activity has a
   * direct write pending, and then only once.
   */
  private final class WallpaperSetReceiver
      extends BroadcastReceiver
  {
    public final void onReceive(Context ctx, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * FragmentStatePagerAdapter over the photo string array. It keeps weak references to live
   * fragments by position so the activity can update their captions without holding fragments the
   * adapter has destroyed.
   */
  public final class PhotoPagerAdapter
      extends FragmentStatePagerAdapter
  {
    /**
     * Keyed by page position. Entries are never removed; destroyItem only clears the reference, so
     * lookups can return a cleared reference.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> wr = fragmentRefs.get(position);
      if (wr != null) wr.clear();
    }

    /**
     * Re-reads the array on each call, so the count includes blank entries; those pages give "" in
     * getPhotoPath.
     */
    public final int getCount()
    {
      Resources r = getResources();
      String[] files = r.getStringArray(R.array.Gallery104529_photo_files);
      return files.length;
    }

    /**
     * Builds the page with the captionState current at creation time. The titles and captions
     * arrays need an entry at every index of the files array, or indexing them fails.
     */
    public final Fragment getItem(int position)
    {
      Fragment fragment = null;
      Resources r = getResources();

      if (r != null)
      {
        String[] files = r.getStringArray(R.array.Gallery104529_photo_files);
        String[] titles = r.getStringArray(R.array.Gallery104529_photo_titles);
        String[] captions = r.getStringArray(R.array.Gallery104529_photo_captions);
        if (files != null && titles != null && captions != null)
        {
          fragment = PhotoViewerFragment.newInstance("Gallery104529/gallery_672039_611758_104529/" + files[position], titles[position], captions[position], captionState, imageLoader);
        }
      }

      return fragment;
    }

    /**
     * Records the fragment for this position, clearing any previous reference so only the newest
     * one is kept.
     */
    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> previousReference = fragmentRefs.get(position);
        if (previousReference != null) previousReference.clear();
        fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
      }
      return item;
    }
  }
}

/*
 * Runs with native graphics so photos really decode. The detail layout's
 * MaxTextureSizeLinearLayout should write TextureLimits only when drawn on a hardware-accelerated
 * canvas. ImageLoader should then decode a photo within those limits and keep it for later calls.
 * Other tests check that a BitmapLoadCallback leaves a view alone once its tag names another
 * photo, and read Glide's private decode format by reflection. The After method resets the static
 * limits so they do not carry into other tests.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

/** The image loader, the texture limits it keeps to, and the Glide module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	private static final String PHOTO = "Gallery104526/gallery_672039_611758_104526/rose.jpg";

	@After
	public void forgetLimits() {
		TextureLimits.maxWidth = 0;
		TextureLimits.maxHeight = 0;
	}

	/** A canvas as a hardware-accelerated window gives it, with the given largest bitmap. */
	private static Canvas hardwareCanvas(final int maxWidth, final int maxHeight) {
		// The canvas needs a real backing bitmap; the three overrides alone make it report itself
		// as hardware-accelerated with the given limits.
		return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}

			@Override
			public int getMaximumBitmapWidth() {
				return maxWidth;
			}

			@Override
			public int getMaximumBitmapHeight() {
				return maxHeight;
			}
		};
	}

	@Test
	public void detailLayoutRecordsTheTextureLimitsAndPhotosAreDecodedWithinThem() throws Exception {
		Activity detail = openAt(Gallery104526_Content.class, 0);
		ViewGroup root = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root instanceof MaxTextureSizeLinearLayout);
		((MaxTextureSizeLinearLayout) root).onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// A software canvas leaves the limits at 0, their unknown value.
		assertEquals(0, TextureLimits.maxWidth);
		((MaxTextureSizeLinearLayout) root).onDraw(hardwareCanvas(64, 100));
		assertEquals(64, TextureLimits.maxWidth);
		assertEquals(100, TextureLimits.maxHeight);

		// A photo that neither the grid nor the pager has loaded yet.
		String peach = "Gallery104528/gallery_672039_611758_104528/peach.jpg";
		ImageView view = new ImageView(detail);
		view.setTag(peach);
		// Null means the bitmap was not ready and will arrive through the callback. The 60 by 100
		// result shows the decode stayed within the 64-wide, 100-high limit recorded above.
		assertNull(ImageLoader.getInstance(detail).loadBitmap(peach, new BitmapLoadCallback(view, peach)));
		Bitmap photo = ((BitmapDrawable) awaitDrawable(view)).getBitmap();
		assertEquals(60, photo.getWidth());
		assertEquals(100, photo.getHeight());
		assertNull(view.getTag());
		// A second request with no callback returns the very drawable the first one delivered, so
		// it was kept.
		assertSame(view.getDrawable(), ImageLoader.getInstance(detail).loadBitmap(peach, null));
	}

	@Test
	public void aPhotoThatArrivesAfterTheViewMovedOnIsDropped() throws Exception {
		ImageView view = new ImageView(app());
		view.setTag("Gallery104526/gallery_672039_611758_104526/blush.jpg");
		// The view's tag names another photo, so the callback must not set PHOTO on it. witness
		// asks for the same photo and is awaited, so the check below runs only after the result
		// exists.
		ImageLoader.getInstance(app()).loadBitmap(PHOTO, new BitmapLoadCallback(view, PHOTO));
		ImageView witness = new ImageView(app());
		witness.setTag(PHOTO);
		ImageLoader.getInstance(app()).loadBitmap(PHOTO, new BitmapLoadCallback(witness, PHOTO));
		awaitDrawable(witness);
		assertNull(view.getDrawable());
	}

	@Test
	public void glideFindsTheModuleInTheManifestAndDecodesInArgb8888() throws Exception {
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app())));
	}
}

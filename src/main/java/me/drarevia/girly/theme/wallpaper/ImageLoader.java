package me.drarevia.girly.theme.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads the galleries' photos from the assets and keeps the decoded ones in a memory cache. Once
 * TextureLimits are known, photos are decoded at a size the hardware canvas can draw.
 */
public final class ImageLoader {
	private static ImageLoader instance;

	private final Context context;
	private final Executor decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return value.getBitmap().getByteCount();
				}
			};

	private ImageLoader(Context context) {
		this.context = context;
	}

	public static synchronized ImageLoader getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	/**
	 * Returns the cached photo at once; otherwise returns null, decodes the photo off the main
	 * thread, caches it and hands it to the callback on the main thread.
	 */
	public BitmapDrawable loadBitmap(final String assetPath, final BitmapLoadCallback callback) {
		BitmapDrawable cached = cache.get(assetPath);
		if (cached != null) {
			return cached;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable = decode(assetPath);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							cache.put(assetPath, drawable);
						}
						callback.onBitmapLoaded(drawable);
					}
				});
			}
		});
		return null;
	}

	private BitmapDrawable decode(String assetPath) {
		Resources resources = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			decodeAsset(assetPath, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decodeAsset(assetPath, options);
			return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decodeAsset(String assetPath, BitmapFactory.Options options) throws IOException {
		InputStream stream = context.getAssets().open(assetPath);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}

	/** The power of two that brings width and height within TextureLimits, or 1 while unknown. */
	static int sampleSize(int width, int height) {
		int sample = 1;
		if (TextureLimits.maxWidth > 0 && TextureLimits.maxHeight > 0) {
			while (width / sample > TextureLimits.maxWidth || height / sample > TextureLimits.maxHeight) {
				sample *= 2;
			}
		}
		return sample;
	}
}

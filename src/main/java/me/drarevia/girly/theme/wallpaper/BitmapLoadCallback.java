package me.drarevia.girly.theme.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a photo that ImageLoader decoded into the view that asked for it, unless the view has since
 * been given another photo: its tag names the path it is waiting for.
 */
public class BitmapLoadCallback {
	private final ImageView view;
	private final String path;

	public BitmapLoadCallback(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	public void onBitmapLoaded(BitmapDrawable drawable) {
		if (drawable != null && path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}

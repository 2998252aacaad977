package me.drarevia.girly.theme.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo detail screens.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * What a detail screen picked on the page it showed; the screen clears it when another page is
	 * selected.
	 */
	public Object pendingSelection;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

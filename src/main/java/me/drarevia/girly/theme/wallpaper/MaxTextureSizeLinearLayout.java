package me.drarevia.girly.theme.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p>Records the maximum bitmap size that the hardware canvas supports the first time it draws.</p>
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {
	/**
	 * @param context Context for creating the layout
	 */
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default, so drawing must be enabled for the limits to be
		// read.
		setWillNotDraw(false);
	}
	
	/**
	 * @param context Context for creating the layout
	 */
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
    @Override public void onDraw (Canvas canvas) {
        // Let the base do the work
        super.onDraw(canvas);
        
        // Grab the texture dimensions. Only a hardware canvas reports them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Only a hardware canvas is read. Otherwise TextureLimits keeps whatever values it
			// already held.
			if (canvas.isHardwareAccelerated()) {
                TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
                TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
        }
        
        // The dimensions only need to be read once
        setWillNotDraw(true);
    }
}

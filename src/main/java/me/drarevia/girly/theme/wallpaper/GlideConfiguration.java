/*
 * Glide module that asks Glide to decode images into 32-bit ARGB_8888 bitmaps and registers no
 * extra components.
 */
package me.drarevia.girly.theme.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule
{
  @Override
  public final void applyOptions(Context context, GlideBuilder builder)
  {
    // ARGB_8888 keeps full colour and alpha at four bytes per pixel.
    builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide)
  {
  }
}

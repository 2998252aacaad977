package me.drarevia.girly.theme.wallpaper;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2
{
  @Override
  public final void a(f_2 builder)
  {
    // ARGB_8888 takes four bytes per pixel: a 1080x1920 image decodes to 8,294,400 bytes.
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}

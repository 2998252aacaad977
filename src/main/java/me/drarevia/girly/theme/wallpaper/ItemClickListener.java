package me.drarevia.girly.theme.wallpaper;

/**
 * Told by a gallery grid which photo was tapped.
 */
public interface ItemClickListener {
	void onItemClick(int position);
}

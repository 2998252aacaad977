/*
 * Builds one pager page from arguments kept in its Bundle, so a page the framework re-creates
 * still has its path, title, caption and caption flag. The photo comes from an ImageLoader. A
 * drawable returned at once is shown directly; otherwise a BitmapLoadCallback fills the ImageView
 * later, matched by the path stored in the view's tag. setCaptionVisible writes the flag back into
 * the arguments before applying it, so saved state and view agree. captionView is null after
 * onDestroyView, and showCaption then does nothing.
 */
package me.drarevia.girly.theme.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo detail screen: the photo, its title, and its caption while captions are
 * visible. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "captionVisible";

	private ImageLoader loader;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String path, String title, String caption,
			boolean captionVisible, ImageLoader loader) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		fragment.setArguments(args);
		// The loader is a plain field, not an argument, so it does not survive the framework
		// rebuilding the fragment.
		fragment.loader = loader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = (TextView) view.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		// Applies the saved caption flag without the fade-in, since the page is only being built.
		showCaption(false);

		// A page restored by the pager after recreation was not handed a loader.
		if (loader == null) {
			loader = ImageLoader.getInstance(getActivity());
		}
		String path = args.getString(ARG_PATH);
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// The tag records which photo this view is waiting for. It is cleared below when
		// loadBitmap hands back a drawable straight away.
		photo.setTag(path);
		BitmapDrawable drawable = loader.loadBitmap(path, new BitmapLoadCallback(photo, path));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
		getActivity().registerForContextMenu(photo);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		captionView = null;
	}

	public void setCaptionVisible(boolean visible, boolean animate) {
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		showCaption(animate);
	}

	private void showCaption(boolean animate) {
		if (captionView == null) {
			return;
		}
		boolean visible = getArguments().getBoolean(ARG_CAPTION_VISIBLE);
		captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate && visible) {
			// The caption fades in from transparent only when it becomes visible; hiding it takes
			// effect at once.
			captionView.setAlpha(0f);
			captionView.animate().alpha(1f);
		}
	}
}

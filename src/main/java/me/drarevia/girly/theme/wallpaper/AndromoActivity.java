package me.drarevia.girly.theme.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. A subclass gives its content in setContentView() and says whether it
 * has a toolbar, whether it is a detail screen and which screens are its parents.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * The style laid over the theme of a detail screen. This app has no background image, and
	 * detail screens may swap the unpinned style for its pinned twin.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called when the ad service is ready after the screen was built, so the screen can load its
	 * ads again. The ads stand-in is never late, so nothing calls it in this build.
	 */
	public void onDelayedAdLoad() {
	}

	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parent = new ParentChecker().findParent(this);
			if (parent != null) {
				Intent intent = new Intent(this, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds a screen's parent: the first class of getParentClassNamesArray that exists and is not
	 * the screen itself.
	 */
	public static class ParentChecker {

		Class<?> findParent(AndromoActivity activity) {
			for (String name : activity.getParentClassNamesArray()) {
				try {
					Class<?> parent = Class.forName(name);
					if (parent != activity.getClass()) {
						return parent;
					}
				} catch (ClassNotFoundException e) {
					// Names a screen this build does not have; try the next one.
				}
			}
			return null;
		}

		/**
		 * @param theme the theme family the screen is drawn in; every family of this app has a
		 *              toolbar with Up, so it does not change the answer.
		 */
		public boolean isReachable(AndromoActivity activity, String theme) {
			return findParent(activity) != null;
		}
	}
}

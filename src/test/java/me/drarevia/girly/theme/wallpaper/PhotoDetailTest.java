/*
 * Checks the four detail screens, each opened by tapping a photo in its grid through openAt, so
 * the pager starts at the tapped index. Each test loops over every detail screen and stops at the
 * first that fails. Jumping the pager, looking up titles from a resource array named after the
 * screen class, reading both menus and recreating the activity together cover what the pager shows
 * and keeps. currentPage relies on the pager having settled on a page without animation.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The detail pagers of the four galleries. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {
	/** The page the pager shows now: the one laid out where the pager has scrolled to. */
	static View currentPage(ViewPager pager) {
		// The pager also keeps neighbouring pages as children, so child order does not say which
		// one is visible; only the page laid out at the current scroll offset is.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child sits at the scroll offset, for example while a scroll is still
		// animating or before layout.
		throw new AssertionError("no page in view");
	}

	/**
	 * Throws if the id is missing on the page or is not a TextView.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pagerOpensAtTheTappedPhotoAndASwipeShowsTheNextWithItsTitle() throws Exception {
		for (Class<?> screen : DETAILS) {
			Activity detail = openAt(screen, 1);
			ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
			assertTrue(pager instanceof PhotoViewPager);
			assertEquals(1, pager.getCurrentItem());
			// Jumping without smooth scrolling makes the scroll offset land exactly on page 2, and
			// idle runs the posted work so that page is laid out before currentPage looks for it.
			pager.setCurrentItem(2, false);
			idle();
			View page = currentPage(pager);
			// "Gallery104526_Content" becomes "Gallery104526_photo_titles"; if no such array
			// exists, getIdentifier gives 0 and getStringArray throws.
			int titles = detail.getResources().getIdentifier(screen.getSimpleName().replace("_Content", "_photo_titles"),
					"array", detail.getPackageName());
			assertEquals(detail.getResources().getStringArray(titles)[2], text(page, R.id.title));
			// The photo arrives asynchronously, so awaitDrawable idles the main looper and sleeps
			// for up to 500 rounds of 10 ms.
			assertNotNull(awaitDrawable((ImageView) page.findViewById(R.id.photo)));
			// Captions are off in this build, so the caption stays hidden.
			assertEquals(View.GONE, page.findViewById(R.id.caption).getVisibility());
		}
	}

	@Test
	public void optionsMenuOffersSetAsWallpaperAndShare() {
		for (Class<?> screen : DETAILS) {
			Menu menu = shadowOf(openAt(screen, 0)).getOptionsMenu();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < menu.size(); i++) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
			// The titles are compared as a list, so the order of the entries matters as well as
			// their number.
			assertEquals(screen.getSimpleName(), Arrays.asList("Set as wallpaper", "Share"), titles);
		}
	}

	@Test
	public void longPressOnThePhotoOpensTheContextMenu() {
		for (Class<?> screen : DETAILS) {
			Activity detail = openAt(screen, 0);
			// The context menu appears as the latest AlertDialog, whose list holds its entries.
			currentPage((ViewPager) detail.findViewById(R.id.pager)).findViewById(R.id.photo).performLongClick();
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			assertEquals(2, items.getCount());
			assertEquals("Set as wallpaper", items.getItemAtPosition(0).toString());
			assertEquals("Share", items.getItemAtPosition(1).toString());
		}
	}

	@Test
	public void pageAndCaptionStateSurviveRecreation() {
		for (Class<?> screen : DETAILS) {
			// The intent is built directly instead of tapping the grid so that the pager starts on
			// page 2.
			Intent intent = new Intent(app(), screen).putExtra("index_position", 2);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
			// recreate destroys the activity and builds a new one from its saved state, so the
			// checks below read only what that state carries over.
			controller.recreate();
			ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
			assertEquals(2, pager.getCurrentItem());
			// A state saved without the caption flag would bring captions back.
			assertEquals(View.GONE, currentPage(pager).findViewById(R.id.caption).getVisibility());
		}
	}
}

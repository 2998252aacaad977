package me.drarevia.girly.theme.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Drives the app's screens the way a user reaches them from the launcher. */
final class TestSupport {
	static final Class<?>[] GRIDS = {Gallery104526.class, Gallery104527.class, Gallery104528.class, Gallery104529.class};
	static final Class<?>[] DETAILS = {Gallery104526_Content.class, Gallery104527_Content.class,
			Gallery104528_Content.class, Gallery104529_Content.class};
	/** Every screen that sets a photo as wallpaper or shares it. */
	static final Class<?>[] PHOTO_SCREENS = {Gallery104526.class, Gallery104527.class, Gallery104528.class,
			Gallery104529.class, Gallery104526_Content.class, Gallery104527_Content.class,
			Gallery104528_Content.class, Gallery104529_Content.class};

	private TestSupport() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<?> screen, Intent intent) {
		return Robolectric.buildActivity((Class<T>) screen, intent).setup().get();
	}

	/** Opens the launcher, taps the entry at position and returns what that started. */
	static Intent tapLauncherEntry(int position) {
		MainActivity launcher = open(MainActivity.class, null);
		ListView list = (ListView) launcher.findViewById(android.R.id.list);
		list.performItemClick(null, position, position);
		return shadowOf(launcher).getNextStartedActivity();
	}

	static View cell(Activity grid, int position) {
		RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Opens a grid and, for a detail screen, taps the photo in the grid to open it there. */
	static Activity openAt(Class<?> screen, int position) {
		boolean detail = screen.getName().endsWith("_Content");
		Activity grid = open(detail ? gridOf(screen) : screen, null);
		if (!detail) {
			return grid;
		}
		cell(grid, position).performClick();
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static Class<?> gridOf(Class<?> detail) {
		try {
			return Class.forName(detail.getName().replace("_Content", ""));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks the action with this title from the long-press menu of the view. */
	static void longPressAndPick(View view, String title) {
		view.performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + title + " in the menu");
	}

	/** Runs "Set as wallpaper" on the photo at position: long press in a grid, options menu in a detail screen. */
	static Activity setAsWallpaper(Class<?> screen, int position) {
		Activity activity = openAt(screen, position);
		if (activity instanceof AndromoActivity && ((AndromoActivity) activity).isDetailActivity()) {
			shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		} else {
			longPressAndPick(cell(activity, position), "Set as wallpaper");
		}
		return activity;
	}

	static Intent share(Class<?> screen, int position) {
		Activity activity = openAt(screen, position);
		if (((AndromoActivity) activity).isDetailActivity()) {
			shadowOf(activity).clickMenuItem(R.id.share);
		} else {
			longPressAndPick(cell(activity, position), "Share");
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The asset path of a gallery's photo, as the screens build it. */
	static String photoPath(Class<?> screen, int position) {
		String gallery = screen.getSimpleName().replace("_Content", "");
		int files = app().getResources().getIdentifier(gallery + "_photo_files", "array", app().getPackageName());
		return gallery + "/gallery_672039_611758_" + gallery.substring(7) + "/"
				+ app().getResources().getStringArray(files)[position];
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static byte[] asset(String path) throws IOException {
		return read(app().getAssets().open(path));
	}

	/** Runs the main looper until the image loader has put a photo into view. */
	static Drawable awaitDrawable(ImageView view) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (view.getDrawable() != null) {
				return view.getDrawable();
			}
			Thread.sleep(10);
		}
		fail("no photo was loaded");
		return null;
	}
}

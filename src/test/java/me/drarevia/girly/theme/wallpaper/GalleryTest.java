/*
 * Runs each grid in GRIDS with native graphics, so decoded thumbnails have real pixels. The first
 * test reads the pixel at (5,5) of each of the three thumbnails and expects three different
 * colours. It also checks that cells are square and that tapping cell 1 starts the grid's class
 * name plus "_Content" with index_position 1. The other tests check the item decoration's spacing,
 * and that a grid removed from its parent gives up its adapter.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** The thumbnail grids of the four galleries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	@Test
	public void gridShowsEachPhotoAndATapOpensTheDetailScreenAtThatPhoto() throws Exception {
		for (Class<?> screen : GRIDS) {
			Activity grid = open(screen, null);
			RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
			assertTrue(recycler instanceof DetachingRecyclerView);
			assertEquals(3, recycler.getAdapter().getItemCount());
			Set<Integer> colours = new HashSet<Integer>();
			for (int i = 0; i < 3; i++) {
				ImageView thumbnail = (ImageView) cell(grid, i).findViewById(R.id.thumbnail);
				// Three distinct colours at the same pixel show that each cell received a
				// different photo.
				colours.add(((BitmapDrawable) awaitDrawable(thumbnail)).getBitmap().getPixel(5, 5));
				assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
			}
			assertEquals(screen.getSimpleName(), 3, colours.size());

			cell(grid, 1).performClick();
			Intent detail = shadowOf(grid).getNextStartedActivity();
			assertEquals(screen.getName() + "_Content", detail.getComponent().getClassName());
			assertEquals(1, detail.getIntExtra("index_position", -1));
		}
	}

	@Test
	public void cellsAreSpacedFourDpApart() {
		Activity grid = open(Gallery104526.class, null);
		RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
		Rect offsets = new Rect();
		recycler.getItemDecorationAt(0).getItemOffsets(offsets, cell(grid, 0), recycler, new RecyclerView.State());
		// 4dp in pixels; at a density of 1.5 this is 6. It is split over both sides of a cell, so
		// left plus right, and top plus bottom, must each add up to it.
		int spacing = Math.round(4 * grid.getResources().getDisplayMetrics().density);
		assertEquals(spacing, offsets.left + offsets.right);
		assertEquals(spacing, offsets.top + offsets.bottom);
	}

	@Test
	public void gridLetsGoOfItsCellsWhenItLeavesTheWindow() {
		Activity grid = open(Gallery104526.class, null);
		RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
		((android.view.ViewGroup) recycler.getParent()).removeView(recycler);
		assertNull(recycler.getAdapter());
	}
}

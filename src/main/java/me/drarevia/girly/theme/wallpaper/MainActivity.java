/*
 * Builds the launcher's list at runtime from two parallel arrays: a title resource for each entry
 * and the activity class that entry opens. onCreate resolves each title to text for an
 * ArrayAdapter. onItemClick uses the tapped position to index SCREENS, so both arrays must keep
 * the same length and order. A null class sends the tap to Market135772 instead of starting an
 * activity.
 */
package me.drarevia.girly.theme.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's sections and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Entry i is shown at list position i and pairs with SCREENS[i]. A title added here without a
	 * class there throws ArrayIndexOutOfBoundsException when it is tapped.
	 */
	private static final int[] TITLES = {
			R.string.Gallery104526_activity_title, R.string.Gallery104527_activity_title,
			R.string.Gallery104528_activity_title, R.string.Gallery104529_activity_title,
			R.string.Html108924_activity_title, R.string.Market135772_activity_title};
	/** The screen of each title; the store link has none. */
	private static final Class<?>[] SCREENS = {
			Gallery104526.class, Gallery104527.class, Gallery104528.class, Gallery104529.class,
			Html108924.class, null};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = new ListView(this);
		// The list gets the platform's list id, which AppStart and the tests use to find it.
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (SCREENS[position] == null) {
			new Market135772().runIntent(this);
		} else {
			startActivity(new Intent(this, SCREENS[position]));
		}
	}
}

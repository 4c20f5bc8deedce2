/*
 * Shows the section names in a list, opens the screen for a tapped row, and refreshes the project
 * feed in the background when a network is up. A row's position indexes both SECTIONS and
 * LINK_TYPES, so the two arrays must keep the same order and length. Rows 0 and 1 open their own
 * screens. Every later row opens LinkActivity with its type from LINK_TYPES. The download
 * callbacks do nothing, so this screen shows no result of the refresh; later screens read whatever
 * it stored.
 */
package app.torlenix.aim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.torlenix.aim.controllers.MainController;
import app.torlenix.aim.providers.ScheduleFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.DownloadInterface;

/**
 * The main screen: lists the sections and opens each. On open it refreshes The AIM Project feed,
 * which AimProjectActivity only reads from the store.
 */
public class MainActivity extends Activity implements DownloadInterface {

	private static final String[] SECTIONS = { MainController.AIM_PROJECT_FEEDNAME, "Songs", "Podcasts",
			"AIMCON", "Links", "Resources" };
	/**
	 * The null entries at positions 0 and 1 are never read, because those rows do not reach the
	 * LinkActivity branch.
	 */
	private static final String[] LINK_TYPES = { null, null, "podcasts", "aimcon", "links", "resources" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		ListView sections = (ListView) findViewById(R.id.feedList);
		sections.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SECTIONS));
		sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i;
				if (position == 0) {
					i = new Intent(MainActivity.this, AimProjectActivity.class);
					i.putExtra("feedname", MainController.AIM_PROJECT_FEEDNAME);
				} else if (position == 1) {
					i = new Intent(MainActivity.this, SongsActivity.class);
				} else {
					i = new Intent(MainActivity.this, LinkActivity.class);
					// For example, position 3 passes "aimcon" and position 5 passes "resources".
					i.putExtra("type", LINK_TYPES[position]);
				}
				startActivity(i);
			}
		});

		NetLibController netController = NetLibController.getInstance(this);
		// With no network there is no refresh, and readers keep seeing the items already stored.
		if (netController.isNetworkAvailable()) {
			netController.getFeedItems(MainController.AIM_PROJECT_FEEDNAME, MainController.aimProjectUrl,
					"Android; AdventuresInMinistry/2.1", this, new ScheduleFeed());
		}
	}

	@Override
	public void onDownloadProgressUpdate(double percent) {
	}

	@Override
	public void onDoneDownloading(String url, Boolean result) {
	}

	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean result, int itemsSaved) {
	}
}

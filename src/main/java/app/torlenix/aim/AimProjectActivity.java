/*
 * Shows one named feed's stored items in a list, oldest first. onCreate styles the action bar,
 * reads the feed name from the launching intent, queries the schedule content provider for that
 * feed's rows and hands the cursor to AimProjectAdapter. onDestroy detaches the cursor, and the Up
 * button goes to the parent screen.
 */
package app.torlenix.aim;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.ListView;

import app.torlenix.aim.adapters.AimProjectAdapter;
import app.torlenix.aim.providers.ScheduleProviderManager;

public class AimProjectActivity extends Activity {
    protected static final String TAG = AimProjectActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		try {
			// If the navbar background cannot be loaded or applied, the error is only logged and
			// the screen opens with the default bar.
			Drawable d = getResources().getDrawable(R.drawable.navbar);
			getActionBar().setBackgroundDrawable(d);
		} catch (Exception e) {
			Log.e(TAG, "Could not set navbar background");
			e.printStackTrace();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.app_aimproject);
        setContentView(R.layout.activity_list);

		// The feedname extra fills the feedname=? placeholder, and pubDate ASC puts the oldest
		// items at the top.
		String feedName = getIntent().getStringExtra("feedname");

		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(ScheduleProviderManager.getInstance().getFeedContentUri(),
				null,
				"feedname=?",
				new String[] {feedName},
				"pubDate ASC");
		AimProjectAdapter listAdapter = new AimProjectAdapter(this, c);
		ListView feedList = (ListView)findViewById(R.id.feedList);
		feedList.setAdapter(listAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's cursor is closed with the screen
		((CursorAdapter) ((ListView) findViewById(R.id.feedList)).getAdapter()).changeCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity declared for this screen rather than simply
			// finishing, so the parent is shown even if another task launched this screen.
			NavUtils.navigateUpFromSameTask(this);
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

}

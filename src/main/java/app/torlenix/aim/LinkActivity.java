/*
 * Lists one of four fixed link sets, chosen by the intent's type extra: links, podcasts, aimcon or
 * resources. onCreate sets the matching action bar title, then builds a LinkAdapter over the
 * matching collection held by MainController and passes the type string to the adapter as well.
 * Any other or missing type leaves the default title and a null adapter, so the list shows
 * nothing.
 */
package app.torlenix.aim;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import app.torlenix.aim.adapters.LinkAdapter;
import app.torlenix.aim.controllers.MainController;

public class LinkActivity extends Activity {
	private static final String TAG = LinkActivity.class.getSimpleName();

	/**
	 * Read once from the intent in onCreate; it selects both the title and the data set.
	 */
	private String mType;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mType = getIntent().getStringExtra("type");

		try {
			Drawable d = getResources().getDrawable(R.drawable.navbar);
			getActionBar().setBackgroundDrawable(d);
		} catch (Exception e) {
			Log.e(TAG, "Could not set navbar background");
			e.printStackTrace();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The title is set before setContentView. The same four strings are checked again below to
		// choose the data, so a new type must be added in both chains.
		if (mType != null) {
			if (mType.equals("links")) {
				getActionBar().setTitle("Links");
			} else if (mType.equals("podcasts")) {
				getActionBar().setTitle("Podcasts");
			} else if (mType.equals("aimcon")) {
				getActionBar().setTitle("AIMCON");
			} else if (mType.equals("resources")) {
				getActionBar().setTitle("Resources");
			}
		}
		
		setContentView(R.layout.activity_list);

		LinkAdapter adapter = null;
		
		// An unmatched type falls through with adapter still null, and setAdapter(null) leaves the
		// list empty rather than failing.
		if (mType != null) {
			if (mType.equals("links")) {
				adapter = new LinkAdapter(this, R.layout.link_list_item, MainController.links);
				adapter.setType(mType);
			} else if (mType.equals("podcasts")) {
				adapter = new LinkAdapter(this, R.layout.link_list_item, MainController.podcasts);
				adapter.setType(mType);
			} else if (mType.equals("aimcon")) {
				adapter = new LinkAdapter(this, R.layout.link_list_item, MainController.aimconLinks);
				adapter.setType(mType);
			} else if (mType.equals("resources")) {
				adapter = new LinkAdapter(this, R.layout.link_list_item, MainController.resourcesLinks);
				adapter.setType(mType);
			}
		}
		
		mList = (ListView) findViewById(R.id.feedList);
		mList.setAdapter(adapter);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		case android.R.id.home:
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

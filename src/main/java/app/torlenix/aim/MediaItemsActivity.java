/*
 * Shows the stored items of one audio feed and refreshes them from the network. onCreate reads the
 * feed name and URL from the intent, binds a cursor over that feed's rows to AudioFeedItemAdapter,
 * and calls doRefresh at once. doRefresh either shows the no-network dialog or asks
 * NetLibController to fetch the feed, parsed by a ScheduleFeed that carries the adapter's column
 * mapping. This activity is the download callback: onDoneDownloadingFeed re-enables the refresh
 * action, and onDestroy releases the player held by MediaItemController.
 */
package app.torlenix.aim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.aim.adapters.AudioFeedItemAdapter;
import app.torlenix.aim.controllers.MediaItemController;
import app.torlenix.aim.providers.ScheduleFeed;
import app.torlenix.aim.providers.ScheduleProviderManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.DownloadInterface;

public class MediaItemsActivity extends Activity implements
		DownloadInterface {
	protected static final String TAG = MediaItemsActivity.class
			.getSimpleName();

	/**
	 * Menu id for the refresh action. Its only requirement is to differ from android.R.id.home,
	 * which the same switch also handles.
	 */
	private static final int ITEM_REFRESH = 0;
	private String mFeedName;
	private String mFeedUrl;
	/**
	 * Shared controller from getInstance; this screen only releases its player.
	 */
	private MediaItemController mController;
	private NetLibController mNetController = null;
	/**
	 * Created in onCreateOptionsMenu; the start of a download and its end toggle it.
	 */
	private MenuItem mRefreshItem = null;
	/**
	 * Id passed to showDialog; onCreateDialog builds the dialog for it, and the activity keeps the
	 * built dialog for later calls.
	 */
	private static final int DIALOG_NO_NETWORK = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			Drawable d = getResources().getDrawable(R.drawable.navbar);
			getActionBar().setBackgroundDrawable(d);
		} catch (Exception e) {
			Log.e(TAG, "Could not set navbar background");
			e.printStackTrace();
		}

		mController = MediaItemController.getInstance(this);
		mNetController = NetLibController.getInstance(this);
		mFeedName = getIntent().getStringExtra("feedname");
		mFeedUrl = getIntent().getStringExtra("feedurl");

		if (!TextUtils.isEmpty(mFeedName)) {
			getActionBar().setTitle(mFeedName);
		}

		ContentResolver cr = getContentResolver();
		// No sort order is given, so rows come back in the provider's default order, unlike the
		// pubDate ASC list in ScheduleActivity.
		Cursor c = cr.query(ScheduleProviderManager.getInstance()
				.getFeedContentUri(), null,
				"feedname=?", new String[] { mFeedName },
				null);
		AudioFeedItemAdapter listAdapter = new AudioFeedItemAdapter(
				this, c);
		ListView feedList = (ListView) findViewById(R.id.feedList);
		feedList.setAdapter(listAdapter);

		// The toast is shown first because the refresh reports its end later, through
		// onDoneDownloadingFeed, which shows the second toast.
		Toast.makeText(this, R.string.feedRefreshing, Toast.LENGTH_LONG)
				.show();
		doRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player held by MediaItemController when this screen goes away, and the
		// list's cursor.
		mController.releasePlayer();
		((CursorAdapter) ((ListView) findViewById(R.id.feedList)).getAdapter()).changeCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mRefreshItem = menu.add(Menu.NONE, ITEM_REFRESH, Menu.NONE,
				R.string.action_refresh);
		mRefreshItem.setIcon(R.drawable.ic_menu_refresh)
				.setTitle(R.string.action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Starts disabled while the opening download runs; onDoneDownloadingFeed enables it once
		// that ends. Offline no download runs, so it starts enabled.
		mRefreshItem.setEnabled(!mNetController.isNetworkAvailable());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so the refresh and home cases count as handled; only unknown ids go to the
		// superclass.
		boolean retVal = true;

		switch (item.getItemId()) {
		case ITEM_REFRESH:
			doRefresh();
			break;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DIALOG_NO_NETWORK.
		AlertDialog retDlg = null;

		switch (id) {
		case DIALOG_NO_NETWORK:
			retDlg = new AlertDialog.Builder(this)
					.setTitle(R.string.noNetworkTitle)
					.setMessage(R.string.noNetworkMessage)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// OK only closes the dialog and makes no refresh attempt.
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry only keeps the dialog open while still offline
									if (!mNetController.isNetworkAvailable()) {
									} else {
										doRefresh();
										dialog.dismiss();
									}
								}
							}).create();
			break;
		}

		return retDlg;
	}

	private void doRefresh() {
		// When offline, nothing is downloaded, and the refresh item keeps whatever enabled state
		// it has.
		if (!mNetController.isNetworkAvailable()) {
			showDialog(DIALOG_NO_NETWORK);
		} else {
			// Retrieve the updates from the server, with the iTunes tags in the extra columns
			ScheduleFeed feed = new ScheduleFeed();
			// The parser gets the same mapping the adapter reads with, so the columns it fills are
			// the ones the list displays.
			feed.setUserMapping(AudioFeedItemAdapter.getUserMapping());
			mNetController.getFeedItems(mFeedName, mFeedUrl,
					"Android; AdventuresInMinistry/2.1", this,
					feed);
		}
	}

	/**
	 * Byte progress and single-file completion are ignored; only the feed-level callback matters
	 * to this screen.
	 */
	@Override
	public void onDownloadProgressUpdate(double percent) {
	}

	@Override
	public void onDoneDownloading(String url, Boolean result) {
	}

	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean result,
			int itemsSaved) {
		// Re-enabled whatever the result is, so a failed download can be retried; result and
		// itemsSaved are not read.
		mRefreshItem.setEnabled(true);
		Toast.makeText(this, R.string.feedRefreshed, Toast.LENGTH_SHORT)
				.show();
	}
}

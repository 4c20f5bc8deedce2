/*
 * Lists song titles from MainController.songs with a live text filter and opens a tapped song's
 * bundled HTML page in WebActivity. Each row of songs pairs a title with an asset folder name.
 * onCreate puts the titles into the adapter and the title-to-folder pairs into mSongMap, and the
 * click listener joins them back through the title shown at the tapped position.
 */
package app.torlenix.aim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.torlenix.aim.controllers.MainController;

import java.util.HashMap;

public class SongsActivity extends Activity {
	protected static final String TAG = SongsActivity.class.getSimpleName();

	/**
	 * Holds titles only; filtering changes what it shows, never the map.
	 */
	protected ArrayAdapter<String> mListAdapter;
	/**
	 * Maps title to folder. If two rows share a title, the last one's folder wins, while the list
	 * still shows both entries.
	 */
	protected HashMap<String, String> mSongMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Drawable d = getResources().getDrawable(R.drawable.navbar);
			getActionBar().setBackgroundDrawable(d);
		} catch (Exception e) {
			Log.e(TAG, "Could not set navbar background");
			e.printStackTrace();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_songs);

		mListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		mSongMap = new HashMap<String, String>();

		// Index 0 of each row is the title and index 1 the folder; a row {"Title", "dir"} later
		// opens songs/dir/song.html.
		for (int i = 0; i < MainController.songs.length; i++) {
			mSongMap.put(MainController.songs[i][0],
					MainController.songs[i][1]);
			mListAdapter.add(MainController.songs[i][0]);
		}

		ListView songsList = (ListView) findViewById(R.id.songsList);
		songsList.setAdapter(mListAdapter);
		songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title is read from the adapter, not from the songs array, because once
				// filtered, position counts within the filtered list.
				String item = (String) parent.getAdapter().getItem(position);
				String songAsset = mSongMap.get(item);
				Intent i = new Intent(SongsActivity.this,
						WebActivity.class);
				i.putExtra("asset", "songs/" + songAsset + "/song.html");
				startActivity(i);
			}
		});

		EditText filterSongs = (EditText) findViewById(R.id.filterSongs);
		filterSongs.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start,
					int before, int count) {
				// ArrayAdapter's filter keeps titles whose text, or a word in it, starts with the
				// typed text, ignoring case; empty text restores the full list.
				mListAdapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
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

/*
 * Shows one piece of content chosen from the launching intent: a bundled asset, an HTML string or
 * a URL, tested in that order. HTML assets and URLs load in a WebView with JavaScript on. A PDF
 * asset is instead copied to the app's external files folder by copyAssetsToExtStorage and handed
 * to another app by openPDF, after which this screen finishes. When none of the three extras is
 * present, a toast is shown and the screen closes.
 */
package app.torlenix.aim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebActivity extends Activity {
	protected static final String TAG = WebActivity.class.getSimpleName();

	private WebView mWebView;
	private String mTitle = null;
	private String mUrl = null;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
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
		setContentView(R.layout.activity_web);

		// The title extra is applied to the action bar as given, whichever content type is loaded.
		mTitle = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra(
				"content");
		String asset = getIntent().getStringExtra("asset");

		getActionBar().setTitle(mTitle);

		mWebView = (WebView) findViewById(R.id.webView);

		WebSettings ws = mWebView.getSettings();

		ws.setJavaScriptEnabled(true);

		ws.setPluginState(WebSettings.PluginState.ON);

		ws.setBuiltInZoomControls(false);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		if (!TextUtils.isEmpty(asset)) {
			// Prefix of assets packaged in the APK. It is removed from the extra when present and
			// added back before loading, so both full and relative paths work.
			String find = "file:///android_asset/";

			asset = asset.trim();
			int index = asset.indexOf(find);

			// Strip the asset URL prefix so only the relative path remains
			if (index >= 0) {
				asset = asset.substring(index + find.length());
			}

			// The test lowercases first, so a .PDF ending also takes the PDF path.
			if (asset.toLowerCase().endsWith(".pdf")) {
				String fileName = copyAssetsToExtStorage(asset);
				if (fileName != null) {
					openPDF(fileName);
				} else {
					Toast.makeText(this, "Sorry, cannot load content.",
							Toast.LENGTH_LONG).show();
				}
				// Runs whether or not a viewer opened, so Back never returns to an empty WebView.
				finish();
			} else {
				mWebView.loadUrl(find + asset);
			}
		} else if (!TextUtils.isEmpty(content)) {
			// Inline HTML wins over the url extra when both are sent.
			mWebView.loadData(content, "text/html", "utf-8");
		} else if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		} else {
			Toast.makeText(this, "Sorry, cannot load content.",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// This activity created the WebView's content, so it destroys the view before its own
		// teardown.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;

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

	// Copies a bundled asset to app external storage so another app can open it
	private String copyAssetsToExtStorage(String fileName) {
		// Returns the absolute path of the copy, or null if any step throws.
		String retVal = null;

		AssetManager assetManager = getAssets();
		InputStream in = null;
		FileOutputStream out = null;

		File inFile = new File(fileName);
		// Only the file name is kept: songs/a/b.pdf is written as b.pdf in the external files
		// folder, so assets with the same name overwrite each other.
		File outFile = new File(getExternalFilesDir(null),
				inFile.getName());

		try {
			// False means the file already exists or could not be created. The copy still goes on,
			// and append false makes FileOutputStream overwrite any old content.
			boolean result = outFile.createNewFile();

			if (!result) {
				Log.e(TAG, "Cannot open output file in WebActivity");
			}

			in = assetManager.open(fileName);

			out = new FileOutputStream(outFile, false);

			// Any IOException from the copy is caught below, leaving retVal null.
			copyFile(in, out);

			in.close();
			in = null;

			// sync forces the bytes to storage before the path goes to the external viewer.
			out.getFD().sync();
			out.flush();
			out.close();
			out = null;

			retVal = outFile.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "Could not copy " + fileName, e);
		} finally {
			// Streams that a failure left open are closed here
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e(TAG, "Could not close the copy of " + fileName, e);
			}
		}

		return retVal;
	}

	private void openPDF(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + fileName),
				"application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No PDF viewer is installed
			Toast.makeText(this, "Sorry, cannot load content.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Reads into a 1024-byte buffer until read returns -1, and each write uses only the count
		// actually read, so a short last chunk is not padded; a 2500-byte file takes writes of
		// 1024, 1024 and 452.
		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}

/*
 * Lists audio feed items from a cursor, each row with a cover image, a title, a play/pause toggle
 * and a download button. Rows use the same tag-held ViewHolder pattern as the other adapters, and
 * bindView loads the image through getImage, which either decodes a stored file scaled to the
 * screen or asks NetLibController to fetch it. The adapter is also the DownloadInterface callback
 * for each fetch it starts: image URLs are tracked in mImagesToGet so their completion rebinds the
 * list, while other downloads drive and then close a progress dialog. mLastLink and mLastButton
 * carry playback state across rows for togglePlaying.
 */
package app.torlenix.aim.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.aim.R;
import app.torlenix.aim.controllers.MainController;
import app.torlenix.aim.controllers.MediaItemController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Media;
import app.torlenix.netlib.tasks.DownloadInterface;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class AudioFeedItemAdapter extends CursorAdapter implements DownloadInterface
{
	private final static String TAG = "Audio Feed Item";
	
	private LayoutInflater mInflater = null;
	
	private Activity mActivity = null;
	private Context mContext = null;
	private MainController mController = null;
	private MediaItemController mMediaController = null;
	private NetLibController mNetController = null;
	
	private ProgressDialog mProgress = null;
	
	/**
	 * URLs of images requested by getImage and not yet finished; as a set it holds a URL requested
	 * again while pending only once, and the first completion removes it.
	 */
	private HashSet<String> mImagesToGet = new HashSet<String>();
	
    // Column indices  
	private int ITITLE;
	private int ILINK;
	private int IDESCRIPTION;
	private int IIMAGE;
	
	static class ViewHolder
	{
		ImageView image = null;
		TextView title = null;
		ImageButton play = null;
		ImageButton download = null;
	}
	
	/**
	 * Maps feed tags to the generic extra columns they are stored in; extra1 is the column
	 * initColumnIndices reads as the image URL.
	 */
	public static HashMap<String, String> getUserMapping()
	{
		HashMap<String, String> mapping = new HashMap<String, String>();
		mapping.put("itunes:image", "extra1");	// image
		mapping.put("itunes:author", "extra2"); // author
		mapping.put("itunes:subtitle", "extra3");
		mapping.put("itunes:summary", "extra4"); // description;
		mapping.put("itunes:duration", "extra5");
		mapping.put("itunes:keywords", "extra6");
		return mapping;
	}
	
    public AudioFeedItemAdapter(Activity activity, Cursor cur) 
    {
        super(activity.getBaseContext(), cur, true);
        commonInit(activity, cur);
    }

    public void setCursors(Cursor cur)
    {
    	initColumnIndices(cur);
        changeCursor(cur);
    }
    
    /**
     * The link last started by togglePlaying and its button; mLastLink becomes null after a pause,
     * while mLastButton keeps the last started button so the next start can reset its icon.
     */
    private String mLastLink = null;
    private ImageButton mLastButton = null;
    
    private void commonInit(Activity activity, Cursor cur)
    {
        mActivity = activity;
    	mContext = activity.getBaseContext();
    	
    	mInflater = LayoutInflater.from(mContext);
    	// Needed by bindView whether the cursor comes now or later through setCursors
    	mController = MainController.getInstance(mActivity);
    	mMediaController = MediaItemController.getInstance(mActivity);
    	mNetController = NetLibController.getInstance(mActivity);
    	
    	if (cur != null)
        {
        	initColumnIndices(cur);
        }
    }
    
    private void initColumnIndices(Cursor cur)
    {
    	ITITLE = cur.getColumnIndex("title");
    	// The playable address comes from the enclosure column, not a link column.
    	ILINK = cur.getColumnIndex("enclosure");
    	IDESCRIPTION = cur.getColumnIndex("description");
    	IIMAGE = cur.getColumnIndex("extra1");
    }
        
    @Override
    public void bindView(View view, Context context, Cursor cur) 
    {
    	ViewHolder holder = initViewHolder(view);
    	
    	final String title = cur.getString(ITITLE);
    	final String link = cur.getString(ILINK);
    	final String description = cur.getString(IDESCRIPTION);
    	String imageUrl = cur.getString(IIMAGE);
    	
    	// Runs on every bind, so a row whose image is not yet stored requests it again each time
    	// it is shown.
    	getImage(holder, imageUrl, title);
    	
    	holder.title.setText(title);
    	
    	// Copied to a final local so the listener updates the button of the row bound here.
    	final ImageButton playButton = holder.play;
    	holder.play.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Plays the stored file when one is recorded and still exists on disk, otherwise
				// streams the remote link.
				String filename = mMediaController.getMediaFilename(link);
				if (filename == null)
					togglePlaying(link, playButton);
				else
				{
					File f = new File(filename);
					if (f.exists())
						togglePlaying(filename, playButton);
					else
						togglePlaying(link, playButton);
				}
			}
    	});
    	
    	holder.download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				downloadLink(link);
			}
    	});
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) 
    {
    	View v = mInflater.inflate(R.layout.adapter_media_item, null);
    	v.setTag(null);
    	initViewHolder(v);
    	return v;
    }
    
    private ViewHolder initViewHolder(View view)
    {
		// Set holder, so we don't create unneeded holding objects
    	ViewHolder holder = (ViewHolder)view.getTag();
    	if (holder == null)
    	{
    		holder = new ViewHolder();
    		
    		holder.image = (ImageView)view.findViewById(R.id.itemView);
    		holder.image.setAdjustViewBounds(true);
    		holder.title = (TextView)view.findViewById(R.id.itemTitle);
    		
    		holder.play = (ImageButton)view.findViewById(R.id.playLink);
    		holder.download = (ImageButton)view.findViewById(R.id.downloadLink);
    		
    		view.setTag(holder);
    	}
    	return holder;
    }
    
    /**
     * Returns the shorter screen side in pixels, e.g. 1080 for a 1080 by 1920 display in either
     * orientation.
     */
    @SuppressLint("NewApi")
	private int getScreenSmallestWidth()
    {
    	WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	
    	final int smallest;
    	Point size = new Point();
    	// Looks like getWidth (API level 1) 
    	// is deprecated at Api level 13 (Honeycomb 3.2)
    	// Use the screen size instead
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
    		display.getSize(size);
    		smallest = (size.x > size.y)? size.y : size.x;
    	}
    	else
    	{
    		smallest = (display.getWidth() > display.getHeight())? 
    				display.getHeight() : display.getWidth();
    	}
    	return smallest;
    }
    
    private void getImage(ViewHolder holder, String imageUrl, String title)
    {
    	// A null or empty URL shows the launcher icon and requests nothing.
    	if (TextUtils.isEmpty(imageUrl))
    	{
    		Log.d(TAG, "getImage: No url for: " + title);
    		holder.image.setImageResource(R.drawable.ic_launcher);
    	}
    	else
    	{
    		String fileName = mMediaController.getMediaFilename(imageUrl);
    		
    		// No stored file yet: the launcher icon serves as a placeholder while a fetch starts
    		// whose completion, through onDoneDownloading, rebinds the rows.
    		if (TextUtils.isEmpty(fileName))
    		{
    			Log.d(TAG, "getImage: No downloaded file for: " + imageUrl + " (title=" + title + ")");
        		holder.image.setImageResource(R.drawable.ic_launcher);
        		mImagesToGet.add(imageUrl);
        		mNetController.getMediaFile(imageUrl, new Media(), this);
    		}
    		else
    		{
    			File file = new File(fileName);
    			if (file.exists())
    			{
        			Log.d(TAG, "getImage (bitmap): " + fileName + " (title=" + title + ")");
        			// Target width is 40% of the shorter side; e.g. 1080 gives 432, and an image
        			// 1728 pixels wide gives round(1728 / 432) = 4 as the sample size, decoding it
        			// at about a quarter of its width. An image under one and a half times the
        			// target width gives 0 or 1 and decodes at full size.
        			float fWidth = 0.4f * getScreenSmallestWidth(); 
        			BitmapFactory.Options opts = mController.getBitmapBounds(fileName);
        			int ratio = Math.round(opts.outWidth / fWidth);
        			// Cleared so decodeFile returns pixels rather than only the bounds.
        			opts.inJustDecodeBounds = false;
        			opts.inSampleSize = ratio;
        			Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
        			holder.image.setImageBitmap(bitmap);
    			}
        		else
        		{
        			Log.d(TAG, "getImage (launcher): " + imageUrl + " (title=" + title + ")");
            		holder.image.setImageResource(R.drawable.ic_launcher);
        		}
    		}
    	}
    }
        
    private void togglePlaying(String link, ImageButton player)
    {
		// Compares against the exact string started last, so a local filename and its remote link
		// count as different items.
		if ((link != null) && link.equals(mLastLink))
		{
			// Tapping the link that was last started pauses it; the next tap starts it again.
			player.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_play));
			mMediaController.pauseLink();
			mLastLink = null;
		}
		else
		{
			// Starting a new item resets the previous item's button to the play icon before this
			// one shows pause.
			if (mLastButton != null)
				mLastButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_play));
			mLastLink = link;
			mLastButton = player;
			
			player.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_pause));
			mMediaController.startLink(link);
			
			// startLink has already been called without regard to the network; the toast only
			// warns afterwards.
			if (!mNetController.isNetworkAvailable())
				Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();
		}    	
    }
    
    /**
     * Starts a download with a progress dialog unless the file is already on disk; a link with no
     * recorded filename and one whose file is missing are handled the same way.
     */
    private void downloadLink(String link)
    {
		String filename = mMediaController.getMediaFilename(link);
		if (filename != null)
		{
			File f = new File(filename);
			if (!f.exists())
			{
		    	if (mNetController.isNetworkAvailable())
		    	{
		    		// Kept in mProgress so the progress and completion callbacks can update and
		    		// close this dialog.
		    		mProgress = (ProgressDialog)mMediaController.createDialog(MediaItemController.DIALOG_FILE_PROGRESS);
		    		mNetController.getMediaFile(link, new Media(), this);
		    	}
		    	else
		    		Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();				
			}
			else
			{
				Toast.makeText(mContext, R.string.alreadyDownloaded, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
	    	if (mNetController.isNetworkAvailable())
	    	{ 		
	    		mProgress = (ProgressDialog)mMediaController.createDialog(MediaItemController.DIALOG_FILE_PROGRESS);
	    		mNetController.getMediaFile(link, new Media(), this);
	    	}
	    	else
	    		Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();				
		}
    }

	@Override
	public void onDownloadProgressUpdate(double percent)
	{
		// The value is scaled by 100 and truncated, e.g. 0.375 sets 37.
		if (mProgress != null)
			mProgress.setProgress((int)(100 * percent));
	}

	/**
	 * Feed completions are ignored by this adapter.
	 */
	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean result, int itemSaved){ }

	@Override
	public void onDoneDownloading(String url, Boolean result)
	{
		if (mProgress != null && !mImagesToGet.contains(url))
		{
			// Image downloads leave an audio download's dialog up.
			mProgress.dismiss();
		}

		if (mImagesToGet.contains(url))
		{
			// Only URLs requested by getImage rebind the rows, and only once the image is stored.
			// Each is removed so one completion acts once.
			mImagesToGet.remove(url);
			if (result)
				notifyDataSetChanged();
		}
	}
}

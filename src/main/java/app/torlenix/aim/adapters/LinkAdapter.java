/*
 * Shows a list of label/target pairs and, on tap, opens a screen chosen by the type string set
 * through setType: a web page, a media item list, a schedule or a bundled asset. Each Pair's first
 * value is the label shown and passed on as a title or feed name, and its second is the URL or
 * asset path passed along. Rows are recycled with a ViewHolder stored in the view's tag.
 */
package app.torlenix.aim.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.torlenix.aim.MediaItemsActivity;
import app.torlenix.aim.R;
import app.torlenix.aim.ScheduleActivity;
import app.torlenix.aim.WebActivity;

import java.util.List;

public class LinkAdapter extends ArrayAdapter<Pair<String, String>>
{
	private final static String TAG = "LinkAdapter";
	
	private Activity mActivity = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private String mType = null;
	
	public LinkAdapter(Activity activity, int textViewResourceId, List<Pair<String, String>> objects) 
	{
		super(activity.getBaseContext(), textViewResourceId, objects);

		mActivity = activity;
		mContext = activity;
		
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Must be called before any row is tapped, since the click handler compares mType; a type
	 * matching none of the four branches makes taps do nothing.
	 */
	public void setType(String type)
	{
		mType = type;	
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	final ViewHolder holder;
        // A recycled view already carries its holder from initControls; only a new inflation
        // creates one.
        if (convertView != null) 
            holder = (ViewHolder)convertView.getTag(); 
        else 
        { 
            convertView = mInflater.inflate(R.layout.link_list_item, null);
            holder = initControls(convertView); 
        }
        
		final Pair<String, String> entry = getItem(position);

        holder.title.setText(entry.first);
        
        // Set on every call so the listener captures the entry now at this position.
        convertView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if (mType.equals("links"))
				{
			        final Intent i = new Intent(mActivity, WebActivity.class);
			        i.putExtra("title", entry.first);
				    i.putExtra("url", entry.second);
			        mActivity.startActivity(i);
				}
				else if (mType.equals("podcasts"))
				{
			        final Intent i = new Intent(mActivity, MediaItemsActivity.class);
			        i.putExtra("feedname", entry.first);
			        i.putExtra("feedurl", entry.second);
			        mActivity.startActivity(i);
				}
				else if (mType.equals("aimcon"))
				{
					// Matched case-insensitively by substring, and the .xml test comes first, so a
					// target containing both ".xml" and "android_asset" opens the schedule.
					if (entry.second.toLowerCase().contains(".xml"))
					{
				        final Intent i = new Intent(mActivity, ScheduleActivity.class);
				        i.putExtra("feedname", "AIMCON " + entry.first);
				        i.putExtra("feedurl", entry.second);
				        mActivity.startActivity(i);					
					}
					else if (entry.second.toLowerCase().contains("android_asset"))
					{
				        final Intent i = new Intent(mActivity, WebActivity.class);
				        i.putExtra("title", entry.first);
					    // Asset paths go under the "asset" extra instead of "url".
					    i.putExtra("asset", entry.second);
				        mActivity.startActivity(i);	
					}
					else
					{
				        final Intent i = new Intent(mActivity, WebActivity.class);
				        i.putExtra("title", entry.first);
					    i.putExtra("url", entry.second);
				        mActivity.startActivity(i);					
					}
				}
				else if (mType.equals("resources"))
				{
			        final Intent i = new Intent(mActivity, WebActivity.class);
			        i.putExtra("title", entry.first);
				    i.putExtra("url", entry.second);
			        mActivity.startActivity(i);	
				}
			}
        });
        
        return convertView; 
	}
	
	static class ViewHolder 
    { 
		TextView title = null; 
    } 
    
    private ViewHolder initControls(View ret)
    {
        final ViewHolder holder = new ViewHolder(); 
        holder.title = (TextView)ret.findViewById(R.id.title); 
        ret.setTag(holder); 
        
        return holder;
    }
}

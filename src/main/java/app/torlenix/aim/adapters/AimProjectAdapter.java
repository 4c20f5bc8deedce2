/*
 * Shows rows of a database cursor as a list of project entries, each with an HTML-rendered title
 * and a plain description, and opens a row's link in WebActivity when tapped. Column positions are
 * looked up by name once per cursor and kept in fields, so a new cursor must go through
 * setCursors. newView inflates a row and attaches a ViewHolder as its tag, and bindView reuses
 * that holder to fill the row each time it is recycled.
 */
package app.torlenix.aim.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.aim.R;
import app.torlenix.aim.WebActivity;
import app.torlenix.aim.controllers.MainController;

public class AimProjectAdapter extends CursorAdapter
{
	private LayoutInflater mInflater = null;
	
	private Activity mActivity = null;
	private Context mContext = null;
	private MainController mController = null;
	
    // Column indices  
	private int IID;
	private int ITITLE;
	private int ILINK;
	private int IDESCRIPTION;
	
	static class ViewHolder
	{
		TextView title = null;
		TextView description = null;
	}
	
    public AimProjectAdapter(Activity activity, Cursor cur) 
    {
        // The third argument asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(activity.getBaseContext(), cur, true);
        commonInit(activity, cur);
    }

    public void setCursors(Cursor cur)
    {
    	// Indices are read before changeCursor because swapping the cursor can rebind rows at
    	// once, and bindView must then see positions from the new cursor.
    	initColumnIndices(cur);
        changeCursor(cur);
    }
    
    private void commonInit(Activity activity, Cursor cur)
    {
        mActivity = activity;
    	mContext = activity.getBaseContext();
    	
    	mInflater = LayoutInflater.from(mContext);
    	
    	// With a null cursor the indices stay at zero until setCursors supplies one.
    	if (cur != null)
        {
        	initColumnIndices(cur);
        	mController = MainController.getInstance(mContext);
        }
    }
    
    private void initColumnIndices(Cursor cur)
    {
    	IID = cur.getColumnIndex("_id");
    	ITITLE = cur.getColumnIndex("title");
    	ILINK = cur.getColumnIndex("link");
    	IDESCRIPTION = cur.getColumnIndex("description");
    }
        
    @Override
    public void bindView(View view, Context context, Cursor cur) 
    {
    	ViewHolder holder = initViewHolder(view);
    	
    	final String title = cur.getString(ITITLE);
    	final String link = cur.getString(ILINK);
    	String description = cur.getString(IDESCRIPTION);
    	
    	holder.title.setText(Html.fromHtml(title));
    	holder.description.setText(description);
    	
    	// A fresh listener per bind captures this row's title and link, so a recycled view opens
    	// the item it now shows.
    	view.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
		        final Intent i = new Intent(mActivity, WebActivity.class);
		        i.putExtra("title", title);
			    i.putExtra("url", link);
		        mActivity.startActivity(i);				
			}
    	});
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) 
    {
    	View v = mInflater.inflate(R.layout.adapter_aimproject, null);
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
    		holder.title = (TextView)view.findViewById(R.id.itemTitle);
    		holder.description = (TextView)view.findViewById(R.id.itemDescription);
    		view.setTag(holder);
    	}
    	return holder;
    }
}

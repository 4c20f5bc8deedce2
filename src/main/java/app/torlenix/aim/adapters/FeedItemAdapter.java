/*
 * Lists feed items from a cursor with an HTML title, a formatted publication time and a month/day
 * badge, and on tap opens a dialog that shows the item's description and can set or clear a
 * reminder for it. bindView turns the stored pubDate text into a Date, formats it in one fixed
 * time zone for both the date line and the badge, and captures the item's id, title and Date for
 * the dialog's buttons. Rows reuse a ViewHolder kept in the view's tag, and new cursors must go
 * through setCursors so the column indices match.
 */
package app.torlenix.aim.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.aim.R;
import app.torlenix.aim.controllers.MainController;
import app.torlenix.utils.controllers.UtilsController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeedItemAdapter extends CursorAdapter
{
	private LayoutInflater mInflater = null;
	
	private Activity mActivity = null;
	private Context mContext = null;
	private MainController mController = null;
	
    // Column indices  
	private int IID;
	private int ITITLE;
	private int IPUBDATE;
	private int IDESCRIPTION;
	
	static class ViewHolder
	{
		TextView title = null;
		TextView date = null;
		TextView month = null;
		TextView day = null;
	}
	
    public FeedItemAdapter(Activity activity, Cursor cur) 
    {
        super(activity.getBaseContext(), cur, true);
        commonInit(activity, cur);
    }

    public void setCursors(Cursor cur)
    {
    	initColumnIndices(cur);
        changeCursor(cur);
    }
    
    private void commonInit(Activity activity, Cursor cur)
    {
        mActivity = activity;    	
    	mContext = activity.getBaseContext();
    	
    	mInflater = LayoutInflater.from(mContext);
    	// Needed by bindView whether the cursor comes now or later through setCursors
    	mController = MainController.getInstance(mContext);
    	
    	if (cur != null)
        {
        	initColumnIndices(cur);
        }
    }
    
    private void initColumnIndices(Cursor cur)
    {
    	IID = cur.getColumnIndex("_id");
    	ITITLE = cur.getColumnIndex("title");
    	IPUBDATE = cur.getColumnIndex("pubDate");
    	IDESCRIPTION = cur.getColumnIndex("description");
    }
        
    @Override
    public void bindView(View view, Context context, Cursor cur) 
    {
    	ViewHolder holder = initViewHolder(view);
    	
    	final int id = cur.getInt(IID);
    	final String title = cur.getString(ITITLE);
    	final String pubDateStr = cur.getString(IPUBDATE);
    	final String description = cur.getString(IDESCRIPTION);
    	
    	Date pubDate = null;
    
    	// The stored value is tried first as milliseconds since the epoch; text that is not a
    	// whole number, such as a formatted date string, throws and falls back to -1.
    	Long pubDateMS = -1l;
    	try
    	{
    		pubDateMS = Long.valueOf(pubDateStr);
    	}
    	catch(NumberFormatException e)
    	{
    		pubDateMS = -1l;
    	}
    	
    	// Any negative result, including a negative numeric string, is handed to convertToDate as
    	// text.
    	if (pubDateMS < 0)
    		pubDate = mController.convertToDate(pubDateStr);
    	else
    		pubDate = new Date(pubDateMS);
    	
    	// 12-hour clock with AM/PM, in the fixed America/Chicago zone rather than the device's
    	// zone.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, hh:mm a");
    	dateFormat.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
    	// When no Date could be obtained, the raw stored string is shown instead.
    	final String dateStr = (pubDate != null) ? dateFormat.format(pubDate) : pubDateStr;
    	// Final copy for the reminder button; it may be null.
    	final Date reminderDate = pubDate;
    	
    	holder.title.setText(Html.fromHtml(title));
    	holder.date.setText(dateStr);
    	
    	if (pubDate != null)
    	{
    		// The same zone as the full date line, so the badge shows the same day
    		SimpleDateFormat monthDF = new SimpleDateFormat("MMM");
    		SimpleDateFormat dayDF = new SimpleDateFormat("dd");
    		monthDF.setTimeZone(dateFormat.getTimeZone());
    		dayDF.setTimeZone(dateFormat.getTimeZone());
    		holder.month.setText(monthDF.format(pubDate));
    		holder.day.setText(dayDF.format(pubDate));
    	}
    	else
    	{
    		// A recycled row must not keep the badge of the item it showed before
    		holder.month.setText("");
    		holder.day.setText("");
    	}
    	
    	// A new listener per bind, so the dialog describes the item this recycled row now shows.
    	view.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// The description is rendered as HTML into a plain TextView used as the dialog
				// body.
				TextView tv = new TextView(mActivity);
				tv.setText(Html.fromHtml(description));
			    AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
			    ad.setTitle(title)
			    		.setView(tv)
			    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{	
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
			    		})
			    		.setNeutralButton(R.string.clearReminder, new DialogInterface.OnClickListener()
						{	
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Clears by the item's row id and title, the same pair setReminder
								// receives.
								UtilsController.getInstance(mActivity.getApplicationContext()).clearReminder(id, title);
								dialog.dismiss();
							}
			    		})
			    		.setNegativeButton(R.string.setReminder, new DialogInterface.OnClickListener()
						{	
							// Sets a reminder at the item's publication time in milliseconds,
							// keyed by row id and title along with the package name.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// An item without a date has nothing to remind at
								if (reminderDate != null)
									UtilsController.getInstance(mActivity.getApplicationContext())
											.setReminder(reminderDate.getTime(), id, mActivity.getPackageName(), title);
								dialog.dismiss();
							}
			    		})
			    		.show();
			}
    	});
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) 
    {
    	View v = mInflater.inflate(R.layout.adapter_item, null);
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
    		holder.date = (TextView)view.findViewById(R.id.itemDate);
    		holder.month = (TextView)view.findViewById(R.id.itemMonth);
    		holder.day = (TextView)view.findViewById(R.id.itemDay);
    		view.setTag(holder);
    	}
    	return holder;
    }
}

package app.torlenix.utils.controllers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import app.torlenix.utils.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UtilsController implements SurfaceHolder.Callback{
	private static final String TAG = "UtilsController";
	
	/**
	 * Determines if we're in trial mode, activated, or expired
	 *
	 */
	public enum Registration{
		/**
		 * Nothing is known about registration yet (trial period just started, no pending hard reset, etc)
		 */
		NONE,
		
		/**
		 * Trial period has expired, never been ACTIVE
		 */
		EXPIRED,
		
		/**
		 * Activated - purchased
		 */
		ACTIVE
	}
	
	/**
	 * Keys for Xtify
	 */
	public static String XTIFY_APP_KEY = "INVALID_KEY";
	public static String PROJECT_NUM = "INVALID_PROJECT_NUM";
	
	/**
	 * Singleton instance for this class
	 */
	private static UtilsController mInstance = null;
	
	/**
	 * App context
	 */
	private Context mContext;
	
	/**
	 * Private constructor
	 * @param context Must be app context
	 */
	private UtilsController(Context context){
		// Save app context
		mContext = context;
	}
	
	/**
	 * Standard getInstance method
	 * @param context Must be app context
	 * @return This classes instance
	 */
	public static UtilsController getInstance(Context context){
		if (mInstance == null){
			mInstance = new UtilsController(context);
		}
		return mInstance;
	}
	
	/**
	 * Sets the keys for Xtify
	 */
	public void setupXtify(String appKey, String projectNum){
		XTIFY_APP_KEY = appKey;
		PROJECT_NUM = projectNum;
	}
	
	/**
	 * The resource ID for the notification icon for "reminders"
	 */
	private static int mReminderIcon = 0;
	public static int getReminderIcon(){
		return mReminderIcon;
	}
	public static void setReminderIcon(int d){
		mReminderIcon = d;
	}
	
	/**
	 * Returns a Java Date object given a database (SQL) Date string,
	 * or null if the string cannot be parsed.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date convertDBDateToDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date d = null;
		try {
			d = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	
	
	protected static final String REMINDERS_ACTION = "app.torlenix.utils.controllers.REMINDERS_ACTION";
	private static String mReminderAction = REMINDERS_ACTION;
	public static void setReminderAction(String action){
		mReminderAction = action;
	}
	
	private RemindersReceiver mReceiver;
	private AlarmManager mAlarmMgr;
	
	public PendingIntent setReminder(long when, int id, String from, String message) {
		// Action for this reminder
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_from", from);
		i.putExtra("alarm_message", message);
		i.putExtra("alarm_request_code", id);
		i.putExtra("alarm_id", id);
		
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Start reminder
		mAlarmMgr.set(AlarmManager.RTC_WAKEUP, when, pi);
		
		return pi;
	}
	
	public void clearReminder(int id, String message){
		// Action for this reminder
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_message", message);
		
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		mAlarmMgr.cancel(pi);
	}
	
	public void hasReminder(int id, String message){
		// Action for this reminder
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_message", message);
		
		// Looking up the reminder leaves it in place; it is null when none is set
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, i,
				PendingIntent.FLAG_NO_CREATE);
		
		// TODO check whether the alarm is currently set
	}
	
	public void startReminders(){
		// Setup BroadcastReceiver
		mReceiver = new RemindersReceiver();
		
		// setup the alarm manager
		mAlarmMgr = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE); 
		// TODO Use AlarmManager.ELAPSED_REALTIME_WAKEUP instead??
		
		// Only senders holding this app's signature permission, so only this app, reach the receiver
		IntentFilter filter = new IntentFilter(mReminderAction);
		mContext.registerReceiver(mReceiver, filter, mContext.getPackageName() + ".permission.REMINDERS", null);
	}
	
	public void stopReminders(){
		try{
			mContext.unregisterReceiver(mReceiver);
		} catch(IllegalArgumentException iae){
			iae.printStackTrace();
			// not registered, nothing to unregister
		}
	}
	
	// Declare surface holder
	private SurfaceHolder mHolder = null;
	private static Camera mCamera = null;
	private boolean mCameraAvailable = false;
	
	/**
	 * Prepare the camera to be queried or accessed
	 * @param sv SurfaceView to manage surface holder/callbacks
	 */
	@SuppressWarnings("deprecation")
	public void initCamera(SurfaceView sv){
		// Reset last known camera availability
		mCameraAvailable = false;
		
		// Release any old surface hooks/visual stuff
		if (mCamera != null){
			releaseCamera();
		}
		
		// Does this device have a camera flash anyways?
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			return;
		}
		
		// Setup camera and attach surface
		mHolder = sv.getHolder();
		mHolder.addCallback(this);
		
		// Start camera
		if (mCamera == null){
			try{
				// Open the main (back) camera and check for null result
				mCamera = Camera.open();
				if (mCamera == null){
					return;
				}
				mCamera.setPreviewDisplay(mHolder);
			}catch(RuntimeException re){
				Log.d(TAG, "Could not connect to camera.");
				re.printStackTrace();
				// The camera stays unavailable
				return;
			} catch(IOException ioe){
				Log.d(TAG, "Problem connecting camera to holder");
				ioe.printStackTrace();
			}
		}
		
		mCameraAvailable = true;
	}
	
	/**
	 * Stops camera from running and releases resources
	 */
	public void releaseCamera(){
		// Release camera resources and surface
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Toggles on/off the LED on the back of the device
	 * through the camera subsystem
	 */
	public void toggleFlashlight(){
		// Only do this if we're reasonably certain it's supported and have a visual workspace set yet
		if (!mCameraAvailable){
			// Just stop now
			Log.d(TAG, "Camera not available.  Either it is not initialized or not supported");
			return;
		}
		else if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) || mCamera == null){
			// Does this device have a flashlight?
			return;
		}
		else{
			// Does this specific camera have a LED?
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
				if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)){
					// Turn flashlight off
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
					mCamera.stopPreview();
				}else{
					// Turn flashlight on
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(parameters);
					mCamera.startPreview();
				}
			}
			else {
				Toast.makeText(mContext, R.string.flashlightNotSupported, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// TODO Come back to this if the camera should be "paused" when visual is scrolled
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.mHolder = holder;
		
		try{
			mCamera.setPreviewDisplay(mHolder);
		}catch(IOException e){
			e.printStackTrace();
		} catch (Exception e){
			Log.e(TAG, "General exception attaching camera <-> holder");
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
		releaseCamera();
		this.mHolder = null;
	}
}

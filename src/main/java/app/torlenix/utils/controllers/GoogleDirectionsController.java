package app.torlenix.utils.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains directions using Google's free directions API
 */
public class GoogleDirectionsController implements UrlContentInterface {
	private static final String TAG = "GoogleDirectionsController";
	
	/**
	 * The leg is a container for "steps", which is an object containing
	 * information about each each marker/step for a given "leg"
	 * of a "route".  In other words, the GoogleStep contains 
	 * an instruction for a single small portion of the route 
	 * - a longitude, latitude, distance, duration, and set of decoded
	 * points (lat/lng objects) that represent the overview_polyline or step's polyline
	 */
	public class GoogleStep {
		/**
		 * The distance of the step in a pretty format - Miles, Kms, etc
		 */
		public String distanceText;
		
		/**
		 * The distance of the step in meters.  To convert to miles
		 * multiply by 0.000621371192.  To convert to kms multiply
		 * by 0.001/
		 */
		public Double distance;
		
		/**
		 * The duration of the driving time (assuming driving) in a pretty format
		 * (e.g., "2 min")
		 */
		public String durationText;
		
		/**
		 * The duration of the driving time (assuming driving) in seconds
		 * to convert to minutes divide by 60
		 * To convert to hours divide by 3600 (e.g., 1 hour 15 minutes
		 * will be 4500 seconds)
		 */
		public Double duration;
		
		/**
		 * The starting location of the step
		 */
		public LatLng startLocation;
		
		/**
		 * The ending location of the step
		 */
		public LatLng endLocation;
		
		/**
		 * The html instructions should a user launch Google Directions
		 * via a web browser.  Not very relevant for Android
		 * apps.
		 */
		public String htmlInstructions;
		
		/**
		 * Encoded polyline points, perfect for saving into DB and 
		 * decoding back into lat/lng (LatLng) objects
		 */
		public String polyLinePoints;

		/**
		 * Decoded points from polyline, aka overview_polyline
		 */
		public List<LatLng> points;
	}
	
	// Data received from Google
	/**
	 * Boolean reflecting if the last google directions request was valid
	 */
	private boolean mIsValidRoute = false;
	
	/**
	 * The bounds for the entire route as JSON data
	 */
	private JSONObject mBounds = null;
	private LatLngBounds mBoundsBox = null;
	
	/**
	 * The route legs including steps for each leg as JSON data
	 */
	private JSONArray mJsonSteps;
	/**
	 * The steps for the last Google Directions request
	 */
	private ArrayList<GoogleStep> mSteps;
	
	/**
	 * Singleton instance for this class
	 */
	private static GoogleDirectionsController mInstance = null;
	
	/**
	 * Context
	 */
	private Context mContext;
	
	/**
	 * Map of Google Directinos requests currently in progress,
	 * The string key is the URL being fetched
	 */
	private HashMap<String, GoogleDirectionsInterface> mListeners;
	
	/**
	 * Standard constructor.
	 * Initializes fields and saves a reference to the application context
	 */
	private GoogleDirectionsController(Context context) {
		mContext = context;
		
		mSteps = new ArrayList<GoogleStep>();
		mListeners = new HashMap<String, GoogleDirectionsInterface>();
	}
	
	/**
	 * Standard getInstance method
	 */
	public static GoogleDirectionsController getInstance(Context context){
		if (mInstance == null){
			mInstance = new GoogleDirectionsController(context);
		}
		return mInstance;
	}
	
	/**
	 * Public method to fetch Google Directions.  The key for the hashmap needs to be
	 * correspondent to the Google Maps API.  (e.g., for "origin=Chicago, IL", the 
	 * key should be "origin", and value should be "Chicago, IL".  mode=driving, et al.
	 * Can just go to Google Maps and copy what was done for the URL, then plug in the fields here;
	 * sensor is always sent as "true"
	 * 
	 * @param start Starting point for URL (e.g., "Toronto")
	 * @param end Ending point for URL
	 * @param params Additional params, can be null
	 * @param userAgent (not required) a user agent such as "Mozilla/4.0 (compatible; MSIE 8.0, Windows NT 5.1, Trident/4.0" ...
	 * can be null
	 * @param intf the GoogleDirectionsInterface callback
	 * @return <br/><b>True</b>: The response was found in the cache and parsed, or the request was started; wait for callback<br/>
	 * <b>False</b>: The start or end strings are invalid (e.g., empty), or the request failed to start
	 */
	public boolean getDirections(String start, String end, HashMap<String, String> params, String userAgent, GoogleDirectionsInterface intf){
		String url;
		
		// Sanity check
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
			return false;
		}
		
		// Build query request URL
		// e.g.: https://maps.googleapis.com/maps/api/directions/json?origin=Toronto&destination=Montreal&mode=driving&sensor=true
		url = "https://maps.googleapis.com/maps/api/directions/json?";
		url += "origin=" + URLEncoder.encode(start) + "&";
		url += "destination=" + URLEncoder.encode(end) + "&";
		url += "mode=driving&";
		url += "sensor=true";
		if (params != null){
			for (String key : params.keySet()){
				url += "&";
				url += key;
				url += "=";
				url += URLEncoder.encode(params.get(key));
			}
		}
		
		// Invalidate last response data
		invalidateFields();
		
		// Is response already cached?
		String response = getJsonResponse(url);
		Log.d(TAG, "Got directions response: " + (TextUtils.isEmpty(response) ? "empty" : "not empty"));
		if (!TextUtils.isEmpty(response)){
			parseJsonResponse(url, response);
			// Answered at once, so the listener is not left waiting in mListeners
			intf.directionsReady();
			
			return true;
		}else{
		// If not, fetch asynchronously and call listener when parsing is done
			// Reset validity of our current route
			mIsValidRoute = false;
			
			// Start fetching Google Directions
			mListeners.put(url, intf);
			return NetLibController.getInstance(mContext).getUrlContent(url, userAgent, this);
		}
	}
	
	/**
	 * Returns true if the last Google Directions API request was "valid"
	 * "valid" here means results were returned from Google I guess...
	 * @return True if valid, false if invalid
	 */
	public boolean isRouteValid(){
		return mIsValidRoute;
	}
	
	/**
	 * Returns the optimal lat/lng bounds for the current route.  Make
	 * sure your device's resolution is taken into account so Google's padding
	 * recommendations and the device's resolution is taken into account.
	 * @return Optimal Lat/Lng bounds for the current  route
	 */
	public LatLngBounds getBounds(){
		// Is route valid?
		if (!mIsValidRoute){
			return null;
		}
		else
		{
			// Did we already generate the bounds?
			if (mBoundsBox == null){
				buildBounds();
			}
			
			return mBoundsBox;
		}
	}
	
	/**
	 * Returns an ArrayList of GoogleStep objects for the current route.
	 * Will be empty if no valid route (i.e., no routes or an error)
	 * @return ArrayList<GoogleStep>  (may be empty)
	 */
	public ArrayList<GoogleStep> getSteps(){
		return mSteps;
	}
	
	/**
	 * Invalidates the cached/pre-built layer(s) from the last query
	 */
	private void invalidateFields(){
		mBoundsBox = null;
	}
	
	/**
	 * Builds mBoundsBox object for the public getBounds method
	 */
	private void buildBounds(){
		try {
			// Get bounds box
			JSONObject ne = mBounds.getJSONObject("northeast");
			JSONObject sw = mBounds.getJSONObject("southwest");
			double northeastLat = ne.getDouble("lat");
			double northeastLng = ne.getDouble("lng");
			double southwestLat = sw.getDouble("lat");
			double southwestLng = sw.getDouble("lng");
			
			// Store bounds into our data structure
			mBoundsBox = new LatLngBounds(new LatLng(southwestLat, southwestLng), new LatLng(northeastLat, northeastLng));
		} catch (JSONException e) {
			mBoundsBox = null;
			Log.d(TAG, "Problem getting bounds");
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes and stores decoded points for the polyLinePoints
	 * @param step GoogleStep object with polyLinePoints valid, will be
	 * modified to contain the decoded points (mutable, return type is void)
	 */
	private void decodePoly(GoogleStep step){
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = step.polyLinePoints.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(p);
		}
		
		step.points = poly;
	}
	
	/**
	 * Parses JSON in mJsonSteps into the mSteps ArrayList, one
	 * GoogleStep for each step that was found
	 */
	private void parseSteps(){
		Log.d(TAG, "Parsing direction steps");
		mSteps = new ArrayList<GoogleStep>();
		
		GoogleStep step;
		for (int i = 0; i < mJsonSteps.length(); i++){
			// Instantiate storage for our step data
			step = new GoogleStep();
			
			try{
				// Get current step - contains distance, duration, startLocation, endLocation
				JSONObject curStep = (JSONObject) mJsonSteps.get(i);

				// Parse distance
				JSONObject distance = (JSONObject) curStep.get("distance");
				step.distanceText = distance.getString("text");
				step.distance = distance.getDouble("value");
				
				// Parse duration
				JSONObject duration = (JSONObject) curStep.get("duration");
				step.durationText = duration.getString("text");
				step.duration = duration.getDouble("value");
				
				// Parse start location
				JSONObject startLocation = (JSONObject) curStep.get("start_location");
				step.startLocation = new LatLng(startLocation.getDouble("lat"),
						startLocation.getDouble("lng"));
				
				// Parse end location
				JSONObject endLocation = (JSONObject) curStep.get("end_location");
				step.endLocation = new LatLng(endLocation.getDouble("lat"),
						endLocation.getDouble("lng"));
				
				// Parse html instructions
				step.htmlInstructions = curStep.getString("html_instructions");
				
				// Parse polyline points
				JSONObject polyline = (JSONObject) curStep.get("polyline");
				step.polyLinePoints = polyline.getString("points");
				
				// Create decoded points
				decodePoly(step);
				
				// Store our step data
				mSteps.add(step);
			} catch (JSONException e) {
				Log.d(TAG, "Problem parsing Google Leg Step");
				e.printStackTrace();
			}
		}
		
		Log.d(TAG, "Parsing direction steps got " + mSteps.size() + " steps");
	}
	
	/**
	 * Get JSON response from cache for a give URL
	 * @param url The URL in question
	 * @return The cached JSON response for the given URL,
	 * or null if none is cached
	 */
	private String getJsonResponse(String url){
		String response = null;
		
		// Look up in cache
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(ProviderManager.get().getSimpleCacheUri(), new String[] {"content"}, "url=?", new String[] {url}, null);
		if (c != null){
			if (c.moveToFirst()){
				response = c.getString(0);
			}
			c.close();
		}
		
		return response;
	}
	
	/**
	 * Saves JSON response to cache for a give URL
	 * @param url The URL in question
	 * @param response The JSON response in question
	 * @return True if success, False otherwise
	 */
	private boolean saveJsonResponse(String url, String response){
		// Save in cache
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("content", response);
		ContentResolver cr = mContext.getContentResolver();
		int numRows = cr.update(ProviderManager.get().getSimpleCacheUri(), cv, "url=?", new String[] {url});
		return (numRows == 1);
	}
	
	/**
	 * Parses JSON response from a given Google Directions URL
	 * @param url the "key" as a URL, whose data are being parsed from the response
	 * @param response the JSON response
	 * @return True if response was successfully parsed as Google Directions
	 */
	private boolean parseJsonResponse(String url, String response){

		// No response?
		if (TextUtils.isEmpty(response)){
			mIsValidRoute = false;
			return false;
		}
		
		JSONObject root;
		JSONArray leg;
		try {
			// Get results
			root = new JSONObject(response);
			
			// Valid results?  Status should be "OK"
			String status = root.getString("status");
			if (TextUtils.isEmpty(status) || !status.equals("OK")){
				mIsValidRoute = false;
				return false;
			}
				
			// Parse JSON structure into data structures
			// ...start at the top
			JSONArray routes = root.getJSONArray("routes");
			
			// Get first route
			JSONObject route = (JSONObject) routes.get(0);
			
			// Get bounds for route - store for getBounds method
			mBounds = route.getJSONObject("bounds");
			
			// Get steps of the first leg from route - store for parseSteps method
			leg = ((JSONObject) route.getJSONArray("legs").get(0)).getJSONArray("steps");
			mJsonSteps = leg;
			parseSteps();
		} catch (JSONException e) {
			mIsValidRoute = false;
			Log.d(TAG, "Could not parse JSON response for Google Directions.  Expected JSON response.");
			e.printStackTrace();
			return false;
		}
		
		// If we made it here then the response is valid
		mIsValidRoute = true;
		
		return true;
	}

	@Override
	public void onUrlContentProgressUpdate(double progress) {
		// Not handling progress updates
	}

	@Override
	public void onDoneDownloadingUrlContent(String url, String response) {
		// Parse response
		if (parseJsonResponse(url, response)){
			// Save valid responses to the cache
			saveJsonResponse(url, response);
		}
		
		// Respond to UI
		if (mListeners.containsKey(url)){
			GoogleDirectionsInterface intf = mListeners.get(url);
			mListeners.remove(url);
			intf.directionsReady();
		}
	}
}

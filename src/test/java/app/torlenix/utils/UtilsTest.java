/*
 * Robolectric tests for two utility singletons: GoogleDirectionsController, which fetches a route,
 * parses and caches it, and reports to a listener; and UtilsController, which drives the camera
 * torch and parses database date strings. The directions test runs the request path first and then
 * feeds the downloaded answer straight into onDoneDownloadingUrlContent. The flashlight tests
 * share one helper that configures the shadow camera before toggling.
 */
package app.torlenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.torlenix.aim.TestSupport;
import app.torlenix.utils.controllers.GoogleDirectionsController;
import app.torlenix.utils.controllers.UtilsController;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Must match the URL the controller builds for origin "Home Town" and destination "Camp", so
	 * the injected answer is taken as the reply to that request.
	 */
	private static final String URL = "https://maps.googleapis.com/maps/api/directions/json?origin=Home+Town"
			+ "&destination=Camp&mode=driving&sensor=true";
	private static final String ROUTE = "{\"status\":\"OK\",\"routes\":[{\"bounds\":{\"northeast\":{\"lat\":43.3,\"lng\":-120.2},"
			+ "\"southwest\":{\"lat\":38.5,\"lng\":-126.5}},\"legs\":[{\"steps\":[{\"distance\":{\"text\":\"1 mi\",\"value\":1609},"
			+ "\"duration\":{\"text\":\"2 mins\",\"value\":120},\"start_location\":{\"lat\":38.5,\"lng\":-120.2},"
			+ "\"end_location\":{\"lat\":43.252,\"lng\":-126.453},\"html_instructions\":\"Head <b>north</b>\","
			+ "\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts listener callbacks; the assertions read it as 1 after the failed fetch and 2 after
	 * the cached answer.
	 */
	private int ready = 0;

	@Test
	public void directionsAreFetchedParsedCachedAndAnsweredFromTheCache() throws Exception {
		GoogleDirectionsController directions = GoogleDirectionsController.getInstance(app);
		// An empty origin is refused with false and the listener is not called, which is why the
		// count is still 0 when the next wait for 1 starts.
		assertFalse(directions.getDirections("", "Camp", null, null, () -> ready++));

		// Google's host is this machine here, where nothing answers: the request fails cleanly
		assertTrue(directions.getDirections("Home Town", "Camp", null, "Agent/1", () -> ready++));
		// The failed request still calls the listener once, leaving no valid route and no bounds.
		TestSupport.waitFor(() -> ready == 1);
		assertFalse(directions.isRouteValid());
		assertNull(directions.getBounds());

		// The answer that NetLibController delivers for that request
		directions.onDoneDownloadingUrlContent(URL, ROUTE);
		assertTrue(directions.isRouteValid());
		// Answered from the cache: the listener hears of it at once
		assertTrue(directions.getDirections("Home Town", "Camp", null, "Agent/1", () -> ready++));
		assertEquals(2, ready);
		assertTrue(directions.isRouteValid());
		assertEquals(1, directions.getSteps().size());
		GoogleDirectionsController.GoogleStep step = directions.getSteps().get(0);
		assertEquals("1 mi", step.distanceText);
		assertEquals(120.0, step.duration, 0);
		assertEquals(new LatLng(43.252, -126.453), step.endLocation);
		// The step's points come from decoding its polyline, start to end.
		assertEquals(List.of(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
				step.points);
		// Bounds are built southwest then northeast from the route's "bounds" object.
		assertEquals(new LatLngBounds(new LatLng(38.5, -126.5), new LatLng(43.3, -120.2)), directions.getBounds());

		// A status other than OK, and a body that is not JSON, each leave the route invalid.
		directions.onDoneDownloadingUrlContent(URL, "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}");
		assertFalse(directions.isRouteValid());
		directions.onDoneDownloadingUrlContent(URL, "<html>Not JSON</html>");
		assertFalse(directions.isRouteValid());
	}

	/**
	 * Returns the camera parameters after one toggle, or null when initCamera opened no camera.
	 * Supported flash modes are set before the toggle because the toggle checks them.
	 */
	private Camera.Parameters flashlight(boolean flash, String... modes) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		Camera.CameraInfo info = new Camera.CameraInfo();
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
		UtilsController utils = UtilsController.getInstance(app);
		utils.initCamera(new SurfaceView(app));
		// The camera is kept in a private static field, so it is read by reflection.
		Camera camera = ReflectionHelpers.getStaticField(UtilsController.class, "mCamera");
		if (camera == null) {
			// Toggling with no camera must neither fail nor show a toast.
			utils.toggleFlashlight();
			return null;
		}
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes(modes);
		camera.setParameters(parameters);
		utils.toggleFlashlight();
		return camera.getParameters();
	}

	@Test
	public void flashlightTogglesTheTorchWhereTheCameraHasOne() {
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
				flashlight(true, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH).getFlashMode());
		Camera camera = ReflectionHelpers.getStaticField(UtilsController.class, "mCamera");
		// Turning the torch on also starts the preview; turning it off stops it.
		assertTrue(shadowOf(camera).isPreviewing());
		UtilsController.getInstance(app).toggleFlashlight();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		UtilsController.getInstance(app).releaseCamera();
		assertTrue(shadowOf(camera).isReleased());

		flashlight(true, Camera.Parameters.FLASH_MODE_OFF);
		// With only the off mode supported, toggling shows this toast and leaves the torch off.
		assertEquals("This device's camera has no flashlight mode.", ShadowToast.getTextOfLatestToast());
		UtilsController.getInstance(app).releaseCamera();
	}

	@Test
	public void noFlashMeansNoCameraAndNoToast() {
		// Without the flash feature no camera is opened.
		assertNull(flashlight(false));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void databaseDatesAreParsed() {
		UtilsController utils = UtilsController.getInstance(app);
		// getYear counts from 1900, so 2016 gives 116; text not in the database format gives null.
		assertEquals(116, utils.convertDBDateToDate("2016-03-05 14:30:00.000").getYear());
		assertNull(utils.convertDBDateToDate("March 5"));
	}
}

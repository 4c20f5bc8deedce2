package app.torlenix.utils.models;

/**
 * Called back by GoogleDirectionsController when a directions request has been answered.
 */
public interface GoogleDirectionsInterface {

	void directionsReady();

}

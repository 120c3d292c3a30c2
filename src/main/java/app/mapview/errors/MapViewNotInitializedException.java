package app.mapview.errors;

/**
 * Used when preconditions for using MapView are not met.
 */
public class MapViewNotInitializedException extends RuntimeException {

  /**
   * The default message names the setup call needed before a MapView is created or inflated.
   */
  public MapViewNotInitializedException() {
    super("\nUsing MapView requires calling Mapbox.getInstance(Context context, String apiKey) before inflating or creating the view.");
  }

  public MapViewNotInitializedException(String message) {
    super(message);
  }
}

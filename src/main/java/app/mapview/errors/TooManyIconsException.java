package app.mapview.errors;

/**
 * Throw an exception when there are too many Icons being created.
 */
public class TooManyIconsException extends RuntimeException {

  /**
   * Always uses this fixed message; callers cannot pass their own.
   */
  public TooManyIconsException() {
    super("Cannot create an Icon because there are already too many. "
        + "Try reusing Icon objects whenever possible.");
  }
}

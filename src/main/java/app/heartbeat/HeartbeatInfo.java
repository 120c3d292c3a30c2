package app.heartbeat;

/**
 * Provides Heartbeat info.
 *
 */
public interface HeartbeatInfo {

  HeartbeatCode getStatus(String tag);

  
  /**
   * HeartbeatCode is a code received from {@link #getStatus(String)}.
   */
  enum HeartbeatCode {
    /**
     * COMBINED's code 3 equals SDK 1 plus GLOBAL 2.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartbeatCode(int code) {
      this.code = code;
    }

    /** Returns the status code as an int. */
    public int getCode() {
      return code;
    }
  }
}

package app.heartbeat;

/**
 * A component that takes part in the heartbeat: each one registered is handed to
 * {@link HeartbeatInfoImpl}.
 */
public interface HeartbeatSource {
}

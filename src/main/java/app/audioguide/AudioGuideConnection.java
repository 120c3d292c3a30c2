package app.audioguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendelix.showcase.content.audioguide.player.AudioGuideService;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import audioguide.AudioGuideChecker;

/**
 * An activity's connection to the audio guide service: starts and stops the guide and tells its
 * listeners (the screens showing a player) when it was switched on or off.
 */
public final class AudioGuideConnection {

    /**
     * Hears when the audio guide was switched on or off.
     */
    public interface Listener {
        default void onAudioGuideStateChanged(boolean running) {
        }
    }

    private static final WeakHashMap<Activity, AudioGuideConnection> CONNECTIONS = new WeakHashMap<>();

    private final Context mContext;
    private final List<Listener> mListeners = new ArrayList<>();

    private AudioGuideConnection(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The activity's connection, made at the first call.
     */
    public static synchronized AudioGuideConnection getInstance(Activity activity) {
        AudioGuideConnection connection = CONNECTIONS.get(activity);
        if (connection == null) {
            connection = new AudioGuideConnection(activity);
            CONNECTIONS.put(activity, connection);
        }
        return connection;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isRunning() {
        return new AudioGuideChecker(mContext).isEnabled();
    }

    /**
     * Switches the guide on or off through the service and tells the listeners.
     */
    public void setRunning(boolean running) {
        mContext.startService(new Intent(mContext, AudioGuideService.class)
                .setAction(running ? AudioGuideService.ACTION_START : AudioGuideService.ACTION_STOP));
        // The service records the state itself; it is recorded here too so that the listeners
        // read the new state at once.
        new AudioGuideChecker(mContext).setEnabled(running);
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onAudioGuideStateChanged(running);
        }
    }
}

/*
 * Reports, for a given tag, whether an SDK heartbeat and a global heartbeat are active, and
 * combines both into one HeartbeatCode. It registers as a Firebase component that needs the
 * application Context and the set of HeartbeatSource entries. The factory builds an instance whose
 * storage is created lazily on first use. The second constructor takes storage, listeners and
 * executor directly.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The implementation of {@link HeartbeatInfo}.
 */
public class HeartbeatInfoImpl implements HeartbeatInfo {

    public static final ThreadFactory threadFactory =
            (new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) { return HeartbeatInfoImpl.newThread(r);
                }
            });
    public Provider<HeartbeatStorage> storageProvider;
    public final Set<HeartbeatSource> listeners;

    public final Executor executor;

    public static Component<HeartbeatInfo> component() {
        return Component.builder(HeartbeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartbeatSource.class))
                .factory(c -> create(c))
                .build();
    }

    public HeartbeatInfoImpl(
            final Context applicationContext,
            Set<HeartbeatSource> listeners) {

        // Lazy defers HeartbeatStorage.create until the first storageProvider.get(). The executor
        // has no core thread and at most one worker on an unbounded queue, so queued tasks run one
        // at a time on a thread that ends after 30 seconds idle.
        this(
                new Lazy<>(
                        new Provider<HeartbeatStorage>() {
                            @Override
                            public HeartbeatStorage get() { return createStorage(applicationContext); }
                        }),
                listeners,
                new ThreadPoolExecutor(
                        /* corePoolSize= */ 0,
                        /* maximumPoolSize= */ 1,
                        /* keepAliveTimeout= */ 30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory));
    }

    public HeartbeatInfoImpl(
            Provider<HeartbeatStorage> storage, Set<HeartbeatSource> listeners, Executor executor) {
        this.storageProvider = storage;
        this.listeners = listeners;
        this.executor = executor;
    }

    public static HeartbeatInfo create(ComponentContainer container) {
        return new HeartbeatInfoImpl(
                container.get(Context.class), container.setOf(HeartbeatSource.class));
    }

    public static HeartbeatStorage createStorage(Context applicationContext) {
        return HeartbeatStorage.create(applicationContext);
    }

    @Override
    public HeartbeatCode getStatus(String tag) {
        // Both checks use the same timestamp, so they judge the same instant.
        long now = System.currentTimeMillis();
         boolean sdkActive = storageProvider.get().isSdkActive(tag, now);
         boolean globalActive = storageProvider.get().isGlobalActive(now);
    // Both active gives COMBINED, code 3, which equals SDK 1 plus GLOBAL 2; either one alone gives
    // its own code, and neither gives NONE.
    if (sdkActive && globalActive)
        { return HeartbeatCode.COMBINED;

        }
    else if (globalActive) {
            return HeartbeatCode.GLOBAL;
        } else if (sdkActive) {
        return HeartbeatCode.SDK;
    }
        return HeartbeatCode.NONE;
    }

    /**
     * Each worker thread gets a fixed name so it can be told apart from other threads.
     */
    public static Thread newThread(Runnable r) {
        return new Thread(r, "heartbeat-information-executor");
    }
}

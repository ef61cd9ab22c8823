/*
 * Builds one TransportBackend per backend name on first request and keeps it. getBackend checks
 * the map first. On a miss it asks BackendRegistry for a factory and builds the backend from the
 * stored config's context, clocks and the name.
 */
package app.support;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

/**
 * A thread-safe cache for TransportBackends.
 */
public final class BackendCache {

  public final BackendConfig config;

  public final HashMap<String, TransportBackend> backends = new HashMap<>();

  public final BackendRegistry factories;

  public BackendCache(Context context, BackendConfig config) {
    this.factories = new BackendRegistry(context);
    this.config = config;
  }

  public synchronized TransportBackend getBackend(String backendName) {
    if (backends.containsKey(backendName)) {
      return backends.get(backendName);
    }

    CctBackendFactory factory = factories.getBackendFactory(backendName);

    // Unknown names return null and are not cached, so each later call looks the factory up again.
    if (factory == null) {
      return null;
    }

    TransportBackend backend =
        factory.create(
            new BackendContext(
                config.applicationContext, config.wallClock,
                config.monotonicClock, backendName));
    backends.put(backendName, backend);
    return backend;
  }

}

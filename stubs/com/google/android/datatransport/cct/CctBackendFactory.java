// Stand-in for the event transport "cct" backend factory: it creates the backend for a context.
// No endpoint is reachable here, so the backend sends nothing.
package com.google.android.datatransport.cct;

import app.support.BackendContext;
import app.support.TransportBackend;

public class CctBackendFactory {
    public TransportBackend create(BackendContext context) {
        return new TransportBackend(context);
    }
}

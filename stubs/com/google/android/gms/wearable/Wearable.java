// Stand-in for com.google.android.gms.wearable.Wearable (Wear OS data layer entry point): hands out
// the message, node and capability clients. All clients share the nodes of WearableLink.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private static final MessageClient messageClient = new MessageClient();
    private static final NodeClient nodeClient = new NodeClient();
    private static final CapabilityClient capabilityClient = new CapabilityClient();

    /**
     * The context is ignored: there is one shared client, where the library builds a new one per
     * call.
     */
    public static MessageClient getMessageClient(Context context) {
        return messageClient;
    }

    public static NodeClient getNodeClient(Context context) {
        return nodeClient;
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return capabilityClient;
    }
}

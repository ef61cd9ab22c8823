// Stand-in for com.google.android.gms.wearable.Node (Wear OS data layer): a device connected to the
// phone. Nodes are connected by WearableLink (a test or the start example), never by themselves.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}

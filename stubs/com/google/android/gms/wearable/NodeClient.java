// Stand-in for com.google.android.gms.wearable.NodeClient (Wear OS data layer): lists the nodes
// that WearableLink has connected.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult((List<Node>) new ArrayList<Node>(WearableLink.connectedNodes()));
    }
}

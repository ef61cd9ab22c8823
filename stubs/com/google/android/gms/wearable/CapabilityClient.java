// Stand-in for com.google.android.gms.wearable.CapabilityClient (Wear OS data layer): finds the
// connected nodes that advertise a capability. Every connected node is reachable here.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    /**
     * The filter is ignored, so any value gives only the connected nodes that list the capability.
     */
    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        final Set<Node> nodes = new LinkedHashSet<>();
        for (WearableLink.LinkedNode node : WearableLink.connectedNodes()) {
            if (node.capabilities.contains(capability))
                nodes.add(node);
        }
        return Tasks.forResult((CapabilityInfo) new CapabilityInfo() {
            @Override
            public Set<Node> getNodes() {
                return nodes;
            }
        });
    }
}

/*
 * Application class with a static helper that finds watch nodes through the Wearable API.
 * getConnectedWatches blocks on Tasks.await, which throws when called on the main thread; that
 * lands in the catch and yields an empty set.
 */
package ccc71.bw;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;
import java.util.Set;

import lib3c.application.lib3c_application;

public class bw_application extends lib3c_application
{
    public static final int DEFAULT_FLAGS = 0;


    @Override
    public final void onCreate() {
        super.onCreate();
    }

    public static Set<Node> getConnectedWatches(Context ctx) {
        try {
            // Asks only for reachable nodes that advertise the battery-data capability.
            CapabilityInfo capabilityInfo = Tasks.await(Wearable.getCapabilityClient(ctx)
                    .getCapability("battery-data", CapabilityClient.FILTER_REACHABLE));
            Set<Node> nodes = capabilityInfo.getNodes();
            if (nodes.isEmpty()) {
                // no node advertises the capability, fall back to all connected nodes
                return new HashSet<>(Tasks.await(Wearable.getNodeClient(ctx).getConnectedNodes()));
            }
            else {
                return nodes;
            }
        }
        catch (Exception ex) {
            Log.e("3c.watch", "Failed to get watches");
            return new HashSet<>();
        }
    }
}

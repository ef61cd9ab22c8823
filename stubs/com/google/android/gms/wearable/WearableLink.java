// Not a Play services class: the far side of the Wearable stand-in (the watches and the host that
// carries their messages). It connects no node by itself. A test or the start example connects a
// node (id, display name, capabilities) with the handler that receives what the app sends to it,
// and makes a node send a message to the app with send().
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class WearableLink {
    /**
     * Receives each message the app sends to a node, on the sender's thread. A node answers by
     * calling WearableLink.send; an exception thrown here fails the app's send Task.
     */
    public interface NodeHandler {
        void onMessage(Node node, String path, byte[] data) throws Exception;
    }

    static final class LinkedNode implements Node {
        final String id;
        final String displayName;
        final Set<String> capabilities;
        final NodeHandler handler;

        LinkedNode(String id, String displayName, Set<String> capabilities, NodeHandler handler) {
            this.id = id;
            this.displayName = displayName;
            this.capabilities = capabilities;
            this.handler = handler;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return "Node{" + displayName + ", id=" + id + "}";
        }
    }

    private static final class LinkedMessage implements MessageEvent {
        final String sourceNodeId;
        final String path;
        final byte[] data;

        LinkedMessage(String sourceNodeId, String path, byte[] data) {
            this.sourceNodeId = sourceNodeId;
            this.path = path;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }

    private static final LinkedHashMap<String, LinkedNode> nodes = new LinkedHashMap<>();
    private static final AtomicInteger requestIds = new AtomicInteger();

    private WearableLink() {
    }

    /**
     * Connects a node (replacing one with the same id). handler may be null: the node then takes
     * every message and answers none.
     */
    public static Node connect(String id, String displayName, NodeHandler handler, String... capabilities) {
        LinkedNode node = new LinkedNode(id, displayName, new HashSet<>(Arrays.asList(capabilities)), handler);
        synchronized (nodes) {
            nodes.put(id, node);
        }
        return node;
    }

    /**
     * Disconnects every node and drops every registered listener.
     */
    public static void reset() {
        synchronized (nodes) {
            nodes.clear();
        }
        MessageClient.clearListeners();
    }

    /**
     * A message from node nodeId to the app: posted to the main thread for each listener registered
     * for its path. The event is returned so that it can also be handed to a
     * WearableListenerService.onMessageReceived (bmw_listener), as Play services would.
     */
    public static MessageEvent send(String nodeId, String path, byte[] data) {
        MessageEvent event = new LinkedMessage(nodeId, path, data);
        MessageClient.dispatch(event);
        return event;
    }

    static LinkedNode getNode(String id) {
        synchronized (nodes) {
            return nodes.get(id);
        }
    }

    static List<LinkedNode> connectedNodes() {
        synchronized (nodes) {
            return new ArrayList<>(nodes.values());
        }
    }

    static int nextRequestId() {
        return requestIds.incrementAndGet();
    }
}

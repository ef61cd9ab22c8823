// Stand-in for com.google.android.gms.wearable.MessageClient (Wear OS data layer): sends messages
// to the nodes connected by WearableLink (their handler receives them) and delivers the messages
// nodes send to the listeners registered for their path, on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MessageClient {
    public static final int FILTER_LITERAL = 0;
    public static final int FILTER_PREFIX = 1;
    // status code of a send to a node that is not connected
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private static final class Registration {
        final OnMessageReceivedListener listener;
        final Uri uri;
        final int filter;

        Registration(OnMessageReceivedListener listener, Uri uri, int filter) {
            this.listener = listener;
            this.uri = uri;
            this.filter = filter;
        }

        boolean matches(MessageEvent event) {
            String host = uri.getHost();
            if (host != null && !host.equals("*") && !host.equals(event.getSourceNodeId()))
                return false;
            String path = uri.getPath() != null ? uri.getPath() : "";
            if (filter == FILTER_PREFIX)
                return event.getPath().startsWith(path);
            return event.getPath().equals(path);
        }
    }

    private static final ArrayList<Registration> registrations = new ArrayList<>();

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        WearableLink.LinkedNode node = WearableLink.getNode(nodeId);
        if (node == null)
            return Tasks.forException(new ApiException(new Status(TARGET_NODE_NOT_CONNECTED, "Target node " + nodeId + " not connected")));
        try {
            // The library sends asynchronously; here the node's handler runs on the caller's
            // thread before the task is returned, and any exception it throws becomes the failed
            // task.
            if (node.handler != null)
                node.handler.onMessage(node, path, data);
        }
        catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(WearableLink.nextRequestId());
    }

    public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) {
        synchronized (registrations) {
            registrations.add(new Registration(listener, uri, filter));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        boolean removed = false;
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).listener == listener) {
                    registrations.remove(i);
                    removed = true;
                }
            }
        }
        return Tasks.forResult(removed);
    }

    static boolean isRegistered(OnMessageReceivedListener listener) {
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.listener == listener)
                    return true;
            }
        }
        return false;
    }

    static void clearListeners() {
        synchronized (registrations) {
            registrations.clear();
        }
    }

    /**
     * Hands the event to each listener (once, however many of its URIs match) on the main thread.
     * Returns the number of listeners it was handed to.
     */
    static int dispatch(final MessageEvent event) {
        LinkedHashSet<OnMessageReceivedListener> listeners = new LinkedHashSet<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.matches(event))
                    listeners.add(registration.listener);
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final OnMessageReceivedListener listener : listeners) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // a listener removed since the message arrived gets nothing
                    if (isRegistered(listener))
                        listener.onMessageReceived(event);
                }
            });
        }
        return listeners.size();
    }
}

// Stand-in for com.google.android.gms.wearable.MessageEvent (Wear OS data layer): one message a
// node sent to the app, as handed to OnMessageReceivedListener and WearableListenerService.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}

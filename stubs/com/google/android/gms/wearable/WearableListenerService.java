// Stand-in for com.google.android.gms.wearable.WearableListenerService (Wear OS data layer): the
// service base Play services binds to deliver node messages. Here a test creates the service with
// Robolectric's service controller and calls onMessageReceived with an event from WearableLink.send.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}

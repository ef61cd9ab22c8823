// Stand-in for the Play Store asset pack service interface, as the chunk transfer calls use it.
// No such service exists here.
package app.support;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AssetServiceBinder extends IInterface {
    void notifyChunkTransferred(String packageName, Bundle chunk, Bundle call, ChunkCallback callback) throws RemoteException;

    void getChunkFileDescriptor(String packageName, Bundle chunk, Bundle call, ChunkCallback callback) throws RemoteException;
}

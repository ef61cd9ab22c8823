/*
 * Sends one chunk request for an asset session over the bound remote service. The constructor
 * fixes the operation: op 0 reports that a chunk was transferred, and every other op asks for the
 * chunk's file descriptor. Both paths pack the same four values into a Bundle and pass the
 * client's package name and a fresh callback id. Replies go to a ChunkCallback that wraps the
 * caller's callback with a code, 2 or 1, telling the two operations apart.
 */
package app.support;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public final class ChunkTransferTask extends ServiceTask {
    public final int op;
    public final TaskSource callback;
    public final AssetServiceClient service;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;

    public ChunkTransferTask(AssetServiceClient service, TaskSource parent, int sessionId, String moduleName,
                             String sliceId, int chunkNumber, TaskSource callback, int op) {
        super(parent);
        this.op = op;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void execute() {
        switch(op) {
            case 0:
                try {
                    // The remote interface is read when execute runs, not at construction, and is
                    // cast to AssetServiceBinder; any other type there throws ClassCastException.
                    IInterface binder = service.connection.remote;
                    String pkg = service.packageName;

                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", this.sessionId);
                    bundle.putString("module_name", this.moduleName);
                    bundle.putString("slice_id", this.sliceId);
                    bundle.putInt("chunk_number", this.chunkNumber);

                    ((AssetServiceBinder) binder).notifyChunkTransferred(pkg, bundle, AssetServiceClient.createCallbackId(),
                            new ChunkCallback(service, callback, 2));
                    break;
                } catch (RemoteException e) {
                    AssetServiceClient.logger.logErrorWithException(e, "notifyChunkTransferred");
                    return;
                }
            // Any op other than 0, including negative values, lands here.
            default: {
                try {
                    IInterface binder = service.connection.remote;
                    String pkg = service.packageName;

                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", this.sessionId);
                    bundle.putString("module_name", this.moduleName);
                    bundle.putString("slice_id", this.sliceId);
                    bundle.putInt("chunk_number", this.chunkNumber);

                    ((AssetServiceBinder) binder).getChunkFileDescriptor(pkg, bundle, AssetServiceClient.createCallbackId(),
                            new ChunkCallback(service, callback, 1));
                    break;
                } catch (RemoteException e) {
                    AssetServiceClient.logger.logError("getChunkFileDescriptor(%s, %s, %d, session=%d)",
                            moduleName, sliceId, chunkNumber, sessionId);
                    // Unlike the op 0 path, the caller is told of the remote failure, with the
                    // RemoteException wrapped as the cause.
                    callback.fail(new RuntimeException(e));
                    return;
                }
            }
        }
    }
}

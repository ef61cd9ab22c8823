// Stand-in for the Play Core callback the asset pack service answers a chunk call on: kind 1
// (file descriptor) hands the result to the caller's callback, kind 2 (chunk transferred) only
// completes it.
package app.support;

public class ChunkCallback {
    public final AssetServiceClient service;
    public final TaskSource callback;
    public final int kind;

    public ChunkCallback(AssetServiceClient service, TaskSource callback, int kind) {
        this.service = service;
        this.callback = callback;
        this.kind = kind;
    }

    public void onResult(Object result) {
        callback.setResult(kind == 1 ? result : null);
    }

    public void onError(int errorCode) {
        callback.setError(new AssetPackException(errorCode));
    }
}

// Stand-in for the Play Core callback the asset pack service answers a chunk call on: kind 1
// asks for a chunk's file descriptor, kind 2 reports a chunk transferred. No such service exists
// here, so it is never answered.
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
}

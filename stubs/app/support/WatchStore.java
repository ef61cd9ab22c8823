// Stand-in for the Play Core store of the asset pack sessions being watched: a part passed through
// the dependency graph; the copies use none of its members.
package app.support;

public class WatchStore {
}

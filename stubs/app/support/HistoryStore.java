// Stand-in for the Play Core store of past asset pack sessions: a part passed through the
// dependency graph; the copies use none of its members.
package app.support;

public class HistoryStore {
}

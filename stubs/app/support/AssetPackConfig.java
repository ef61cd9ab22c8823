// Stand-in for the Play Core asset pack configuration: a part passed through the dependency graph;
// the copies use none of its members.
package app.support;

public class AssetPackConfig {
}

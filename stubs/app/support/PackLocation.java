// Stand-in for the Play Core asset pack location: the pack folder and its assets folder.
package app.support;

public final class PackLocation {
    public final String path;
    public final String assetsPath;

    public PackLocation(String path, String assetsPath) {
        this.path = path;
        this.assetsPath = assetsPath;
    }
}

// Stand-in for the event transport uploader: no backend is reachable here, so it holds nothing.
package app.support;

public class Uploader {
}

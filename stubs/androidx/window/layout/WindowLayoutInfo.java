// Stand-in for androidx.window's WindowLayoutInfo: the display features (folds, hinges) of a
// window.
package androidx.window.layout;

import java.util.List;

public final class WindowLayoutInfo {
    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public String toString() {
        // List.toString adds its own brackets here, whereas androidx.window joins the features
        // inside a single pair.
        return "WindowLayoutInfo{ DisplayFeatures[" + displayFeatures + "] }";
    }
}

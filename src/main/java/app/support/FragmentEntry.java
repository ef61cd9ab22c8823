/*
 * Plain holder for one fragment's title, class, arguments, host, key and hidden flag.
 */
package app.support;

import android.os.Bundle;

public final class FragmentEntry {
    public String title;
    public Class fragmentClass;
    public Bundle args;
    public BaseFragment host;
    public String key;
    public boolean hidden;
}

// Stand-in for the Play library event reporter: it keeps the entries it is given (nothing is
// sent anywhere).
package app.support;

import java.util.ArrayList;

public class Reporter {
    public final ArrayList<Object> entries = new ArrayList<>();

    public synchronized void report(Object entry) {
        entries.add(entry);
    }
}

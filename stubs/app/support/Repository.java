// Stand-in for the event transport event store as a critical section: the events kept (in
// memory) per context, and the queries run on them one at a time.
package app.support;

import java.util.ArrayList;
import java.util.HashMap;

public class Repository {
    public final HashMap<JobFactory, ArrayList<Object>> events = new HashMap<>();

    public synchronized Object runQuery(RepositoryQuery query) {
        return query.run();
    }
}

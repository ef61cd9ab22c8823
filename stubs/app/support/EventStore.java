// Stand-in for the event transport event store (in memory): the contexts with stored events.
package app.support;

import java.util.ArrayList;

public class EventStore extends Repository {
    public synchronized ArrayList<JobFactory> loadContexts() {
        return new ArrayList<>(events.keySet());
    }
}

// Stand-in for an event transport store query on one context: kind 1 asks whether events are
// pending, kind 0 loads them.
package app.support;

import java.util.ArrayList;

public final class RepositoryQuery {
    public final Repository repository;
    public final JobFactory context;
    public final int kind;

    public RepositoryQuery(Repository repository, JobFactory context, int kind) {
        this.repository = repository;
        this.context = context;
        this.kind = kind;
    }

    public Object run() {
        ArrayList<Object> pending = repository.events.get(context);
        if (kind == 1) {
            return pending != null && !pending.isEmpty();
        }
        return pending == null ? new ArrayList<>() : new ArrayList<>(pending);
    }
}

/*
 * Executable that runs a query against the repository held in a JobState. Kind 0 returns a Boolean
 * result, and any other kind returns an Iterable.
 */
package app.support;

public final class DeferredResultTask implements Executable {

    final public int kind;
    final public JobState state;
    final public JobFactory factory;

    public DeferredResultTask(JobState state, JobFactory factory, int kind) {
        this.kind = kind;
        this.state = state;
        this.factory = factory;
    }

    @Override
    public final Object execute() {
        switch (kind) {
            case 0 :
                final Repository repository = (Repository) state.repository;
                // Calling getClass on the repository, and on the result below, makes a null fail
                // at once with NullPointerException.
                repository.getClass();
                Boolean call = (Boolean) repository.runQuery(new RepositoryQuery(repository, factory, 1));

                call.getClass();
                return call;
            default:
                Repository repository2 = (Repository) state.repository;
                repository2.getClass();
                // Any kind other than 0 builds the query with mode 0 and casts the result to
                // Iterable.
                Object call2 = repository2.runQuery(new RepositoryQuery(repository2, factory, 0));
                return (Iterable) call2;
        }
    }
}

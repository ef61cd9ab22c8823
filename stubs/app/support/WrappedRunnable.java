// Stand-in for the Play services wrapper of a command handed to an executor service: it runs the
// command on the executor's thread.
package app.support;

public final class WrappedRunnable implements Runnable {
    public final Runnable command;

    public WrappedRunnable(Runnable command) {
        this.command = command;
    }

    @Override
    public void run() {
        command.run();
    }
}

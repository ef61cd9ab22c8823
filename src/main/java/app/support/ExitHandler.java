package app.support;

public final class ExitHandler implements CloseListener,Callback {
    @Override
    public final void onClose(boolean closing) {
        // Ends the whole process whatever the flag says.
        System.exit(0);
    }

    @Override
    public final void onComplete(PendingTask task) {
    }

}

/*
 * Reports a dead remote binder to the connection object that owns it. The type field selects the
 * class the owner is cast to. For each class, every pending call's callback is failed with a
 * RemoteException naming the owner, the list is emptied, and the owner's reset runs under its
 * lock. The three branches take the same steps and differ only in the owner class and the element
 * type of the pending list.
 */
package app.support;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
    /**
     * Selects the owner class: 0 means ServiceConnectionHolder, 1 means ServiceConnectionManager,
     * and any other value means ServiceConnector; an owner of another class makes binderDied throw
     * ClassCastException.
     */
    public final int type;
    public final Object owner;

    public BinderDeathHandler(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void binderDied() {
        switch (type) {
            case 0:
                ServiceConnectionHolder holder = (ServiceConnectionHolder) owner;
                holder.logger.logMessage("reportBinderDeath");

                DataAccess.check(holder.listenerRef.get());

                holder.logger.logMessage("%s : Binder has died.", holder.name);

                // A fresh exception is built for each pending call, so every callback gets its own
                // instance; entries without a callback get no error but are still dropped by the
                // clear below.
                for (ServiceTask entry : (ArrayList<ServiceTask>) holder.pendingCalls) {
                    RemoteException e = new RemoteException(holder.name + " : Binder has died.");

                    TaskSource callback = entry.callback;
                    if (callback != null) {
                        callback.setError(e);
                    }
                }

                // Cleared only after every callback has been failed, so no pending call is dropped
                // before its callback gets the error.
                holder.pendingCalls.clear();

                // reset runs while holding the owner's lock, which serializes it with any other
                // code that synchronizes on the same lock.
                synchronized (holder.lock) {
                    holder.reset();
                }
                break;
            case 1:
                ServiceConnectionManager queue = (ServiceConnectionManager) owner;
                queue.logger.logMessage("reportBinderDeath");

                DataAccess.check(queue.listenerRef.get());

                queue.logger.logMessage("%s : Binder has died.", queue.name);

                for (QueuedCall task : (ArrayList<QueuedCall>) queue.pendingCalls) {
                    RemoteException e = new RemoteException(queue.name + " : Binder has died.");
                    TaskSource callback = task.callback;
                    if (callback != null) {
                        callback.setError(e);
                    }
                }

                queue.pendingCalls.clear();

                synchronized (queue.lock) {
                    queue.reset();
                }
                break;
            default:
                ServiceConnector connector = (ServiceConnector) owner;
                connector.logger.logMessage("reportBinderDeath");

                DataAccess.check(connector.listenerRef.get());

                connector.logger.logMessage("%s : Binder has died.", connector.name);

                for (PendingCall entry : (ArrayList<PendingCall>) connector.pendingCalls) {
                    RemoteException e = new RemoteException(connector.name + " : Binder has died.");

                    TaskSource callback = entry.callback;
                    if (callback != null) {
                        callback.setError(e);
                    }
                }

                connector.pendingCalls.clear();

                synchronized (connector.lock) {
                    connector.reset();
                }
                break;
        }
    }
}

/*
 * ServiceTask whose runTask switches on action. Code 0 drops one reference to a service connection
 * and unbinds only when none remain; any other code unlinks the death recipient from the binder of
 * the target's holder and marks it unbound. The target must be of the type its code expects.
 */
package app.support;

public final class ServiceUnbindTask extends ServiceTask {
  public final int action;
  public final Object target;

  public ServiceUnbindTask(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void runTask() {
    switch (this.action) {
      case 0:
        synchronized (((ServiceConnectionHolder)this.target).lock) {
          // The count is decremented only while positive. Going from 2 to 1 keeps the connection
          // open; going from 1 to 0, or a count already at 0, takes the unbind path.
          if (((ServiceConnectionHolder)this.target).refCount.get() > 0 && ((ServiceConnectionHolder)this.target).refCount.decrementAndGet() > 0) {
            ((ServiceConnectionHolder)this.target).logger.logInfo("Leaving the connection open for other ongoing calls.");
          } else {
            // A null binder means nothing is bound, so only release runs.
            if (((ServiceConnectionHolder)this.target).binder != null) {
              ((ServiceConnectionHolder)this.target).logger.logInfo("Unbind from service.");
              ((ServiceConnectionHolder)this.target).context.unbindService(((ServiceConnectionHolder)this.target).connection);
              ((ServiceConnectionHolder)this.target).bound = false;
              ((ServiceConnectionHolder)this.target).binder = null;
              ((ServiceConnectionHolder)this.target).connection = null;
            }

            ((ServiceConnectionHolder)this.target).release();
          }
          break;
        }
      // Assumes the holder's binder is non-null, since it is dereferenced before being cleared.
      default:
        ((ServiceConnectionHolder)((DeathRecipientHolder)this.target).holder).logger.logInfo("unlinkToDeath");
        ((ServiceConnectionHolder)((DeathRecipientHolder)this.target).holder).binder.asBinder().unlinkToDeath(((ServiceConnectionHolder)((DeathRecipientHolder)this.target).holder).deathRecipient, 0);
        ((ServiceConnectionHolder)((DeathRecipientHolder)this.target).holder).binder = null;
        ((ServiceConnectionHolder)((DeathRecipientHolder)this.target).holder).bound = false;
    }
  }
}

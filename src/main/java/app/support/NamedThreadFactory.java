/*
 * Wraps the default thread factory and names each thread PlayBillingLibrary-N. N starts at 1 and
 * rises atomically per thread, so concurrent calls never share a number.
 */
package app.support;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
   public final ThreadFactory delegate = Executors.defaultThreadFactory();
   public final AtomicInteger threadCount = new AtomicInteger(1);

   @Override
   public final Thread newThread(Runnable runnable) {
      Thread thread = this.delegate.newThread(runnable);
      StringBuilder name = new StringBuilder();
      name.append("PlayBillingLibrary-");
      name.append(this.threadCount.getAndIncrement());
      thread.setName(name.toString());
      return thread;
   }
}

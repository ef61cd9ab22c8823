/*
 * Process-wide runtime that turns events into EventTransport objects. initialize must run first:
 * it builds a RuntimeHolder once from the application context, and getInstance then returns the
 * runtime from that holder's provider. createJob picks the encodings and packs the event's
 * endpoint and API key into the job extras.
 */
package app.support;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

public final class TransportRuntime implements TransportInitializer {
   public final TimeSource wallClock;
   public final TimeSource monotonicClock;
   public final EventStore eventStore;
   public final Uploader uploader;

   public static volatile RuntimeHolder instance = null;

   public TransportRuntime(TimeSource wallClock, TimeSource monotonicClock, EventStore eventStore, Uploader uploader, Receiver scheduler) {
      this.wallClock = wallClock;
      this.monotonicClock = monotonicClock;
      this.eventStore = eventStore;
      this.uploader = uploader;
      // Construction also queues a ContextAction of kind 2 on the scheduler's executor.
      scheduler.executor.execute(new ContextAction(scheduler, 2));
   }

   public static TransportRuntime getInstance() {
      RuntimeHolder instance = TransportRuntime.instance;
      if (instance != null) {
         return (TransportRuntime) instance.runtimeProvider.get();
      } else {
         // Before initialize has run, instance is null and getInstance fails here.
         throw new IllegalStateException("Not initialized!");
      }
   }

   public static void initialize(Context applicationContext) {
      // Double-checked locking on the class, with a volatile field, means only the first call
      // builds a holder; later calls, even racing ones, keep that holder.
      if (instance == null) {
         synchronized (TransportRuntime.class) {
            if (instance == null) {
               ContextChecker builder = new ContextChecker();
               applicationContext.getClass();
               builder.context = applicationContext;
               instance = builder.build();
            }
         }

      }
   }

   public final EventTransport createJob(Event event) {
      Set set;
      if (event instanceof EncodableEvent) {
    	  event.getClass();
          set = Collections.unmodifiableSet(Event.supportedEncodings);
      } else {
    	  set = Collections.singleton(new Encoding("proto"));
      }

      JobBuilder builder = JobFactory.builder();
      event.getClass();
      builder.setBackendName("cct");
      String endPoint = event.endPoint;
      String apiKey = event.apiKey;
      byte[] extras;
      // extras stays null only when both apiKey and endPoint are null. A missing apiKey alone
      // becomes an empty suffix, and "\\" is a single backslash separator.
      if (apiKey == null && endPoint == null) {
         extras = null;
      } else {
         String suffix;
         if (apiKey == null) {
            suffix = "";
         } else {
            suffix = apiKey;
         }

         extras = DataAccess.concat("1$", endPoint, "\\", suffix).getBytes(Charset.forName("UTF-8"));
      }

      builder.extras = extras;
      JobContext jobContext = builder.build();
      return new EventTransport(set, jobContext, this);
   }
}

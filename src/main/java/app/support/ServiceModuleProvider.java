/*
 * Assembles service objects from nine injected sources. In create(), kind 0 yields a ServiceHub,
 * kind 1 a DataStore and any other value an AppServices. Most sources are resolved with
 * Lazy.create(), while some are passed through Bindings.bind and wrapped in a ProviderWrapper.
 * get() reads all nine sources through Getter and builds an Uploader from them.
 */
package app.support;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * One instance serves two roles. create() builds the object selected by kind, while get() ignores
 * kind and always builds an Uploader. Each source must match the type cast for the path in use, or
 * a ClassCastException is thrown when that path is called.
 */
public final class ServiceModuleProvider
   implements Provider, Supplier
{
   /**
    * A source's expected type depends on the path in use. For example, sourceA is read as a
    * ContextProvider in kind 0, as a Lazy in the other kinds and as a Getter in get().
    */
   public final Object sourceA;
   public final Object sourceB;
   public final Object sourceC;
   public final Object sourceD;
   public final Object sourceE;
   public final Object sourceF;
   public final Object sourceG;
   public final Object sourceH;
   public final Object sourceI;
   /**
    * Only 0 and 1 have their own branches; every other value takes the default branch.
    */
   public final int kind;
   
   /**
    * sourceG and sourceH are declared as Provider here, but create() casts them to Lazy and get()
    * casts them to Getter. An object passed in must fit whichever path is later called.
    */
   public ServiceModuleProvider(Object sourceA, Object sourceB, Object sourceC, Object sourceD, Object sourceE, Object sourceF, Provider sourceG, Provider sourceH, Object sourceI, int kind)
   {
      this.kind = kind;
      this.sourceA = sourceA;
      this.sourceB = sourceB;
      this.sourceC = sourceC;
      this.sourceD = sourceD;
      this.sourceE = sourceE;
      this.sourceF = sourceF;
      this.sourceG = sourceG;
      this.sourceH = sourceH;
      this.sourceI = sourceI;
   }
   
   @Override
   public final Object create()
   {
      switch (this.kind) {
      case 0:
         {
            // The context is read through ContextProvider.getContext, which runs
            // ContextChecks.checkContext before returning it.
            Context context = ((ContextProvider) this.sourceA).getContext();
            Object fileStore = ((Lazy) this.sourceB).create();
            Object dataStore = ((Lazy) this.sourceC).create();
            // Sources D, G and H are not created directly in this branch. Each goes through
            // Bindings.bind and is wrapped in a ProviderWrapper, and those wrappers are what
            // ServiceHub receives.
            Factory factoryD = Bindings.bind((Lazy) this.sourceD);
            ProviderWrapper wrapperD = new ProviderWrapper(factoryD);
            Object tracker = ((Lazy) this.sourceE).create();
            Object settings = ((Lazy) this.sourceF).create();
            Factory factoryG = Bindings.bind((Lazy) this.sourceG);
            ProviderWrapper wrapperG = new ProviderWrapper(factoryG);
            Factory factoryH = Bindings.bind((Lazy) this.sourceH);
            ProviderWrapper wrapperH = new ProviderWrapper(factoryH);
            Object notifier = ((Lazy) this.sourceI).create();
            return new ServiceHub(context, (FileStore) fileStore, (DataStore) dataStore, wrapperD, (Tracker) tracker, (Settings) settings, wrapperG, wrapperH, (Notifier) notifier);
         }
      case 1:
         {
            // Only sourceB is wrapped in this branch. The other eight sources are created here and
            // cast to the DataStore constructor's parameter types.
            Object fileStore = ((Lazy) this.sourceA).create();
            Factory factoryB = Bindings.bind((Lazy) this.sourceB);
            ProviderWrapper wrapperB = new ProviderWrapper(factoryB);
            Object history = ((Lazy) this.sourceC).create();
            Object logger = ((Lazy) this.sourceD).create();
            Object monitor = ((Lazy) this.sourceE).create();
            Object clock = ((Lazy) this.sourceF).create();
            Object router = ((Lazy) this.sourceG).create();
            Object cleaner = ((Lazy) this.sourceH).create();
            Object reporter = ((Lazy) this.sourceI).create();
            return new DataStore((FileStore) fileStore, wrapperB, (HistoryStore) history, (Logger) logger, (Monitor) monitor, (Clock) clock, (Router) router, (Cleaner) cleaner, (Reporter) reporter);
         }
      default:
         {
            // Sources are taken in order A to I, as in the other branches. B and H are wrapped,
            // and the rest are created before any cast below.
            Object registry = ((Lazy) this.sourceA).create();
            Factory factoryB = Bindings.bind((Lazy) this.sourceB);
            ProviderWrapper wrapperB = new ProviderWrapper(factoryB);
            Object hub = ((Lazy) this.sourceC).create();
            Downloader downloader = (Downloader) ((Lazy) this.sourceD).create();
            Object fileStore = ((Lazy) this.sourceE).create();
            Object tracker = ((Lazy) this.sourceF).create();
            Object settings = ((Lazy) this.sourceG).create();
            Factory factoryH = Bindings.bind((Lazy) this.sourceH);
            ProviderWrapper wrapperH = new ProviderWrapper(factoryH);
            Object notifier = ((Lazy) this.sourceI).create();
            ServiceRegistry serviceRegistry = (ServiceRegistry) registry;
            ServiceHub serviceHub = (ServiceHub) hub;
            FileStore store = (FileStore) fileStore;
            Tracker usageTracker = (Tracker) tracker;
            Settings appSettings = (Settings) settings;
            Notifier appNotifier = (Notifier) notifier;
            return new AppServices(serviceRegistry, wrapperB, serviceHub, appSettings, wrapperH);
         }
      }
   }
   
   @Override
   public final Object get()
   {
      // Each source is read once, in order A to I, and cast to the matching Uploader parameter.
      // sourceG and sourceH both supply a TimeSource, which are passed as the clock and the uptime
      // clock.
      Context context = (Context) ((Getter) this.sourceA).get();
      BackendCache backendCache = (BackendCache) ((Getter) this.sourceB).get();
      Network network = (Network) ((Getter) this.sourceC).get();
      Scheduler scheduler = (Scheduler) ((Getter) this.sourceD).get();
      Executor executor = (Executor) ((Getter) this.sourceE).get();
      Listener listener = (Listener) ((Getter) this.sourceF).get();
      TimeSource clock = (TimeSource) ((Getter) this.sourceG).get();
      TimeSource uptimeClock = (TimeSource) ((Getter) this.sourceH).get();
      MetricsStore metrics = (MetricsStore) ((Getter) this.sourceI).get();
      return new Uploader(context, backendCache, network, scheduler, executor, listener, clock, uptimeClock, metrics);
   }
}

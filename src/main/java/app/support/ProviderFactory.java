package app.support;

import android.content.Context;

/**
 * Builds a new object on each get() call, chosen by id: 0 makes an AssetPackComponent, 1 a Cleaner,
 * and any other value a ContextRunner.
 */
public final class ProviderFactory implements Provider {
  public final int id;
  public final Lazy source;
  public final Lazy secondSource;
  public final Lazy thirdSource;

  public ProviderFactory(Provider source, Provider secondSource, Provider thirdSource, int id) {
    this.id = id;
    this.source = source;
    this.secondSource = secondSource;
    this.thirdSource = thirdSource;
  }

  @Override
  public final Object get() {
    switch (this.id) {
      case 0: {
        // For id 0 and the default branch, the first source must be a ContextProvider, because it
        // is cast rather than read with get().
        Context context = ((ContextProvider) this.source).getContext();
        Reporter reporter = (Reporter) this.secondSource.get();
        return new AssetPackComponent(context, reporter, (AssetPackConfig) this.thirdSource.get());
      }
      case 1: {
        SessionRepository sessionRepository = (SessionRepository) this.source.get();
        FileStore fileStore = (FileStore) this.secondSource.get();
        return new Cleaner(sessionRepository, fileStore, (WatchStore) this.thirdSource.get());
      }
      default:
        Context context = ((ContextProvider) this.source).getContext();
        ProviderWrapper primary = new ProviderWrapper(Bindings.resolve(this.secondSource));
        ProviderWrapper fallback = new ProviderWrapper(Bindings.resolve(this.thirdSource));
        // the second source is only used when the checker yields something for this context
        ContextRunner runner = (ContextRunner) (ContextChecker.isPresent(context) == null ? primary.get() : fallback.get());
        ContextChecks.checkNotNull(runner);
        return runner;
    }
  }
}

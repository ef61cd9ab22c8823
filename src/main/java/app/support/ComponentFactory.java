/*
 * Builds a new object on each get() call, chosen by id: 0 makes a HistoryComponent and any other
 * value a Router, each from the five stored sources.
 */
package app.support;

public final class ComponentFactory implements Provider {
  public final int id;
  public final Lazy source;
  public final Lazy secondSource;
  public final Lazy thirdSource;
  public final Lazy fourthSource;
  public final Lazy fifthSource;

  public ComponentFactory(
      Provider source,
      DataSink secondSource,
      Provider thirdSource,
      Provider fourthSource,
      Provider fifthSource,
      int id) {
    this.id = id;
    this.source = source;
    this.secondSource = secondSource;
    this.thirdSource = thirdSource;
    this.fourthSource = fourthSource;
    this.fifthSource = fifthSource;
  }

  @Override
  public final Object get() {
    // The same constructor slot plays different roles per id: the third source is wrapped for a
    // HistoryComponent but fetched directly as a SessionRepository for a Router, so a mismatched
    // source fails its cast with ClassCastException.
    switch (this.id) {
      case 0:
        FileStore fileStore =
            (FileStore)
                this.source.get();
        // Wrapped sources are handed over as a ProviderWrapper around Bindings.resolve rather than
        // fetched with get(), unlike the sources that are cast.
        ProviderWrapper firstWrapper =
            new ProviderWrapper(
                Bindings.resolve(this.secondSource));
        ProviderWrapper secondWrapper =
            new ProviderWrapper(
                Bindings.resolve(this.thirdSource));
        Reporter reporter =
            (Reporter)
                this.fourthSource.get();
        AssetPackConfig config = (AssetPackConfig) this.fifthSource.get();
        return new HistoryComponent(fileStore, firstWrapper, secondWrapper, reporter, config);
      default:
        FileStore store =
            (FileStore)
                this.source.get();
        ProviderWrapper storeWrapper =
            new ProviderWrapper(
                Bindings.resolve(this.secondSource));
        SessionRepository sessionRepository = (SessionRepository) this.thirdSource.get();
        ProviderWrapper sessionWrapper =
            new ProviderWrapper(
                Bindings.resolve(this.fourthSource));
        Reporter routerReporter = (Reporter) this.fifthSource.get();
        return new Router(store, storeWrapper, sessionRepository, sessionWrapper, routerReporter);
    }
  }
}

/*
 * Builds a new service object on each provide() call; the index picks which kind. Index 0 takes
 * the context from the context provider's module and throws NullPointerException if it is null. It
 * then builds a ContextFileService from that context, the provided file and config, and a lazy
 * wrapper over the wm provider. Any other index builds a ProviderService from the values of all
 * four providers.
 */
package app.support;

import android.content.Context;

import java.io.File;

public final class ServiceProvider
  implements InstanceProvider
{
  public final InstanceProvider contextProvider;
  public final InstanceProvider fileProvider;
  public final InstanceProvider configProvider;
  public final InstanceProvider wmProvider;
  public final int index;

  public ServiceProvider(
      InstanceProvider contextProvider,
      InstanceProvider fileProvider,
      InstanceProvider configProvider,
      InstanceProvider wmProvider,
      int index) {
    this.index = index;
    this.contextProvider = contextProvider;
    this.fileProvider = fileProvider;
    this.configProvider = configProvider;
    this.wmProvider = wmProvider;
  }

  @Override
  public final Object provide() {
    switch (this.index) {
      case 0:
        Context context = ((ContextModuleProvider)contextProvider).module.context;
        if (context == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        // The wm provider is wrapped, not called, so that dependency is resolved only when the
        // service first uses it.
        return new ContextFileService(context, (File)this.fileProvider.provide(), (ServiceConfig)this.configProvider.provide(), ScopedProvider.asLazy(this.wmProvider));
      default:
        return new ProviderService((SourceComponent)this.contextProvider.provide(), (FileComponent)this.fileProvider.provide(),
          (ServiceConfig)this.configProvider.provide(), (WorkComponent)this.wmProvider.provide());
    }
  }

}

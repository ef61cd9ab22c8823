// Stand-in for kotlinx's MainDispatcherFactory as the copied code calls it: the factory of the
// main dispatcher, found as a service; the one of the highest load priority is used.
package app.support;

import java.util.List;

public interface MainDispatcherFactory {
    int getLoadPriority();

    MainDispatcher createDispatcher(List allFactories);

    String hintOnError();
}

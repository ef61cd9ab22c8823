/*
 * Picks the Main coroutine dispatcher once, during class initialisation. It loads the dispatcher
 * factories through a service iterator, keeps the one with the largest load priority, and asks it
 * to create the dispatcher from the full factory list. Loading the class fails with
 * IllegalStateException when there is no factory, when creation returns null, or when creation
 * throws.
 */
package app.support;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the main dispatcher created by the factory with the highest priority.
 */
public abstract class MainDispatchers
{

    public static final MainDispatcher mainDispatcher;

    static {
        int cpuCount = RuntimeInfo.cpuCount;
        MainDispatcher dispatcher = null;
        String fastServiceLoader = null;
        try {
            // A security manager may refuse to read the property; that case is ignored and the
            // value stays null.
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException securityException) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator factoryIterator = DataAccess.serviceIterator();
        ContextChecks.checkNotNullParameter(factoryIterator, "<this>");
        IteratorWrapper wrapper = new IteratorWrapper(factoryIterator, 1);
        ItemIterable iterable = wrapper;
        // The factories are collected into a list because the list is both scanned here and passed
        // to createDispatcher.
        List mainDispatcherFactories = CollectionsUtil.toList(!(iterable instanceof ItemIterableWrapper) ? new ItemIterableWrapper(wrapper) : iterable);
        Iterator iterator = mainDispatcherFactories.iterator();
        Object best;
        if (!iterator.hasNext()) {
            best = null;
        }
        else {
            best = iterator.next();
            if (iterator.hasNext()) {
                int priority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    final Object next = iterator.next();
                    final int candidatePriority = ((MainDispatcherFactory) next).getLoadPriority();
                    // The strict comparison keeps the earliest factory on ties, e.g. priorities 2,
                    // 5, 5 select the second factory.
                    if (priority < candidatePriority) {
                        best = next;
                        priority = candidatePriority;
                    }
                } while (iterator.hasNext());
            }
        }
        final MainDispatcherFactory mainDispatcherFactory = (MainDispatcherFactory) best;
        if (mainDispatcherFactory != null) {
            try {
                dispatcher = mainDispatcherFactory.createDispatcher(mainDispatcherFactories);
            }
            catch (Throwable t) {
                // A failing factory gets a chance to report a hint, and loading this class then
                // fails with the factory's error as the cause.
                String hint = mainDispatcherFactory.hintOnError();
                throw new IllegalStateException("Module with the Main dispatcher had failed to initialize" + (hint != null ? ". " + hint : ""), t);
            }
        }
        // Reached both when no factory was found and when the chosen factory returned null.
        if (dispatcher == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}

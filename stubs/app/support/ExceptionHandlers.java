package app.support;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kotlinx.coroutines list of platform exception handlers (none registered here).
 */
public final class ExceptionHandlers {
    public static final List<Object> handlers = new ArrayList<>();
}

/*
 * Static helpers that keep process setup, shell starts and argument checks in one place. The check
 * family throws at once with a message that names the missing value. selectedUri is shared by the
 * whole process and holds the last picked document until it is set again.
 */
package app.support;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import lib3c.lib3c_root;

/**
 * Checks on contexts and values, and starting of shell processes. The null checks serve the
 * copied library code: each throws a NullPointerException naming what was null.
 */
public final class ContextChecks {
    // last document picked by the user (a content URI)
    public static String selectedUri = null;

    /**
     * Makes sure the process knows its application context and preference store.
     */
    public static void check(Application app) {
        // Library root init runs first, then the preference store is set up, both from the same
        // application.
        lib3c_root.init(app);
        AppState.initPrefs(app);
    }

    /**
     * Starts a shell command in a process of its own.
     */
    public static PendingRequest exec(String command) throws IOException {
        // Running through "sh -c" hands the whole string to the shell, so pipes, redirects and
        // quoting in the command work; the started Process is wrapped in a PendingRequest.
        return new PendingRequest(Runtime.getRuntime().exec(new String[]{"sh", "-c", command}));
    }

    public static void setSelectedUri(String uri) {
        selectedUri = uri;
    }

    /**
     * @return true when the context belongs to an app of this family (this build)
     */
    public static boolean isBinary(Context context) {
        // A null context answers false. Otherwise only the package name's prefix is compared, so
        // any package that starts with the prefix counts.
        return context != null && context.getPackageName().startsWith(PackagePrefixes.prefix);
    }

    public static void checkContext(Context context) {
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe equality: two nulls are equal, and null never equals a value; otherwise the
        // first value's equals decides.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return a failed result holding the exception
     */
    public static Object createFailure(Throwable exception) {
        // The false flag and the exception are kept together in a FailureResult, typed as Object.
        return new FailureResult(false, exception);
    }
}

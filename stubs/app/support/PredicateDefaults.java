// Stand-in for the default combinators of java.util.function.Predicate (and, negate, or) for an
// androidx Predicate, which lacks them in core 1.5.0.
package app.support;

import androidx.core.util.Predicate;

public final class PredicateDefaults {
    public static Predicate and(final Predicate first, final Predicate other) {
        ContextChecks.checkNotNull(other);
        return value -> first.test(value) && other.test(value);
    }

    public static Predicate negate(final Predicate predicate) {
        return value -> !predicate.test(value);
    }

    public static Predicate or(final Predicate first, final Predicate other) {
        ContextChecks.checkNotNull(other);
        return value -> first.test(value) || other.test(value);
    }
}

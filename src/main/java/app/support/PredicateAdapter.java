/*
 * Adapts a java.util.function.Predicate over ClipData.Item to the androidx Predicate interface;
 * test casts each argument to ClipData.Item, so any other type throws ClassCastException, and and,
 * or and negate delegate to PredicateDefaults.
 */
package app.support;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class PredicateAdapter implements Predicate {

    public final java.util.function.Predicate predicate;

    public PredicateAdapter(java.util.function.Predicate predicate) {
        this.predicate = predicate;
    }

    @SuppressWarnings("unused")
    public Predicate and(Predicate other) {
        return PredicateDefaults.and(this, other);
    }

    @SuppressWarnings("unused")
    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    @SuppressWarnings("unused")
    public Predicate or(Predicate other) {
        return PredicateDefaults.or(this, other);
    }

    @Override
    public boolean test(Object c) {
        return predicate.test((ClipData.Item) c);
    }
}

/*
 * Decides a value once. The first proposal to replace the UNDECIDED marker by compare-and-set
 * wins, and every later decide returns that winner. A call computes its own proposal only while
 * undecided, and onDecided runs with the final result on every call.
 */
package app.support;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Consensus extends Decider {
    private volatile Object _consensus = AndroidVersion.UNDECIDED;
    public static final AtomicReferenceFieldUpdater consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(Consensus.class, Object.class, "_consensus");

    @Override
    public final Object decide(final Object obj) {
        AtomicReferenceFieldUpdater deciderUpdater = consensusUpdater;
        Object result = deciderUpdater.get(this);
        BatteryDbHelper undecided = AndroidVersion.UNDECIDED;
        if (result == undecided) {
            BatteryDbHelper proposal = this.propose(obj);
            // Re-read after propose, because another thread may have decided meanwhile; in that
            // case this call's proposal is thrown away. The loop retries only while the field is
            // still undecided.
            result = deciderUpdater.get(this);
            if (result == undecided) {
                do {
                    if (deciderUpdater.compareAndSet(this, undecided, proposal)) {
                        result = proposal;
                        this.onDecided(obj, result);
                        return result;
                    }
                } while (deciderUpdater.get(this) == undecided);
                result = deciderUpdater.get(this);
            }
        }
        this.onDecided(obj, result);
        return result;
    }

    public abstract void onDecided(final Object o, final Object proposal);

    public abstract BatteryDbHelper propose(final Object obj);
}

/*
 * Singleton function reference to Semaphores.createSegment, exposed as a two-argument Function2
 * that builds a new semaphore segment.
 */
package app.support;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CreateSegmentFunction extends FunctionReferenceImpl implements Function2
{
    public static final CreateSegmentFunction INSTANCE = new CreateSegmentFunction(2, Semaphores.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public CreateSegmentFunction(final int n, final Class clazz, final String s, final String value, final int n2) {
        super(n, clazz, s, value, n2);
    }


    @Override
    public final Object invoke(final Object o, final Object o2) {
        long id = ((Number) o).longValue();
        SemaphoreSegment prev = (SemaphoreSegment) o2;
        int segmentSize = Semaphores.segmentSize;
        // For example, a Long 3 and a previous segment give segment 3 linked after it, always with
        // 0 as the third argument.
        return new SemaphoreSegment(id, prev, 0);
    }
}

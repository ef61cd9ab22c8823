/*
 * Hands out the calling thread's ThreadLocalRandom as a Random, after checking the result is not
 * null.
 */
package app.support;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource extends RandomProvider {
    @Override
    public final Random newRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        ContextChecks.checkNotNullExpressionValue(random, "current(...)");
        return random;
    }
}

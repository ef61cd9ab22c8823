// Stand-in for kotlin's platform implementations as the copied code names them: the source of
// the default java.util.Random.
package app.support;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random newRandom();
}

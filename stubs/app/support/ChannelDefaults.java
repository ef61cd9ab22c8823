package app.support;

/**
 * Stand-in for the kotlinx.coroutines default channel buffer size.
 */
public final class ChannelDefaults {
    public static final int defaultCapacity = 64;
}

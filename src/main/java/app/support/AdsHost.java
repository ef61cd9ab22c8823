/*
 * Lets ad-showing screens be told to rebuild their ads.
 */
package app.support;

/**
 * An activity showing ads: reset() rebuilds its ads after the ad state changed.
 */
public interface AdsHost {
    void reset();
}

// Stand-in for a firebase-encoders encoder, as a StateHolder gives it.
package app.support;

public interface Encoder {
}

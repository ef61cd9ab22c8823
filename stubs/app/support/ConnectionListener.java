// Stand-in for the listener type AbstractConnection implements (origin unknown); it declares no
// member the copies use.
package app.support;

public interface ConnectionListener {
}

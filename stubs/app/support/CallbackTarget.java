// Stand-in for the object a constraintlayout state callback is run on (a kotlin lambda receiver).
package app.support;

public interface CallbackTarget {
}

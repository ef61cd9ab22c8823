// Stand-in for the firebase-encoders error of an encoding used the wrong way.
package app.support;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}

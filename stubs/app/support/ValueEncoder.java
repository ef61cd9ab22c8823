// Stand-in for the firebase-encoders value encoder: encodes one value of a field.
package app.support;

import java.io.IOException;

public interface ValueEncoder {
    ValueEncoder add(String value) throws IOException;

    ValueEncoder addBoolean(boolean value) throws IOException;
}

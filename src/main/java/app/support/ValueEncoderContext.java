package app.support;

import java.io.IOException;

/**
 * Implementation of a ValueEncoder, enabling to handle the encoding of values.
 */
public final class ValueEncoderContext implements ValueEncoder {

    public final ObjectEncoder encoder;
    /**
     * Must be set before add or addBoolean; the constructor leaves it null.
     */
    public EncodeTarget output;
    /**
     * A context encodes exactly one value; any second add call throws EncodingException.
     */
    public boolean valueEncoded = false;
    public boolean inline = false;

    /**
     * Creates a new instance with the provided encoder.
     *
     * @param encoder The ObjectEncoder responsible for encoding.
     */
    public ValueEncoderContext(ObjectEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Adds a string value to the encoder and returns this instance.
     *
     * @param value The string value to encode.
     * @return This ValueEncoder instance.
     * @throws IOException If an error occurs during encoding.
     */
    @Override
    public final ValueEncoder add(String value) throws IOException {
        if (valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        // Marked before encoding, so an encoder failure still blocks a retry on this context.
        valueEncoded = true;
        encoder.encodeString(output, value, inline);
        return this;
    }

    /**
     * Adds a boolean value to the encoder and returns this instance.
     *
     * @param value The boolean value to encode.
     * @return This ValueEncoder instance.
     * @throws IOException If an error occurs during encoding.
     */
    @Override
    public final ValueEncoder addBoolean(boolean value) throws IOException {
        if (valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        valueEncoded = true;
        // Booleans go through the int path as 1 or 0.
        encoder.encodeInt(output, value ? 1 : 0, inline);
        return this;
    }
}

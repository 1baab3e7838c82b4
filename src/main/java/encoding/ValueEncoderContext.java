/*
 * Adapts ValueWriter calls to the owning EncodingContext, forwarding each string or boolean along
 * with the current field and inline flag. Only one value may be written between resets.
 */
package encoding;

import java.io.IOException;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueWriter;

class ValueEncoderContext implements ValueWriter {

    private final EncodingContext owner;
    private boolean encoded = false;
    private boolean inlineMode = false;
    private FieldDescriptor fieldContext;

    ValueEncoderContext(EncodingContext owner) {
        this.owner = owner;
    }

    /**
     * Allows one write per reset: the first add sets the flag, and any further add before reset
     * throws EncodingException.
     */
    private void ensureNotEncoded() {
        if (encoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
    }

    /**
     * Re-enables writing and sets the field and inline flag that the next add passes to the owner.
     */
    void reset(FieldDescriptor field, boolean inline) {
        encoded = false;
        fieldContext = field;
        inlineMode = inline;
    }

    @Override
    public ValueWriter add(String value) throws IOException {
        ensureNotEncoded();

        owner.encodeString(fieldContext, value, inlineMode);
        return this;
    }

    @Override
    public ValueWriter add(boolean value) throws IOException {
        ensureNotEncoded();

        owner.encodeBoolean(fieldContext, value, inlineMode);
        return this;
    }

}

/*
 * The builder's default fallback encoder: any object reaching it throws an EncodingException
 * naming its class.
 */
package encoding;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class UnknownTypeEncoder implements ObjectEncoder<Object> {

    @Override
    public final void encode(Object o, ObjectEncoderContext ctx) {
        Encoder.EncoderBuilder.encodeUnknown(o, ctx);
    }
}

/*
 * Encodes a Map.Entry by handing it and the caller's context straight to
 * EncodingContext.encodeEntry, so entries share that method's logic.
 */
package encoding;

import java.io.IOException;
import java.util.Map;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

/**
 * An {@link ObjectEncoder} implementation for encoding
 * {@link Map.Entry}.
 *
 */
public final class MapEntryEncoder implements ObjectEncoder<Map.Entry<?,?>> {

    @Override
    public final void encode(Map.Entry<?, ?> mapEntry, ObjectEncoderContext ctx) throws IOException {
        EncodingContext.encodeEntry(mapEntry, ctx);
    }
}

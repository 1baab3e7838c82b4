package encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import config.Configurator;
import config.EncoderConfig;

/**
 * A data encoder that uses a given set of {@link ObjectEncoder}s to convert
 * arbitrary objects into {@code byte[]} with a given {@link OutputStream}.
 *
 */
public class Encoder {
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;

    /**
     * The maps are used as given; build() passes copies, so built encoders do not see later
     * builder changes.
     */
    Encoder(Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders,
            ObjectEncoder<Object> fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static EncoderBuilder builder() {
        return new EncoderBuilder();
    }

    public void encode(Object obj, OutputStream out) throws IOException {
        // A new EncodingContext is made for every call, so no encoding state carries over between
        // calls.
        new EncodingContext(out, objectEncoders, valueEncoders, fallbackEncoder).encodeObject(obj);
    }

    /**
     * Only IOException is swallowed; the unchecked EncodingException from a missing encoder still
     * propagates to the caller.
     */
    public byte[] encodeToBytes(Object obj) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            encode(obj, stream);
        } catch (IOException e) {
            // Errors are ignored; whatever was written so far is returned.
        }
        return stream.toByteArray();
    }

    /**
     * A builder for {@link Encoder}. Allows for configuration of all the
     * {@link ObjectEncoder}s and {@link ValueEncoder}s used by a single
     * {@link Encoder}.
     *
     */
    public static final class EncoderBuilder implements EncoderConfig<EncoderBuilder> {

        /**
         * A single shared instance; every builder starts with it as the fallback, so unregistered
         * types fail unless another fallback is set.
         */
        private static final ObjectEncoder<Object> DEFAULT_ENCODER = new UnknownTypeEncoder();

        private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
        private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
        private ObjectEncoder<Object> fallbackEncoder;

        public EncoderBuilder() {
            objectEncoders = new HashMap<Class<?>, ObjectEncoder<?>>();
            valueEncoders = new HashMap<Class<?>, ValueEncoder<?>>();
            fallbackEncoder = DEFAULT_ENCODER;
        }

        public static void encodeUnknown(Object o, ObjectEncoderContext ctx) {
            throwNoEncoder(o, ctx);
        }

        /**
         * A null o raises NullPointerException from getClass() before the message is built.
         * Anonymous and local classes have no canonical name, so the message then ends in "null".
         */
        private static void throwNoEncoder(Object o, ObjectEncoderContext ctx) {
            throw new EncodingException(
                    "Couldn't find encoder for type " + o.getClass().getCanonicalName());
        }

        /**
         * Clones the current configuration of this Builder into a new
         * {@link Encoder} instance.
         *
         * @return A new {@link Encoder} built using the configuration of this
         *     {@link EncoderBuilder}.
         */
        public Encoder build() {
            // The fallback encoder is passed by reference and is not copied like the maps.
            return new Encoder(
                    new HashMap<Class<?>, ObjectEncoder<?>>(objectEncoders),
                    new HashMap<Class<?>, ValueEncoder<?>>(valueEncoders),
                    fallbackEncoder);
        }

        /**
         * Configures the given configurator with the current {@link EncoderBuilder}.
         *
         * @param configurator The configurator that will edit the current {@link EncoderBuilder}.
         * @return This {@link EncoderBuilder}.
         */
        public EncoderBuilder configure(Configurator configurator) {
            // The configurator edits this builder in place, which allows chaining before build().
            configurator.configure(this);
            return this;
        }

        /**
         * @param clazz A class for which the given encoder will be used.
         * @param objectEncoder The encoder that will be used for instances of the given class.
         * @param <U> The type handled by the given encoder.
         * @return This Builder, configured with the given encoder.
         */
        @Override
        public <U> EncoderBuilder registerEncoder(Class<U> clazz, ObjectEncoder<? super U> objectEncoder) {
            // Registering the same class again replaces the earlier encoder.
            objectEncoders.put(clazz, objectEncoder);
            // Remove a stored ValueEncoder for this class if present, so that the passed
            // ObjectEncoder is used.
            valueEncoders.remove(clazz);
            return this;
        }
    }
}

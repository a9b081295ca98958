package pcam.pairing;

/**
 * Holds one shared JSON parser: Json.Default, except that unknown keys are ignored and lenient
 * parsing is off.
 */
public abstract class ProtocolJson {
    public static final kotlinx.serialization.json.Json json;

    /**
     * Decodes the payload as UTF-8 and requires the top-level element to be a
     * JSON object. Any failure, including valid JSON that is not an object, surfaces as
     * ProtocolException2.
     */
    public static kotlinx.serialization.json.JsonObject parseObject(byte[] payload) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(payload, "payload");
            try {
                kotlinx.serialization.json.JsonElement element = json.parseToJsonElement(new String(payload, kotlin.text.Charsets.UTF_8));
                kotlinx.serialization.json.JsonObject object = element instanceof kotlinx.serialization.json.JsonObject ? (kotlinx.serialization.json.JsonObject) element : null;
                if (object == null) {
                    // If this call returns, throw null raises a NullPointerException, which the
                    // catch below still wraps as ProtocolException2.
                    kotlinx.serialization.json.JsonElementKt.getJsonObject(element);
                    throw null;
                }
                return object;
            } catch (Exception e) {
                throw new ProtocolException2("invalid JSON payload", e);
            }
        } catch (Throwable undeclared) {
            // ProtocolException2 is a checked IOException that this method does not declare. It
            // escapes here unchanged, so callers can still catch it.
            throw usefulTypeCast(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException usefulTypeCast(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Json.Default with ignoreUnknownKeys on and isLenient off.
        json = kotlinx.serialization.json.JsonKt.Json(kotlinx.serialization.json.Json.Default, builder -> {
            builder.setIgnoreUnknownKeys(true);
            builder.setLenient(false);
            return kotlin.Unit.INSTANCE;
        });
    }
}

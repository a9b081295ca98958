package pcam.pairing;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;

/**
 * Holds one shared JSON parser: Json.Default, except that unknown keys are ignored and lenient
 * parsing is off.
 */
public abstract class ProtocolJson {
    public static final Json json;

    /**
     * Decodes the payload as UTF-8 and requires the top-level element to be a
     * JSON object. Any failure, including valid JSON that is not an object, surfaces as
     * RecordException.
     */
    public static JsonObject parseObject(byte[] payload) {
        try {
            Intrinsics.checkNotNullParameter(payload, "payload");
            try {
                JsonElement element = json.parseToJsonElement(new String(payload, Charsets.UTF_8));
                JsonObject object = element instanceof JsonObject ? (JsonObject) element : null;
                if (object == null) {
                    // If this call returns, throw null raises a NullPointerException, which the
                    // catch below still wraps as RecordException.
                    JsonElementKt.getJsonObject(element);
                    throw null;
                }
                return object;
            } catch (Exception e) {
                throw new RecordException("invalid JSON payload", e);
            }
        } catch (Throwable undeclared) {
            // RecordException is a checked IOException that this method does not declare. It
            // escapes here unchanged, so callers can still catch it.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Json.Default with ignoreUnknownKeys on and isLenient off.
        json = JsonKt.Json(Json.Default, builder -> {
            builder.setIgnoreUnknownKeys(true);
            builder.setLenient(false);
            return Unit.INSTANCE;
        });
    }
}

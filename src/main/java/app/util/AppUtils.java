/*
 * Static helpers for a camera-streaming app, plus low-level routines for text, Compose layout
 * constraints and packed durations. The largest path is buildCameraInfo. It reads one camera's
 * characteristics and asks the encoder list from buildCodecInfo which sizes and rates each codec
 * accepts. It uses calculateFocalLength35mm and formatZoomFactor for lens kind and zoom presets,
 * and returns one CameraCaps. handshakeMessage and connectionMessage turn pairing and socket
 * failures into localized user text. Other groups pack constraints (createConstraints validates,
 * packConstraints lays out bits sized by constraintsBitsFor), tag durations with a low bit, and
 * score text in lookAheadTest using findMinCeilCounts.
 */
package app.util;

import androidx.compose.ui.text.TextLayoutInput;
import androidx.compose.ui.text.TextLayoutResult;

import kotlin.text.StringsKt;

import androidx.compose.ui.text.style.ResolvedTextDirection;

import androidx.compose.ui.Modifier;

import app.camera.CameraCaps;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.Pair;
import app.camera.CameraMode;
import app.camera.ControlCaps;
import app.camera.EncoderCaps;
import app.camera.LensPreset;
import app.camera.OrderComparator;
import app.camera.WhiteBalance;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.Shape;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.time.DurationUnit;

import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.json.JsonDecoder;

/**
 * Besides the static helpers, instances carry only kind, which hashCode and toString switch on.
 */
public abstract class AppUtils {
    /** The user-facing text for a failed handshake, by its error code. */
    public static String handshakeMessage(pcam.pairing.ProtocolException error) {
        // A null code is treated as empty, so it falls to the default branch and shows an empty
        // code inside the parentheses.
        String code = error.code == null ? "" : error.code;
        // Codes in one case group share a message, e.g. not_paired and local_not_paired both ask
        // the user to pair again.
        switch (code) {
            case "timeout": return app.localization.Localizer.translate("El PC no respondió a tiempo.");
            case "closed": return app.localization.Localizer.translate("El PC cerró la conexión.");
            case "pc_mismatch": return app.localization.Localizer.translate("En esa dirección responde otro PC.");
            case "not_paired":
            case "local_not_paired": return app.localization.Localizer.translate("Este teléfono ya no está emparejado con el PC. Vuelve a emparejar.");
            case "auth_failed": return app.localization.Localizer.translate("El PC rechazó la autenticación. Olvida el PC en Ajustes y vuelve a emparejar.");
            case "pc_auth_failed": return app.localization.Localizer.translate("No se pudo verificar la identidad del PC (código QR caducado o conexión no confiable). Genera un QR nuevo.");
            case "commit_mismatch": return app.localization.Localizer.translate("Error de seguridad durante el emparejamiento. Inténtalo de nuevo.");
            case "rejected":
            case "pairing_rejected": return app.localization.Localizer.translate("El emparejamiento fue rechazado en el PC.");
            case "version":
            case "unsupported_version": return app.localization.Localizer.translate("Versión incompatible: actualiza PhoneCam Pro en el teléfono y en el PC.");
            // Unknown codes are kept in the text through the {0} placeholder, e.g. code "busy"
            // gives the generic communication error ending in "(busy)".
            default: return app.localization.Localizer.format("Error de comunicación con el PC ({0}).", code);
        }
    }

    /** The user-facing text for a connection that failed or was lost; local = over the USB link. */
    public static String connectionMessage(Throwable error, boolean local) {
        // Checks run in order and the first match wins: integrity failures first, then protocol
        // codes routed through handshakeMessage, then the USB case.
        if (error instanceof pcam.pairing.RecordAuthException) return app.localization.Localizer.translate("La conexión fue alterada (verificación de integridad fallida).");
        if (error instanceof pcam.pairing.ProtocolException) return handshakeMessage((pcam.pairing.ProtocolException) error);
        // When local is true every remaining error gets the USB-link message, so the socket-type
        // checks below only apply to network connections.
        if (local) return app.localization.Localizer.translate("No hay conexión USB con el PC: conecta el cable, activa la depuración USB y abre PhoneCam Pro en el PC.");
        if (error instanceof java.net.ConnectException) return app.localization.Localizer.translate("El PC rechazó la conexión: abre PhoneCam Pro en el PC.");
        // Timeouts, unreachable routes and unresolved hosts all map to the same-network hint.
        if (error instanceof java.net.SocketTimeoutException || error instanceof java.net.NoRouteToHostException || error instanceof java.net.UnknownHostException) {
            return app.localization.Localizer.translate("No se encontró el PC: verifica que ambos estén en la misma red Wi-Fi.");
        }
        // A null error also ends here when local is false, since every instanceof test fails on
        // null.
        return app.localization.Localizer.translate("No se pudo conectar con el PC.");
    }

    /**
     * Selects behaviour in hashCode and toString; only the value 23 is handled specially there.
     */
    public final int kind;

    public AppUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Encodes a millisecond count as a packed duration. Values whose nanosecond form fits are
     * stored as nanoseconds shifted left with low bit 0. Larger ones are stored as clamped
     * milliseconds with low bit 1 via durationOfMillis.
     */
    public static final long durationFromMillis(long millis) {
        long encoded;
        // The bounds are the millisecond limits of the nanosecond range; e.g. 1500 ms becomes
        // 1,500,000,000 ns, shifted to 3,000,000,000.
        if (-4611686018426L <= millis && millis < 4611686018427L) {
            encoded = millis * 1000000 << 1;
        } else {
            // Out-of-range input is clamped first, so shifting the millisecond value left cannot
            // overflow.
            encoded = durationOfMillis(RangesKt.coerceIn(millis, -4611686018427387903L, 4611686018427387903L));
        }
        return encoded;
    }

    /**
     * Identical chars match whatever ignoreCase says; otherwise only case-insensitive mode can
     * still produce true.
     */
    public static final boolean equalsIgnoreCaseChar(char first, char second, boolean ignoreCase) {
        boolean equal = true;
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            // Comparing upper case, and then the lower case of those upper forms, also matches
            // letters whose case mapping is not one-to-one; 'a' and 'A' already match on the first
            // test.
            char upperA = Character.toUpperCase(first);
            char upperB = Character.toUpperCase(second);
            if (upperA != upperB && Character.toLowerCase(upperA) != Character.toLowerCase(upperB)) {
                equal = false;
            }
            return equal;
        }
    }

    public static final boolean intsEqual(int first, int second) {
        return first == second;
    }

    /**
     * Joins every element with separator and no prefix or suffix; an empty list gives an empty
     * string.
     */
    public static String joinToStringWith(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append((CharSequence) "");
        int count = 0;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Object obj = list.get(i);
            // The separator goes before every element except the first, e.g. [1, "a", null] with
            // ", " gives "1, a, null".
            if (++count > 1) {
                builder.append((CharSequence) separator);
            }
            boolean charSeq = false;
            // CharSequences and null are appended directly; StringBuilder writes a null
            // CharSequence as the text null.
            if (obj == null || obj instanceof CharSequence) {
                charSeq = true;
            }
            if (charSeq) {
                builder.append((CharSequence) obj);
            } else if (obj instanceof Character) {
                builder.append(((Character) obj).charValue());
            } else {
                String str = String.valueOf(obj);
                builder.append((CharSequence) str);
            }
        }
        builder.append((CharSequence) "");
        return builder.toString();
    }

    /**
     * Ceils each of the first six values into tmpInt and marks in counts every index that holds
     * the smallest ceiling, then returns that minimum. All three arrays need at least six slots.
     */
    public static int findMinCeilCounts(float[] values, int[] tmpInt, byte[] counts) {
        Arrays.fill(counts, (byte) 0);
        int numCounts;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < 6; ++i) {
            numCounts = (int) Math.ceil(values[i]);
            tmpInt[i] = numCounts;
            if (min > numCounts) {
                // A new lower minimum invalidates earlier marks, so counts is cleared before
                // marking. Example: ceilings {3,2,2,4,5,6} leave counts {0,1,1,0,0,0} and return
                // 2.
                Arrays.fill(counts, (byte) 0);
                min = numCounts;
            }
            if (min == numCounts) {
                counts[i]++;
            }
        }
        return min;
    }

    /**
     * Converts the first listed focal length to its 35 mm equivalent. Returns 0.0 when focal
     * lengths, the sensor size or a positive diagonal are missing.
     */
    public static double calculateFocalLength35mm(CameraCharacteristics chars) {
        float[] focalLengths = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (focalLengths == null || focalLengths.length == 0) return 0.0;
        float physicalFocal = focalLengths[0];
        SizeF physicalSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (physicalSize == null) return 0.0;
        Size pixelArray = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        Rect activeArray = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        double width = physicalSize.getWidth();
        double height = physicalSize.getHeight();
        // The physical size spans the whole pixel array, so it is scaled by the share the active
        // array uses; e.g. an active width of 4000 out of 4032 pixels shrinks 6.4 mm to about 6.35
        // mm.
        if (pixelArray != null && activeArray != null && pixelArray.getWidth() > 0 && pixelArray.getHeight() > 0) {
            width *= (double) activeArray.width() / (double) pixelArray.getWidth();
            height *= (double) activeArray.height() / (double) pixelArray.getHeight();
        }
        // Example: a 4.25 mm focal length on a 6.4 x 4.8 mm area gives a diagonal of 8.0 and 4.25
        // * 43.2666 / 8 ≈ 23.0 mm.
        double diag = Math.sqrt((width * width) + (height * height));
        // 43.2666 mm is the diagonal of a 35 mm frame
        return diag > 0.0 ? (physicalFocal * 43.2666) / diag : 0.0;
    }

    /**
     * Whole factors drop their decimals, e.g. 3.0 gives "3x". Others are rounded to one decimal,
     * e.g. 2.37 → 24 / 10 → "2.4x".
     */
    public static String formatZoomFactor(double factor) {
        if (factor == Math.rint(factor)) {
            return ((int) factor) + "x";
        }
        double roundedValue = MathKt.roundToInt(factor * 10) / 10.0;
        return roundedValue + "x";
    }

    /**
     * Both overloads tag the value with 0x100000000, the sp unit tag of a packed TextUnit.
     */
    public static final long packDoubleToLong(double value) {
        // The double is narrowed to float before packing, so any precision beyond float is lost.
        return AppUtils.packFloatBits((float) value, 4294967296L);
    }

    public static final long packIntToLong(int value) {
        // The int is converted to float, so values above 2^24 may not be stored exactly.
        return AppUtils.packFloatBits(value, 4294967296L);
    }

    /**
     * Chooses between the bidi run direction at offset and the paragraph direction.
     */
    public static final ResolvedTextDirection getTextDirectionForOffset(TextLayoutResult layoutResult, int offset) {
        TextLayoutInput layoutInput = layoutResult.getLayoutInput();
        if (layoutInput.getText().getText().length() != 0) {
            int line = layoutResult.getLineForOffset(offset);
            // The getParagraphDirection fallback is used for empty text or when offset sits alone on its line.
            if (offset != 0 && line == layoutResult.getLineForOffset(offset - 1)
                    || offset != layoutInput.getText().getText().length() && line == layoutResult.getLineForOffset(offset + 1)) {
                // offset - 1 is only checked when offset is above 0, and offset + 1 only when
                // offset is below the text length, so neither neighbour leaves the text.
                return layoutResult.getBidiRunDirection(offset);
            }
        }
        return layoutResult.getParagraphDirection(offset);
    }

    /**
     * Always throws. The message shows the char and its code as four hex digits, e.g. 'é' gives
     * (0x00e9).
     */
    public static void throwIllegalCharacter(char c) {
        String hexOfCurrent = Integer.toHexString(c);
        // A char is at most 0xFFFF, so the hex string has one to four digits and the padding taken
        // is 0 to 3 zeros.
        String paddedHex = "0000".substring(0, 4 - hexOfCurrent.length()) + hexOfCurrent;
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + paddedHex + ")");
    }

    /**
     * Arithmetic shift, then a five-bit mask, so results are 0 to 31; e.g. value 0x3E0 with shift
     * 5 gives 31.
     */
    public static final int extractFiveBits(int value, int shift) {
        return (value >> shift) & 0x1F;
    }

    public static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Covers the upper half of Latin-1, 0x80 to 0xFF.
     */
    public static boolean isLatin1High(char c) {
        return c >= '\u0080' && c <= '\u00FF';
    }

    /**
     * True for A–Z, digits, space, carriage return, '*' and '>'; lowercase letters are excluded.
     */
    public static boolean isUpperOrSpecial(char c) {
        return (c >= 'A' && c <= 'Z')
                || c == '\r'
                || c == '*'
                || c == '>'
                || c == ' '
                || (c >= '0' && c <= '9');
    }

    /**
     * Tests only bits 32 to 39; the low 32 bits and bits from 40 up are ignored, e.g. 0x100000000
     * gives false.
     */
    public static final boolean hasNoHighBits(long value) {
        return (value & 0xff00000000L) == 0L;
    }

    /**
     * Accepts both Java whitespace and Unicode space characters, so a no-break space (U+00A0)
     * counts even though isWhitespace rejects it.
     */
    public static boolean isWhitespaceChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    // Picks the cheapest encodation mode (0-5) for the text from start on.
    public static int lookAheadTest(CharSequence text, int start, int initialStrategy) {
        // Past the end of the text, the current mode is kept.
        if (start >= text.length()) return initialStrategy;
        float[] scores = new float[6];
        // Seeds the six scores. The current mode starts at 0 and every other mode pays a switch
        // cost, which is one unit higher when the current mode is not 0.
        if (initialStrategy == 0) {
            scores[0] = 0f; scores[1] = 1f; scores[2] = 1f; scores[3] = 1f; scores[4] = 1f; scores[5] = 1.25f;
        } else {
            scores[0] = 1f; scores[1] = 2f; scores[2] = 2f; scores[3] = 2f; scores[4] = 2f; scores[5] = 2.25f;
            scores[initialStrategy] = 0f;
        }
        int i = 0;
        while (true) {
            // At the end of the text the lowest ceiling decides. Mode 0 wins any tie it is part
            // of. Modes 5, 4, 2 and 3 win only as the single minimum, and every other case returns
            // 1.
            if (start + i == text.length()) {
                byte[] tmpByte = new byte[6];
                int[] tmpInt = new int[6];
                int minCount = findMinCeilCounts(scores, tmpInt, tmpByte);
                int bestCountSum = 0;
                for (int n = 0; n < 6; ++n) bestCountSum += tmpByte[n];
                if (tmpInt[0] == minCount) return 0;
                if (bestCountSum == 1 && tmpByte[5] > 0) return 5;
                if (bestCountSum == 1 && tmpByte[4] > 0) return 4;
                if (bestCountSum == 1 && tmpByte[2] > 0) return 2;
                if (bestCountSum == 1 && tmpByte[3] > 0) return 3;
                return 1;
            }
            char c = text.charAt(start + i);
            i++;
            // Digits cost half a unit in mode 0, so two digits share one unit. Any other char
            // first rounds the score up to a whole unit, then adds 1, or 2 for high Latin-1.
            if (isAsciiDigit(c)) {
                scores[0] += 0.5f;
            } else {
                boolean latin1 = isLatin1High(c);
                scores[0] = (float) Math.ceil(scores[0]);
                scores[0] += latin1 ? 2f : 1f;
            }
            // Modes 1 and 2 charge two thirds per char inside their own set (uppercase or
            // lowercase letters, plus digits and space) and more outside it. Mode 3 uses
            // isUpperOrSpecial, mode 4 the range space to '^', and mode 5 a flat 1 per char.
            boolean upperOr = c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
            if (upperOr) { scores[1] += 0.6666667f; } else if (isLatin1High(c)) { scores[1] += 2.6666667f; } else { scores[1] += 1.3333334f; }
            upperOr = c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
            if (upperOr) { scores[2] += 0.6666667f; } else if (isLatin1High(c)) { scores[2] += 2.6666667f; } else { scores[2] += 1.3333334f; }
            if (isUpperOrSpecial(c)) { scores[3] += 0.6666667f; } else if (isLatin1High(c)) { scores[3] += 4.3333335f; } else { scores[3] += 3.3333333f; }
            if (c >= ' ' && c <= '^') { scores[4] += 0.75f; } else if (isLatin1High(c)) { scores[4] += 4.25f; } else { scores[4] += 3.25f; }
            scores[5] += 1f;
            // No decision is made until at least four chars have been scored.
            if (i < 4) continue;

            // Example with current mode 0 and text "1234": scores become 2, 3.67, 3.67, 3.67, 4
            // and 5.25, with ceilings 2, 4, 4, 4, 4 and 6, so mode 0 is strictly lowest and is
            // returned.
            int[] tmpInt = new int[6];
            byte[] tmpByte = new byte[6];
            findMinCeilCounts(scores, tmpInt, tmpByte);
            int bestCountSum = 0;
            for (int n = 0; n < 6; ++n) bestCountSum += tmpByte[n];
            if (tmpInt[0] < tmpInt[5] && tmpInt[0] < tmpInt[1] && tmpInt[0] < tmpInt[2] && tmpInt[0] < tmpInt[3] && tmpInt[0] < tmpInt[4]) return 0;
            // Mode 5 wins when it beats mode 0, or when none of modes 1–4 is among the minima.
            if (tmpInt[5] < tmpInt[0] || (tmpByte[1] + tmpByte[2] + tmpByte[3] + tmpByte[4]) == 0) return 5;
            if (bestCountSum == 1 && tmpByte[4] > 0) return 4;
            if (bestCountSum == 1 && tmpByte[2] > 0) return 2;
            if (bestCountSum == 1 && tmpByte[3] > 0) return 3;
            // Mode 1 needs a lead of more than one unit over modes 0, 2, 4 and 5; a tie with mode
            // 3 is settled by scanning ahead.
            if (tmpInt[1] + 1 < tmpInt[0] && tmpInt[1] + 1 < tmpInt[5] && tmpInt[1] + 1 < tmpInt[4] && tmpInt[1] + 1 < tmpInt[2]) {
                if (tmpInt[1] < tmpInt[3]) return 1;
                if (tmpInt[1] == tmpInt[3]) {
                    // The scan begins at start + i + 1 and stops at the first char outside
                    // isUpperOrSpecial; meeting CR, '*' or '>' first selects mode 3. If no rule
                    // fires, the outer loop keeps reading chars.
                    for (int j = start + i + 1; j < text.length(); j++) {
                        char c2 = text.charAt(j);
                        if (c2 == '\r' || c2 == '*' || c2 == '>') {
                            return 3;
                        }
                        if (!isUpperOrSpecial(c2)) break;
                    }
                    return 1;
                }
            }
        }
    }

    /**
     * Puts the float's bit pattern in the low 32 bits and ORs typeBits above it. The mask stops a
     * negative float's sign from filling the high word; e.g. 2.0f (bits 0x40000000) with
     * 0x100000000 gives 0x140000000.
     */
    public static final long packFloatBits(float value, long typeBits) {
        long packed = typeBits | (Float.floatToIntBits(value) & 0xFFFFFFFFL);
        return packed;
    }

    /**
     * Parses a decimal long with an optional leading '+' or '-'. More than 16 characters after the
     * sign, all of them digits, saturate to Long.MIN_VALUE or Long.MAX_VALUE instead of being
     * parsed.
     */
    public static final long parseLongOrSaturate(String s) {
        int len = s.length();
        int start = 0;
        if (len > 0 && StringsKt.contains("+-", s.charAt(0), false)) start = 1;
        int rem = len - start;
        // Inputs of 16 characters or fewer after the sign go straight to parsing. Example:
        // "99999999999999999999" (20 digits) returns Long.MAX_VALUE.
        if (rem > 16) {
            IntProgression range = new IntProgression(start, StringsKt.getLastIndex(s), 1);
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator it = range.iterator();
                while (((IntProgressionIterator) it).hasNext()) {
                    char c = s.charAt(((IntProgressionIterator) it).nextInt());
                    // Any non-digit sends the string to Long.parseLong, which throws
                    // NumberFormatException for it.
                    if ('0' > c || c >= ':') {
                        return Long.parseLong(StringsKt.startsWith(s, "+", false) ? StringsKt.drop(s, 1) : s);
                    }
                }
            }
            // an all-digit value this long saturates instead of being parsed
            if (s.charAt(0) == '-') return Long.MIN_VALUE;
            return Long.MAX_VALUE;
        }
        // A leading '+' is dropped before parsing.
        return Long.parseLong(StringsKt.startsWith(s, "+", false) ? StringsKt.drop(s, 1) : s);
    }

    /**
     * Returns null for a camera whose capability list lacks 0 or that has no stream configuration
     * map. Otherwise it gathers modes, lens kind, zoom presets and controls into a CameraCaps.
     */
    public static CameraCaps buildCameraInfo(CameraManager cameraManager, String cameraId, ArrayList<EncoderCaps> encoders) throws CameraAccessException {
        CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraId);
        Intrinsics.checkNotNullExpressionValue(chars, "getCameraCharacteristics(...)");
        int[] caps = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        Set capsSet = caps != null ? ArraysKt.toSet(caps) : null;
        Set emptySet = EmptySet.INSTANCE;
        if (capsSet == null) capsSet = emptySet;
        if (!capsSet.contains(0)) return null;
        StreamConfigurationMap configMap = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (configMap == null) return null;

        // Facing 0 maps to front and 2 to external; any other or missing value counts as back.
        Integer rawFacing = chars.get(CameraCharacteristics.LENS_FACING);
        String facing = "back";
        if (rawFacing != null && rawFacing == 0) {
            facing = "front";
        } else if (rawFacing != null && rawFacing == 2) {
            facing = "external";
        }

        Integer rawSensorOrientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = rawSensorOrientation != null ? rawSensorOrientation.intValue() : 0;

        Rect sensorRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // A missing active array falls back to a 1920x1080 rectangle.
        if (sensorRect == null) sensorRect = new Rect(0, 0, 1920, 1080);

        double fl35mm = calculateFocalLength35mm(chars);
        Float minFocusDistance = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        float minFocus = minFocusDistance != null ? minFocusDistance : 0.0f;

        Range[] fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        List aeFpsRanges = fpsRanges != null ? ArraysKt.asList(fpsRanges) : null;
        List emptyList = EmptyList.INSTANCE;
        if (aeFpsRanges == null) aeFpsRanges = emptyList;

        // Takes each AE target range's upper bound, keeps those of at least 10, then sorts and
        // deduplicates them; e.g. [7,7], [15,15], [15,30] and [30,30] give [15, 30].
        ArrayList fpsUpperValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(aeFpsRanges, 10));
        for (Range r : (List<Range>) aeFpsRanges) fpsUpperValues.add((Integer) r.getUpper());
        ArrayList fpsUppers = new ArrayList<>();
        for (Object u : fpsUpperValues) {
            if (((Integer) u).intValue() >= 10) fpsUppers.add(u);
        }
        List uniqueFps = CollectionsKt.sorted(CollectionsKt.distinct(fpsUppers));

        // prefer the encoder output sizes, fall back to preview sizes
        Class outputClass = MediaCodec.class;
        // Sizes are read for MediaCodec output when any exist, otherwise for SurfaceTexture; the
        // same class is used later for minimum frame durations.
        Size[] encoderSizes = configMap.getOutputSizes(MediaCodec.class);
        if (encoderSizes == null || encoderSizes.length == 0) outputClass = SurfaceTexture.class;
        Size[] sizes = configMap.getOutputSizes(outputClass);
        List sizesList = sizes != null ? ArraysKt.asList(sizes) : null;
        if (sizesList == null) sizesList = emptyList;

        ArrayList filteredSizes = new ArrayList<>();
        for (Object o : sizesList) {
            Size s = (Size) o;
            // Keeps sizes of at least 640x360, at most 4096 wide, and within 0.02 of 16:9 or 4:3;
            // e.g. 1920x1080 (1.778) passes and 1080x1080 does not.
            if (s.getWidth() >= 640 && s.getHeight() >= 360 && s.getWidth() <= 4096) {
                double ratio = (double) s.getWidth() / s.getHeight();
                if (Math.abs(ratio - 1.7777777777777777d) < 0.02d || Math.abs(ratio - 1.3333333333333333d) < 0.02d) {
                    filteredSizes.add(s);
                }
            }
        }

        HashSet dedupedSizes = new HashSet<>();
        ArrayList modes = new ArrayList<>();
        for (Object o : filteredSizes) {
            Size s = (Size) o;
            Integer width = s.getWidth();
            Integer height = s.getHeight();
            // Deduplicates by the width and height pair, keeping the first occurrence.
            if (dedupedSizes.add(new Pair(width, height))) {
                modes.add(s);
            }
        }

        // OrderComparator(0) fixes the order in which camera modes are emitted.
        List sortedOutputSizes = CollectionsKt.sortedWith(modes, new OrderComparator(0));

        Collection hsSizes;
        if (capsSet.contains(9)) {
            Size[] hsArray = configMap.getHighSpeedVideoSizes();
            hsSizes = hsArray != null ? ArraysKt.asList(hsArray) : null;
            if (hsSizes == null) hsSizes = emptyList;
        } else {
            hsSizes = emptyList;
        }

        ArrayList cameraModes = new ArrayList<>();
        Iterator it1 = sortedOutputSizes.iterator();
        Integer maxArea;
        // maxPixels is the largest width times height among the kept sizes, or 0 when none remain;
        // it feeds the macro test below.
        if (!it1.hasNext()) {
            maxArea = null;
        } else {
            Size maxSz = (Size) it1.next();
            maxArea = maxSz.getHeight() * maxSz.getWidth();
            while (it1.hasNext()) {
                Size nextSz = (Size) it1.next();
                Integer area2 = nextSz.getHeight() * nextSz.getWidth();
                if (maxArea.compareTo(area2) < 0) {
                    maxArea = area2;
                }
            }
        }
        int maxPixels = maxArea != null ? maxArea : 0;

        for (Size modeSize : (List<Size>) sortedOutputSizes) {
            long frameDuration = configMap.getOutputMinFrameDuration(outputClass, modeSize);
            // The size's top rate comes from its minimum frame duration, e.g. 33,333,333 ns gives
            // 30.0 fps; a zero or negative duration is treated as 30 fps.
            double maxFps = frameDuration > 0L ? 1.0E9d / frameDuration : 30.0d;

            ArrayList filteredFps = new ArrayList<>();
            for (Object fpsFilter : uniqueFps) {
                // The 0.5 slack lets a nominal rate pass a slightly lower limit, e.g. 30 passes
                // when the limit is 29.97 fps.
                if (((Integer) fpsFilter).intValue() <= maxFps + 0.5d) {
                    filteredFps.add(fpsFilter);
                }
            }

            // Sized for the encoder count, with a floor of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(encoders, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap fpsPerEncoder = new LinkedHashMap<>(capacity);
            // Encoders are keyed by codec name, so a later encoder with the same codec replaces an
            // earlier one's list.
            for (EncoderCaps enc : encoders) {
                String codecKey = enc.codec;
                ArrayList validFps = new ArrayList<>();
                for (Object fpsObj : filteredFps) {
                    Integer fpsVal = (Integer) fpsObj;
                    int width = modeSize.getWidth();
                    int height = modeSize.getHeight();
                    int fps = fpsVal;
                    boolean isSupported;
                    try {
                        // An IllegalArgumentException from the capability query counts as
                        // unsupported.
                        MediaCodecInfo.VideoCapabilities videoCaps = enc.info.getCapabilitiesForType(enc.mime).getVideoCapabilities();
                        Intrinsics.checkNotNullExpressionValue(videoCaps, "getVideoCapabilities(...)");
                        isSupported = videoCaps.areSizeAndRateSupported(width, height, fps);
                    } catch (IllegalArgumentException e) {
                        isSupported = false;
                    }
                    if (isSupported) validFps.add(fpsObj);
                }
                fpsPerEncoder.put(codecKey, validFps);
            }
            LinkedHashMap supportedSubset = new LinkedHashMap<>();
            // Encoders with no usable rate for this size are dropped; if none remain, no
            // CameraMode is emitted for the size.
            for (Map.Entry entry : (Set<Map.Entry>) fpsPerEncoder.entrySet()) {
                if (!((List) entry.getValue()).isEmpty()) {
                    supportedSubset.put(entry.getKey(), entry.getValue());
                }
            }
            if (!supportedSubset.isEmpty()) {
                ArrayList allFpsLists = new ArrayList<>();
                for (Object fpsList : supportedSubset.values()) {
                    CollectionsKt.addAll(allFpsLists, (Iterable) fpsList);
                }
                // commonFps is the sorted union of all remaining encoders' rates, and only codecs
                // that offer every rate in it are kept.
                List commonFps = CollectionsKt.sorted(CollectionsKt.distinct(allFpsLists));
                LinkedHashMap compatibleEncoders = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) supportedSubset.entrySet()) {
                    if (((List) entry.getValue()).containsAll(commonFps)) {
                        compatibleEncoders.put(entry.getKey(), entry.getValue());
                    }
                }
                List videoCodecs = CollectionsKt.toList((Iterable) compatibleEncoders.keySet());
                if (videoCodecs.isEmpty()) {
                    // no codec covers every rate: use the longest rate list instead
                    List referenceList = null;
                    // The fallback picks the longest list, the first one on ties since only a
                    // strictly longer list replaces it, then keeps the codecs containing it.
                    // Example: h264 [24,30] and hevc [30,60] have union [24,30,60], which neither
                    // covers, so h264 with [24,30] is kept.
                    for (Object list : supportedSubset.values()) {
                        if (referenceList == null) {
                            referenceList = (List) list;
                        } else if (referenceList.size() < ((List) list).size()) {
                            referenceList = (List) list;
                        }
                    }

                    LinkedHashMap compatibleFallback = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) supportedSubset.entrySet()) {
                        if (((List) entry.getValue()).containsAll(referenceList)) {
                            compatibleFallback.put(entry.getKey(), entry.getValue());
                        }
                    }
                    videoCodecs = CollectionsKt.toList((Iterable) compatibleFallback.keySet());
                    commonFps = referenceList;
                }

                // High-speed rates are looked up only when the size appears in the high-speed size
                // list, which is empty unless capability 9 is present.
                boolean highSpeedSize = false;
                for (Object hsSize : hsSizes) {
                    if (Intrinsics.areEqual((Size) hsSize, modeSize)) {
                        highSpeedSize = true;
                        break;
                    }
                }
                List highSpeedFps;
                if (highSpeedSize) {
                    Range<Integer>[] hsRanges = configMap.getHighSpeedVideoFpsRangesFor(modeSize);
                    Intrinsics.checkNotNullExpressionValue(hsRanges, "getHighSpeedVideoFpsRangesFor(...)");
                    ArrayList hsFpsRanges = new ArrayList<>();
                    for (Range<Integer> range : hsRanges) {
                        // Keeps only fixed ranges whose bounds are equal and at least 120, e.g.
                        // [240,240] yes and [30,240] no.
                        if (Intrinsics.areEqual(range.getLower(), range.getUpper()) && ((Number) range.getUpper()).intValue() >= 120) {
                            hsFpsRanges.add(range);
                        }
                    }
                    ArrayList hsFpsUppers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hsFpsRanges, 10));
                    for (Range range : (ArrayList<Range>) hsFpsRanges) {
                        hsFpsUppers.add((Integer) range.getUpper());
                    }
                    List modeList = CollectionsKt.sorted(CollectionsKt.distinct(hsFpsUppers));

                    ArrayList fpsPerCodec = new ArrayList<>();
                    // A high-speed rate is kept when any selected codec reports the size and rate
                    // as supported.
                    for (Object objFps : modeList) {
                        Integer fpsVal = (Integer) objFps;
                        boolean anyCodecSupports = false;
                        for (Object codecName : videoCodecs) {
                            EncoderCaps encCaps = null;
                            for (EncoderCaps candidate : encoders) {
                                if (Intrinsics.areEqual(candidate.codec, (String) codecName)) {
                                    encCaps = candidate;
                                    break;
                                }
                            }
                            // Codec names in videoCodecs all come from encoders, so a match is
                            // always found.
                            if (encCaps == null) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            int encWidth = modeSize.getWidth();
                            int encHeight = modeSize.getHeight();
                            int fps = fpsVal;
                            boolean isValid = false;
                            try {
                                MediaCodecInfo.VideoCapabilities videoCaps = encCaps.info.getCapabilitiesForType(encCaps.mime).getVideoCapabilities();
                                Intrinsics.checkNotNullExpressionValue(videoCaps, "getVideoCapabilities(...)");
                                isValid = videoCaps.areSizeAndRateSupported(encWidth, encHeight, fps);
                            } catch (IllegalArgumentException e) {
                            }
                            if (isValid) {
                                anyCodecSupports = true;
                                break;
                            }
                        }
                        if (anyCodecSupports) {
                            fpsPerCodec.add(objFps);
                        }
                    }
                    highSpeedFps = fpsPerCodec;
                } else {
                    highSpeedFps = emptyList;
                }

                int width = modeSize.getWidth();
                int height = modeSize.getHeight();
                // Codec names are emitted in the fixed order h264, hevc, av1; names outside these
                // three are not listed.
                Iterable codecOrder = CollectionsKt.listOf(new String[]{"h264", "hevc", "av1"});
                ArrayList orderedCodecs = new ArrayList<>();
                for (Object codec : codecOrder) {
                    if (videoCodecs.contains((String) codec)) {
                        orderedCodecs.add(codec);
                    }
                }
                // commonFps is either the union or the fallback reference list chosen above.
                cameraModes.add(new CameraMode(width, height, commonFps, highSpeedFps, orderedCodecs));
            }
        }

        String lensType = "main";
        // A back camera with minimum focus distance 0 and 1 to 5,000,000 pixels is labelled macro
        // before focal length is looked at. Otherwise under 20 mm is ultrawide, over 40 mm is
        // tele, and the rest, including 0, is main; e.g. 13 mm gives ultrawide.
        if (facing.equals("back") && minFocus == 0.0f && maxPixels >= 1 && maxPixels < 5000001) {
            lensType = "macro";
        } else if (fl35mm > 0.0d) {
            if (fl35mm < 20.0d) {
                lensType = "ultrawide";
            } else if (fl35mm > 40.0d) {
                lensType = "tele";
            }
        }

        int sdk = Build.VERSION.SDK_INT;
        // Logical multi-camera needs API 28 and capability 11; the zoom ratio range is read only
        // on API 30 or later.
        boolean logicalMulti = sdk >= 28 && capsSet.contains(11);
        Range<Float> rawZoomRange = sdk >= 30 ? chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) : null;
        List zoomPresets = emptyList;

        if (logicalMulti && sdk >= 28) {
            Set<String> physicalIds = chars.getPhysicalCameraIds();
            Intrinsics.checkNotNullExpressionValue(physicalIds, "getPhysicalCameraIds(...)");
            ArrayList<Double> focalLengths35ForAllCams = new ArrayList<>();
            // Physical cameras whose characteristics fail to load, or that give no positive 35 mm
            // focal length, are skipped.
            for (String physId : physicalIds) {
                Double focal;
                try {
                    CameraCharacteristics physChars = cameraManager.getCameraCharacteristics(physId);
                    Intrinsics.checkNotNullExpressionValue(physChars, "getCameraCharacteristics(...)");
                    double physFl = calculateFocalLength35mm(physChars);
                    focal = physFl;
                    if (!(physFl > 0.0d)) {
                        focal = null;
                    }
                } catch (Exception e) {
                    focal = null;
                }
                if (focal != null) {
                    focalLengths35ForAllCams.add(focal);
                }
            }
            ArrayList<Double> typicalMainFls = new ArrayList<>();
            for (Double fl : focalLengths35ForAllCams) {
                double flValue = fl.doubleValue();
                // Only focal lengths from 20 to 40 mm compete for main. On ties the earlier one
                // stays, since only a strictly smaller distance to 26 replaces it.
                if (20.0d <= flValue && flValue <= 40.0d) {
                    typicalMainFls.add(fl);
                }
            }
            // main lens: the one closest to 26 mm equivalent
            Iterator<Double> mainIt = typicalMainFls.iterator();
            Double bestMain;
            if (!mainIt.hasNext()) {
                bestMain = null;
            } else {
                bestMain = mainIt.next();
                if (mainIt.hasNext()) {
                    double diff1 = Math.abs(bestMain.doubleValue() - 26.0d);
                    do {
                        Double curr = mainIt.next();
                        double diffCur = Math.abs(curr.doubleValue() - 26.0d);
                        if (Double.compare(diff1, diffCur) > 0) {
                            diff1 = diffCur;
                            bestMain = curr;
                        }
                    } while (mainIt.hasNext());
                }
            }
            // With no main candidate, the logical camera's own focal length becomes the reference.
            double referenceFl = bestMain != null ? bestMain.doubleValue() : fl35mm;
            ArrayList lenses = new ArrayList<>();
            // An ultrawide preset is added when the zoom range reaches below 0.95. Its label is
            // the lower bound rounded to one decimal, e.g. "0.6x", while the preset keeps the
            // unrounded ratio.
            if (rawZoomRange != null && rawZoomRange.getLower().floatValue() < 0.95f) {
                String minLabel = formatZoomFactor(MathKt.roundToInt(rawZoomRange.getLower().floatValue() * 10) / 10.0d);
                lenses.add(new LensPreset(minLabel, rawZoomRange.getLower().floatValue(), "ultrawide"));
            }

            lenses.add(new LensPreset("1x", 1.0d, "main"));
            if (referenceFl > 0.0d && rawZoomRange != null) {
                // Tele factors are each physical focal length divided by the reference, kept at
                // 1.8 or more, rounded to the nearest half and deduplicated; e.g. 77 mm over a 26
                // mm main gives 2.96, rounded to 3.0 and labelled "3x".
                ArrayList<Double> focalRatios = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(focalLengths35ForAllCams, 10));
                for (Double flValue : focalLengths35ForAllCams) {
                    focalRatios.add(Double.valueOf(flValue.doubleValue() / referenceFl));
                }
                ArrayList<Double> teleFactors = new ArrayList<>();
                for (Double ratioVal : focalRatios) {
                    if (ratioVal.doubleValue() >= 1.8d) {
                        teleFactors.add(ratioVal);
                    }
                }
                ArrayList supportedTele = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(teleFactors, 10));
                for (Double factorObj : teleFactors) {
                    supportedTele.add(Double.valueOf(MathKt.roundToInt(factorObj.doubleValue() * 2) / 2.0));
                }
                List supportedTeleFactors = CollectionsKt.sorted(CollectionsKt.distinct(supportedTele));
                ArrayList validZooms = new ArrayList<>();
                for (Object tempZoom : supportedTeleFactors) {
                    // Factors above the upper zoom ratio are dropped.
                    if (((Number) tempZoom).doubleValue() <= rawZoomRange.getUpper().floatValue()) {
                        validZooms.add(tempZoom);
                    }
                }
                for (Number validTele : (ArrayList<Number>) validZooms) {
                    double teleMag = validTele.doubleValue();
                    String teleLabel = formatZoomFactor(teleMag);
                    lenses.add(new LensPreset(teleLabel, teleMag, "tele"));
                }
            }
            // Presets are published only when something besides the 1x entry was added.
            if (lenses.size() > 1) {
                zoomPresets = lenses;
            }
        }

        String displayName;
        // Display names are Spanish labels chosen by facing first and lens type second; external
        // cameras ignore lens type.
        if (facing.equals("front")) {
            displayName = lensType.equals("ultrawide") ? "Frontal gran angular" : "Frontal";
        } else if (facing.equals("external")) {
            displayName = "Externa";
        } else {
            switch (lensType) {
                case "ultrawide":
                    displayName = "Trasera gran angular";
                    break;
                case "macro":
                    displayName = "Trasera macro";
                    break;
                case "tele":
                    displayName = "Trasera teleobjetivo";
                    break;
                default:
                    displayName = "Trasera principal";
                    break;
            }
        }

        Float maxDigitalZoomRaw = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        float maxDigitalZoom = maxDigitalZoomRaw != null ? maxDigitalZoomRaw : 1.0f;
        Range finalZoomRatioRange = null;
        // The ratio range is used when it is a real span. Otherwise a digital zoom above 1 gives
        // 1..maxDigitalZoom, and null means no zoom range.
        if (rawZoomRange != null && rawZoomRange.getUpper().floatValue() > rawZoomRange.getLower().floatValue()) {
            finalZoomRatioRange = rawZoomRange;
        } else if (maxDigitalZoom > 1.0f) {
            Float lower = 1.0f;
            Float upper = maxDigitalZoom;
            finalZoomRatioRange = new Range<>(lower, upper);
        }

        int[] intAfModes = chars.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        Set availableAfModes = intAfModes != null ? ArraysKt.toSet(intAfModes) : null;
        if (availableAfModes == null) availableAfModes = emptySet;
        Float rawMinFocus = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        float afMinFocusDistance = rawMinFocus != null ? rawMinFocus : 0.0f;
        boolean manualSensor = capsSet.contains(1);
        ArrayList afModeNames = new ArrayList(10);

        // AF names are listed in the order continuous, auto, manual; manual also needs a positive
        // minimum focus distance.
        if (availableAfModes.contains(3)) {
            afModeNames.add("continuous");
        }
        if (availableAfModes.contains(1)) {
            afModeNames.add("auto");
        }
        if (availableAfModes.contains(0) && afMinFocusDistance > 0.0f) {
            afModeNames.add("manual");
        }

        List supportedAfModes = CollectionsKt.toList(afModeNames);
        Integer maxAfRegion = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        int maxFocusAreas = maxAfRegion != null ? maxAfRegion.intValue() : 0;
        Integer maxAeRegion = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        int maxMeteringAreas = maxAeRegion != null ? maxAeRegion.intValue() : 0;
        Range<Integer> finalEvRange = chars.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // A 0..0 compensation range is reported as null.
        if (finalEvRange != null) {
            Integer lower = finalEvRange.getLower();
            if (lower != null && lower.intValue() == 0) {
                Integer upper = finalEvRange.getUpper();
                if (upper != null && upper.intValue() == 0) {
                    finalEvRange = null;
                }
            }
        }

        Rational rawEvStep = chars.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        double evStep = rawEvStep != null ? rawEvStep.doubleValue() : 0.0d;

        int[] intAeModes = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        Set availableAeModes = intAeModes != null ? ArraysKt.toSet(intAeModes) : null;
        // Manual exposure needs capability 1 plus AE mode 0; only then are the ISO and
        // exposure-time ranges read below.
        boolean manualExposure = manualSensor && (availableAeModes == null ? emptySet : availableAeModes).contains(0);

        int[] intAwbModes = chars.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        Set availableAwbModes = intAwbModes != null ? ArraysKt.toSet(intAwbModes) : null;
        if (availableAwbModes == null) availableAwbModes = emptySet;
        // Manual white balance needs capability 2 plus AWB mode 0, and it appends "manual" after
        // the named modes.
        boolean capAWB = capsSet.contains(2) && availableAwbModes.contains(0);
        ArrayList awbModeNames = new ArrayList(10);
        // Named modes follow the order of WhiteBalance.whiteBalanceModes, filtered to those the
        // camera lists.
        for (Pair wbOption : (List<Pair>) WhiteBalance.whiteBalanceModes) {
            int wbModeInt = ((Number) wbOption.getFirst()).intValue();
            String wbModeStr = (String) wbOption.getSecond();
            if (availableAwbModes.contains(wbModeInt)) {
                awbModeNames.add(wbModeStr);
            }
        }
        if (capAWB) {
            awbModeNames.add("manual");
        }
        List wbModes = CollectionsKt.toList(awbModeNames);
        int[] oisModes = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        // OIS and EIS are flagged only when mode 1 appears in the matching array.
        boolean ois = oisModes != null && ArraysKt.contains(oisModes, 1);
        int[] videoStabModes = chars.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        boolean eis = videoStabModes != null && ArraysKt.contains(videoStabModes, 1);
        // HDR10 requires API 33, capability 18 on the camera, and at least one hardware HEVC
        // encoder with 10-bit support.
        boolean tenBitOutput = Build.VERSION.SDK_INT >= 33 && capsSet.contains(Integer.valueOf(18));
        boolean hevcTenBitHardware = false;
        for (EncoderCaps encoder : encoders) {
            if (Intrinsics.areEqual(encoder.codec, "hevc") && encoder.hw && encoder.tenBit) {
                hevcTenBitHardware = true;
                break;
            }
        }

        boolean capZoomRatio = rawZoomRange != null;
        // Flash and lock availability count as true only when the key returns Boolean.TRUE; null
        // counts as false.
        boolean capFlash = Intrinsics.areEqual(chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE);
        boolean capAfRegions = maxFocusAreas > 0;
        boolean capAeRegions = maxMeteringAreas > 0;
        Range isoResult = manualExposure ? chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) : null;
        Range exposureResult = manualExposure ? chars.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE) : null;
        boolean capAeLock = Intrinsics.areEqual(chars.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE), Boolean.TRUE);
        boolean capAWBLock = Intrinsics.areEqual(chars.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE), Boolean.TRUE);
        boolean capHDR10 = tenBitOutput && hevcTenBitHardware;

        ControlCaps controlCaps =
                new ControlCaps(finalZoomRatioRange, capZoomRatio, maxDigitalZoom, capFlash, supportedAfModes, afMinFocusDistance,
                        capAfRegions, capAeRegions, finalEvRange, evStep, isoResult, exposureResult, wbModes, capAWB,
                        ois, eis, capAeLock, capAWBLock, capHDR10);

        Integer tsSource = chars.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
        // Timestamp source 1 sets the realtime flag; missing or other values do not.
        boolean realtimeTimestamps = tsSource != null && tsSource.intValue() == 1;
        return new CameraCaps(cameraId, facing, lensType, displayName, fl35mm, sensorOrientation, logicalMulti,
                zoomPresets, cameraModes, controlCaps, realtimeTimestamps, sensorRect, aeFpsRanges, chars);
    }

    /**
     * Checks that max >= min on both axes and that both minimums are non-negative before packing;
     * each failure throws IllegalArgumentException naming the values. packConstraints can still
     * reject sizes too large to pack.
     */
    public static final long createConstraints(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        if (!(maxWidth >= minWidth)) {
            throw new IllegalArgumentException("maxWidth(" + maxWidth + ") must be >= than minWidth(" + minWidth + ")");
        }
        if (!(maxHeight >= minHeight)) {
            throw new IllegalArgumentException("maxHeight(" + maxHeight + ") must be >= than minHeight(" + minHeight + ")");
        }
        if (!(minWidth >= 0 && minHeight >= 0)) {
            throw new IllegalArgumentException("minWidth(" + minWidth + ") and minHeight(" + minHeight + ") must be >= 0");
        }
        return packConstraints(minWidth, maxWidth, minHeight, maxHeight);
    }

    /**
     * Both minimums are 0. Mask bit 2 makes width unbounded and bit 8 makes height unbounded, by
     * replacing the given max with Integer.MAX_VALUE.
     */
    public static long maxConstraints(int maxWidth, int maxHeight, int mask) {
        int maxW = (mask & 2) != 0 ? Integer.MAX_VALUE : maxWidth;
        int maxH = (mask & 8) != 0 ? Integer.MAX_VALUE : maxHeight;

        return createConstraints(0, maxW, 0, maxH);
    }

    /**
     * Adds 0.5 away from zero, then truncates, so halves round away from zero: 2.5 → 3 and -2.5 →
     * -3. Results outside the int range are clamped by the float-to-int cast.
     */
    public static int roundFloatHalfAway(float value) {
        return (int) (value + (value < 0.0f ? -0.5f : 0.5f));
    }

    /**
     * float1 fills the high 32 bits and float2 the low. Raw bits keep NaN payloads, and masking
     * float2 stops its sign from spreading over float1.
     */
    public static final long packTwoFloats(float float1, float float2) {
        long firstBits = Float.floatToRawIntBits(float1);
        long packed = Float.floatToRawIntBits(float2) & 0xFFFFFFFFL | firstBits << 32;
        return packed;
    }

    /**
     * NaN throws. Values beyond the int range clamp to its bounds, and the rest go through
     * Math.round, which rounds halves up: 2.5 → 3 and -2.5 → -2.
     */
    public static int roundDoubleToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else if (value > 2.147483647E9d) {
            return Integer.MAX_VALUE;
        } else if (value < -2.147483648E9d) {
            return Integer.MIN_VALUE;
        } else {
            return (int) Math.round(value);
        }
    }

    /**
     * NaN throws; Math.round(float) itself clamps out-of-range values to the int bounds.
     */
    public static int roundFloatToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else {
            return Math.round(value);
        }
    }

    /**
     * NaN throws; Math.round(double) clamps out-of-range values to the long bounds.
     */
    public static long roundDoubleToLong(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else {
            return Math.round(value);
        }
    }

    /**
     * The sum uses int arithmetic, so overflow wraps around.
     */
    public static int sumIntArray(int[] values) {
        int sum = 0;
        for (int value : values) { sum += value; }
        return sum;
    }

    /**
     * Returns a new array two longer, with elem1 and elem2 at index and index + 1; e.g. [a,b,c]
     * with x and y at 1 gives [a,x,y,b,c]. index must be 0..array.length.
     */
    public static final Object[] insertTwoElements(Object[] array, int index, Object elem1, Object elem2) {
        Object[] newArray = new Object[array.length + 2];
        ArraysKt.copyInto(array, newArray, 0, 0, index);
        ArraysKt.copyInto(array, newArray, index + 2, index, array.length);
        newArray[index] = elem1;
        newArray[index + 1] = elem2;
        return newArray;
    }

    public static final void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Given one dimension, returns the largest value the other dimension can hold in packed
     * constraints; the two bit widths add up to 31. Example: size 100 uses 13 bits, which leaves
     * 18 bits and a limit of 262142.
     */
    public static final int maxOtherDimensionFor(int size) {
        if (size < 8191) {
            return 262142;
        } else if (size < 32767) {
            return 65534;
        } else if (size < 65535) {
            return 32766;
        } else {
            if (size < 262143) {
                return 8190;
            }
            // Sizes of 262143 or more cannot be packed at all.
            throw new IllegalArgumentException("Can't represent a size of " + size + " in Constraints");
        }
    }

    /**
     * Builds EncoderCaps for one codec. 10-bit support is true when a HEVC codec, or an AV1 codec
     * on API 29 or later, lists profile 2 or 4096. The limits are the upper bounds of the width,
     * height and bitrate ranges.
     */
    public static EncoderCaps buildCodecInfo(String mime, String matchedMime, MediaCodecInfo info, boolean isHw) {
        MediaCodecInfo.CodecCapabilities codecCaps = info.getCapabilitiesForType(matchedMime);
        MediaCodecInfo.VideoCapabilities videoCaps = codecCaps.getVideoCapabilities();
        MediaCodecInfo.CodecProfileLevel[] profiles;
        boolean capTenBit = false;
        if (Intrinsics.areEqual(mime, "hevc")) {
            profiles = codecCaps.profileLevels;
            Intrinsics.checkNotNullExpressionValue(profiles, "profileLevels");
            for (MediaCodecInfo.CodecProfileLevel profileLevel : profiles) {
                if (profileLevel.profile == 2 || profileLevel.profile == 4096) {
                    capTenBit = true;
                    break;
                }
            }
        } else if (Intrinsics.areEqual(mime, "av1") && Build.VERSION.SDK_INT >= 29) {
            profiles = codecCaps.profileLevels;
            Intrinsics.checkNotNullExpressionValue(profiles, "profileLevels");
            for (MediaCodecInfo.CodecProfileLevel profileLevel : profiles) {
                if (profileLevel.profile == 2 || profileLevel.profile == 4096) {
                    capTenBit = true;
                    break;
                }
            }
        }
        String infoName = info.getName();
        Intrinsics.checkNotNullExpressionValue(infoName, "getName(...)");
        Comparable maxWidth = videoCaps.getSupportedWidths().getUpper();
        Intrinsics.checkNotNullExpressionValue(maxWidth, "getUpper(...)");
        int maxWidthInt = ((Number) maxWidth).intValue();
        Comparable maxHeight = videoCaps.getSupportedHeights().getUpper();
        Intrinsics.checkNotNullExpressionValue(maxHeight, "getUpper(...)");
        int maxHeightInt = ((Number) maxHeight).intValue();
        Comparable maxBitrate = videoCaps.getBitrateRange().getUpper();
        Intrinsics.checkNotNullExpressionValue(maxBitrate, "getUpper(...)");
        int maxBitrateInt = ((Number) maxBitrate).intValue();
        return new EncoderCaps(mime, matchedMime, infoName, isHw, maxWidthInt, maxHeightInt, maxBitrateInt, capTenBit, info);
    }

    /**
     * Encodes value, given in unit, as a packed duration. In-range values become nanoseconds
     * shifted left (low bit 0); larger ones become clamped milliseconds tagged by
     * durationOfMillis. Example: 5 seconds gives 5,000,000,000 ns, shifted to 10,000,000,000.
     */
    public static final long convertDurationUnit(long value, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        DurationUnit nanosUnit = DurationUnit.NANOSECONDS;
        Intrinsics.checkNotNullParameter(nanosUnit, "sourceUnit");
        TimeUnit valueTimeUnit = unit.getTimeUnit$kotlin_stdlib();
        TimeUnit nanosTimeUnit = nanosUnit.getTimeUnit$kotlin_stdlib();
        // maxValueInUnit is the largest nanosecond magnitude expressed in unit, so values within
        // ±maxValueInUnit convert to nanoseconds without overflow.
        long maxValueInUnit = valueTimeUnit.convert(4611686018426999999L, nanosTimeUnit);
        if (-maxValueInUnit <= value && value <= maxValueInUnit) {
            long encodedNanos = nanosTimeUnit.convert(value, valueTimeUnit) << 1;
            return encodedNanos;
        } else {
            DurationUnit millisUnit = DurationUnit.MILLISECONDS;
            Intrinsics.checkNotNullParameter(millisUnit, "targetUnit");
            return durationOfMillis(RangesKt.coerceIn(millisUnit.getTimeUnit$kotlin_stdlib().convert(value, valueTimeUnit), -4611686018427387903L, 4611686018427387903L));
        }
    }

    /**
     * Copies around the removed pair, giving an array two shorter, e.g. [a,x,y,b] at 1 gives
     * [a,b]; index + 2 must not exceed the length.
     */
    public static final Object[] removeTwoElements(Object[] array, int index) {
        Object[] newArray = new Object[array.length - 2];
        ArraysKt.copyInto(array, newArray, 0, 0, index);
        ArraysKt.copyInto(array, newArray, index, index + 2, array.length);
        return newArray;
    }

    /**
     * Same as removeTwoElements for a single slot, e.g. [a,b,c] at 1 gives [a,c].
     */
    public static final Object[] removeOneElement(Object[] array, int index) {
        Object[] newArray = new Object[array.length - 1];
        ArraysKt.copyInto(array, newArray, 0, 0, index);
        ArraysKt.copyInto(array, newArray, index, index + 1, array.length);
        return newArray;
    }

    /**
     * Returns the decoder cast to JsonDecoder, or throws IllegalStateException naming the actual
     * decoder class.
     */
    public static final JsonDecoder asJsonDecoder(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "<this>");
        JsonDecoder jsonDecoder = decoder instanceof JsonDecoder ? (JsonDecoder) decoder : null;
        if (jsonDecoder == null) {
            throw new IllegalStateException("This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got "
                    + Reflection.getOrCreateKotlinClass(decoder.getClass()));
        }
        return jsonDecoder;
    }

    /**
     * Returns the bit count needed to store size: 13, 15, 16 or 18. Sizes too large give 255,
     * which makes packConstraints reject the pair because any sum with it exceeds 31.
     */
    public static final int constraintsBitsFor(int size) {
        if (size < 8191) {
            return 13;
        } else if (size < 32767) {
            return 15;
        } else if (size < 65535) {
            return 16;
        } else {
            return size < 262143 ? 18 : 0xFF;
        }
    }

    /**
     * Accepts radix 2 to 36 inclusive; anything else throws IllegalArgumentException.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(new StringBuilder("radix ").append(radix).append(" was not in valid range ")
                    .append(new IntRange(2, 36)).toString());
        }
    }

    public static final Modifier clip(Modifier modifier, Shape shape) {
        return ClipKt.clip(modifier, shape);
    }

    /**
     * Packs four bounds into one long. Bits 0–1 hold a width-size flag and minWidth starts at bit
     * 2, followed by minHeight. maxWidth + 1 starts at bit 33, followed by maxHeight + 1. The
     * width field takes 13, 15, 16 or 18 bits and the height field the rest of 31.
     */
    public static final long packConstraints(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        int heightOrMin;
        // An unbounded max is sized by its minimum instead, since the max itself encodes to 0.
        if (maxHeight == Integer.MAX_VALUE) {
            heightOrMin = minHeight;
        } else {
            heightOrMin = maxHeight;
        }
        int heightBits = constraintsBitsFor(heightOrMin);
        int widthOrMin;
        if (maxWidth == Integer.MAX_VALUE) {
            widthOrMin = minWidth;
        } else {
            widthOrMin = maxWidth;
        }
        int widthBits = constraintsBitsFor(widthOrMin);
        // Example: a max width of 20000 needs 15 bits and a max height of 30000 needs 15, 30 in
        // total, which fits; 70000 by 70000 needs 18 each and throws.
        if (heightBits + widthBits > 31) {
            throw new IllegalArgumentException("Can't represent a width of " + widthOrMin + " and height of " + heightOrMin + " in Constraints");
        }
        // max values are stored plus one so that Integer.MAX_VALUE becomes 0
        int maxWidthPlusOne = maxWidth + 1;
        // A non-negative sum keeps its value, e.g. max 100 stores 101.
        int encodedMaxWidth = maxWidthPlusOne & ~(maxWidthPlusOne >> 31);
        int maxHeightPlusOne = maxHeight + 1;
        int encodedMaxHeight = maxHeightPlusOne & ~(maxHeightPlusOne >> 31);

        // widthFlag records the width field size: 0 for 13 bits, 1 for 15, 2 for 16 and 3 for 18.
        // heightShift turns it into an extra offset of 0, 2, 3 or 5 for the height fields.
        int widthFlag = widthBits == 18 ? 3 : (widthBits == 15 ? 1 : (widthBits == 16 ? 2 : 0));
        int heightShift = 3 * ((widthFlag & 2) >> 1) + ((widthFlag & 1) << 1);
        // Example: min 0, max width 100 and max height 200 give flag 0 and shift 0, so 101 sits at
        // bit 33, 201 at bit 46, and both minimum fields are zero.
        return (long) encodedMaxWidth << 33 | (widthFlag | (long) minWidth << 2) | (long) minHeight << heightShift + 15
                | (long) encodedMaxHeight << heightShift + 46;
    }

    /**
     * Euclidean distance, computed in double and narrowed to float.
     */
    public static float distanceFloat(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Same as distanceFloat for int coordinates, e.g. (0,0) to (3,4) gives 5.0.
     */
    public static float distanceInt(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Shifts a millisecond count left and sets bit 0, the marker that tells it apart from the
     * nanosecond form; e.g. 2000 becomes 4001.
     */
    public static final long durationOfMillis(long rawValue) {
        return (rawValue << 1) + 1L;
    }

    @Override
    public int hashCode() {
        // Kind 23 hashes its toString text, so all kind-23 instances of one class share a hash;
        // other kinds use Object's identity hash.
        switch (kind) {
            case 23:
                return toString().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 23: {
                // Kind 23 prints only the simple name of the runtime class; checkNotNull throws
                // when no simple name is available.
                String name = Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
                Intrinsics.checkNotNull(name);
                return name;
            }
            default:
                return super.toString();
        }
    }
}

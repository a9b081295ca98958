package app.util;

import B.S_2;
import B.Z_2;
import B.a0_2;
import B.b0_2;

import C0.G_2;
import C0.H_2;
import C0.J_2;
import C0.K_2;

import D2.k_2;
import D2.r_2;

import I.W_2;
import I.c0_2;
import I.n0_2;
import I.s0_2;

import N0.h_2;

import O0.m_2;
import O0.n_2;

import S0.f_2;
import S0.y_2;

import U.o_2;

import app.camera.CameraCaps;
import app.camera.CameraMode;
import app.camera.ControlCaps;
import app.camera.EncoderCaps;
import app.camera.LensPreset;
import app.camera.OrderComparator;
import app.camera.WhiteBalance;

import app.ui.d_2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.inputmethod.ExtractedText;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import graphics.I_2;
import graphics.M_2;
import graphics.c_2;
import graphics.g_2;
import graphics.t_2;

import d0.b_2;

import j2.j_2;
import j2.l_2;
import j2.q_2;
import j2.s_2;
import j2.u_2;
import j2.w_2;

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
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import r0.p_2;

import u0.l0_2;

import u2.e_2;

import v2.i_2;

import x.P_2;
import x.Y_2;

public abstract class AppUtils {
    /** The user-facing text for a failed handshake, by its error code. */
    public static String handshakeMessage(pcam.pairing.ProtocolException error) {
        String code = error.code == null ? "" : error.code;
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
            default: return app.localization.Localizer.format("Error de comunicación con el PC ({0}).", code);
        }
    }

    /** The user-facing text for a connection that failed or was lost; local = over the USB link. */
    public static String connectionMessage(Throwable error, boolean local) {
        if (error instanceof pcam.pairing.RecordAuthException) return app.localization.Localizer.translate("La conexión fue alterada (verificación de integridad fallida).");
        if (error instanceof pcam.pairing.ProtocolException) return handshakeMessage((pcam.pairing.ProtocolException) error);
        if (local) return app.localization.Localizer.translate("No hay conexión USB con el PC: conecta el cable, activa la depuración USB y abre PhoneCam Pro en el PC.");
        if (error instanceof java.net.ConnectException) return app.localization.Localizer.translate("El PC rechazó la conexión: abre PhoneCam Pro en el PC.");
        if (error instanceof java.net.SocketTimeoutException || error instanceof java.net.NoRouteToHostException || error instanceof java.net.UnknownHostException) {
            return app.localization.Localizer.translate("No se encontró el PC: verifica que ambos estén en la misma red Wi-Fi.");
        }
        return app.localization.Localizer.translate("No se pudo conectar con el PC.");
    }

    public static g_2 cachedGraphicsObject;
    public static c_2 cachedGraphicsResource;
    public static b_2 cachedDrawResource;
    public final int kind;

    public AppUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Encoded durations keep a unit tag in bit 0: 0 means the remaining bits are nanoseconds, 1
     * means milliseconds. Example: 1500 ms becomes 1,500,000,000 ns shifted left, which is
     * 3,000,000,000.
     */
    public static final long durationFromMillis(long millis) {
        long encoded;
        // Only millis whose nanosecond count stays below 2^62 can use the nanosecond form, so the
        // shift cannot overflow. Larger values are clamped and stored as tagged milliseconds
        // instead.
        if (-4611686018426L <= millis && millis < 4611686018427L) {
            encoded = millis * 1000000 << 1;
            int durationInit = E2.a_2.g;
            int durationJvmInit = E2.b_2.a;
        } else {
            encoded = encodeValue(a.a_2.z(millis, -4611686018427387903L, 4611686018427387903L));
        }
        return encoded;
    }

    /**
     * Compares the uppercase forms and then their lowercase forms, because some characters only
     * match once both have been folded.
     */
    public static final boolean equalsIgnoreCaseChar(char first, char second, boolean ignoreCase) {
        boolean equal = true;
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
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
     * An empty list gives "", and null elements come out as "null".
     */
    public static String joinToStringWith(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append((CharSequence) "");
        int count = 0;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Object obj = list.get(i);
            if (++count > 1) {
                builder.append((CharSequence) separator);
            }
            boolean charSeq = false;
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
     * Stores the ceiling of each of the first six values in tmpInt and returns their minimum.
     * counts[i] is 1 exactly where tmpInt[i] equals that minimum. All arrays need at least 6
     * slots. Example: {1.5, 2, 2, 3, 3, 2.25} gives min 2 and counts {1,1,1,0,0,0}.
     */
    public static int findMinCeilCounts(float[] values, int[] tmpInt, byte[] counts) {
        Arrays.fill(counts, (byte) 0);
        int numCounts;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < 6; ++i) {
            numCounts = (int) Math.ceil(values[i]);
            tmpInt[i] = numCounts;
            if (min > numCounts) {
                // A new minimum invalidates the earlier ties, so the counts are cleared before
                // this index is recorded.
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
     * Scales the first listed focal length by the 35 mm crop factor of the active area. Returns
     * 0.0 when data is missing, and callers treat any value of 0 or less as unknown. Example: 4.25
     * mm on a 6.4x4.8 mm sensor (8 mm diagonal) gives about 23 mm.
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
        // Only the active part of the pixel array is exposed, so the physical size is reduced in
        // the same proportion.
        if (pixelArray != null && activeArray != null && pixelArray.getWidth() > 0 && pixelArray.getHeight() > 0) {
            width *= (double) activeArray.width() / (double) pixelArray.getWidth();
            height *= (double) activeArray.height() / (double) pixelArray.getHeight();
        }
        double diag = Math.sqrt((width * width) + (height * height));
        // 43.2666 mm is the diagonal of a 35 mm frame
        return diag > 0.0 ? (physicalFocal * 43.2666) / diag : 0.0;
    }

    /**
     * Whole numbers drop the decimals, and others are rounded to one place. Example: 2.0 gives
     * "2x" and 1.26 gives "1.3x". NaN throws through roundDoubleToInt.
     */
    public static String formatZoomFactor(double factor) {
        if (factor == Math.rint(factor)) {
            return ((int) factor) + "x";
        }
        double roundedValue = AppUtils.roundDoubleToInt(factor * 10) / 10.0;
        return roundedValue + "x";
    }

    /**
     * Both overloads tag the value with 0x100000000, the tag that setFontSizeSpan turns into an
     * absolute pixel size.
     */
    public static final long packDoubleToLong(double value) {
        return AppUtils.packFloatBits((float) value, 4294967296L);
    }

    public static final long packIntToLong(int value) {
        return AppUtils.packFloatBits(value, 4294967296L);
    }

    public static final h_2 getWordRangeAt(H_2 layoutResult, int offset) {
        G_2 layoutInput = layoutResult.a_3;
        if (layoutInput.a_3.a.length() != 0) {
            int line = layoutResult.e(offset);
            // The i fallback is used for empty text or when offset sits alone on its line.
            if (offset != 0 && line == layoutResult.e(offset - 1)
                    || offset != layoutInput.a_3.a.length() && line == layoutResult.e(offset + 1)) {
                return layoutResult.a(offset);
            }
        }
        return layoutResult.i(offset);
    }

    public static void throwIllegalCharacter(char c) {
        String hexOfCurrent = Integer.toHexString(c);
        // A char never needs more than four hex digits, so the padding length is never negative.
        // Example: 0xe9 becomes "00e9".
        String paddedHex = "0000".substring(0, 4 - hexOfCurrent.length()) + hexOfCurrent;
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + paddedHex + ")");
    }

    public static final int extractFiveBits(int value, int shift) {
        return (value >> shift) & 0x1F;
    }

    public static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLatin1High(char c) {
        return c >= '\u0080' && c <= '\u00FF';
    }

    public static boolean isUpperOrSpecial(char c) {
        return (c >= 'A' && c <= 'Z')
                || c == '\r'
                || c == '*'
                || c == '>'
                || c == ' '
                || (c >= '0' && c <= '9');
    }

    public static final boolean isPointInside(Z_2 textLayoutState, boolean isStartHandle) {
        boolean inside = false;
        P_2 layoutCoordsState = textLayoutState.d;
        if (layoutCoordsState != null) {
            p_2 layoutCoordinates = layoutCoordsState.c();
            if (layoutCoordinates != null) {
                d_2 bounds = a.a_2.e0(layoutCoordinates);
                long point = textLayoutState.i(isStartHandle);
                float x = a0.c_2.d(point);
                if ((bounds.a_3 <= x) && (x <= bounds.c)) {
                    float y = a0.c_2.e(point);
                    if ((bounds.b <= y) && (y <= bounds.d)) {
                        inside = true;
                    }
                }
            }
        }
        return inside;
    }

    /**
     * True only when bits 32-39 are all zero.
     */
    public static final boolean hasNoHighBits(long value) {
        n_2[] types = m_2.b;
        return (value & 0xff00000000L) == 0L;
    }

    /**
     * isSpaceChar also covers no-break spaces such as U+00A0, which isWhitespace excludes.
     */
    public static boolean isWhitespaceChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static C2.g_2 buildLayoutBuilder(e_2 layoutFn) {
        C2.g_2 layoutBuilder = new C2.g_2();
        layoutBuilder.f = a0.h_2.s(layoutBuilder, layoutBuilder, layoutFn);
        return layoutBuilder;
    }

    // Picks the cheapest encodation mode (0-5) for the text from start on.
    public static int computeLineBreakStrategy(CharSequence text, int start, int initialStrategy) {
        // With nothing left to read, the current mode stays as it is.
        if (start >= text.length()) return initialStrategy;
        float[] scores = new float[6];
        // Each score is the estimated cost of finishing in that mode. The current mode starts at
        // 0, while switching costs 1 from mode 0 or 2 otherwise, and mode 5 adds a further 0.25.
        if (initialStrategy == 0) {
            scores[0] = 0f; scores[1] = 1f; scores[2] = 1f; scores[3] = 1f; scores[4] = 1f; scores[5] = 1.25f;
        } else {
            scores[0] = 1f; scores[1] = 2f; scores[2] = 2f; scores[3] = 2f; scores[4] = 2f; scores[5] = 2.25f;
            scores[initialStrategy] = 0f;
        }
        int i = 0;
        while (true) {
            if (start + i == text.length()) {
                byte[] tmpByte = new byte[6];
                int[] tmpInt = new int[6];
                int minCount = findMinCeilCounts(scores, tmpInt, tmpByte);
                int bestCountSum = 0;
                for (int n = 0; n < 6; ++n) bestCountSum += tmpByte[n];
                // At the end of the text, mode 0 wins whenever it ties the minimum. Another mode
                // wins only if it is the single cheapest, otherwise the result is 1.
                if (tmpInt[0] == minCount) return 0;
                if (bestCountSum == 1 && tmpByte[5] > 0) return 5;
                if (bestCountSum == 1 && tmpByte[4] > 0) return 4;
                if (bestCountSum == 1 && tmpByte[2] > 0) return 2;
                if (bestCountSum == 1 && tmpByte[3] > 0) return 3;
                return 1;
            }
            char c = text.charAt(start + i);
            i++;
            // Mode 0 costs half a unit per digit, so two digits share one unit. Any other
            // character first rounds the pending half up, then costs 1, or 2 for Latin-1 high
            // characters.
            if (isAsciiDigit(c)) {
                scores[0] += 0.5f;
            } else {
                boolean latin1 = isLatin1High(c);
                scores[0] = (float) Math.ceil(scores[0]);
                scores[0] += latin1 ? 2f : 1f;
            }
            boolean upperOr = c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
            // Modes 1 to 3 cost 2/3 for characters in their own set. Others cost more, and Latin-1
            // high characters cost the most.
            if (upperOr) { scores[1] += 0.6666667f; } else if (isLatin1High(c)) { scores[1] += 2.6666667f; } else { scores[1] += 1.3333334f; }
            upperOr = c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
            if (upperOr) { scores[2] += 0.6666667f; } else if (isLatin1High(c)) { scores[2] += 2.6666667f; } else { scores[2] += 1.3333334f; }
            if (isUpperOrSpecial(c)) { scores[3] += 0.6666667f; } else if (isLatin1High(c)) { scores[3] += 4.3333335f; } else { scores[3] += 3.3333333f; }
            if (c >= ' ' && c <= '^') { scores[4] += 0.75f; } else if (isLatin1High(c)) { scores[4] += 4.25f; } else { scores[4] += 3.25f; }
            // Mode 5 costs exactly 1 per character, whatever the character.
            scores[5] += 1f;
            // No decision is made before 4 characters have been scored, unless the text ends
            // first.
            if (i < 4) continue;

            int[] tmpInt = new int[6];
            byte[] tmpByte = new byte[6];
            findMinCeilCounts(scores, tmpInt, tmpByte);
            int bestCountSum = 0;
            for (int n = 0; n < 6; ++n) bestCountSum += tmpByte[n];
            // Mid-text, mode 0 must be strictly cheaper than every other mode.
            if (tmpInt[0] < tmpInt[5] && tmpInt[0] < tmpInt[1] && tmpInt[0] < tmpInt[2] && tmpInt[0] < tmpInt[3] && tmpInt[0] < tmpInt[4]) return 0;
            // Mode 5 wins when it beats mode 0, or when none of modes 1-4 reaches the minimum.
            if (tmpInt[5] < tmpInt[0] || (tmpByte[1] + tmpByte[2] + tmpByte[3] + tmpByte[4]) == 0) return 5;
            if (bestCountSum == 1 && tmpByte[4] > 0) return 4;
            if (bestCountSum == 1 && tmpByte[2] > 0) return 2;
            if (bestCountSum == 1 && tmpByte[3] > 0) return 3;
            // Mode 1 needs a margin of more than one unit over the others, except mode 3. A tie
            // with mode 3 is settled by scanning ahead for '\r', '*' or '>' within the run of
            // mode-3 characters.
            if (tmpInt[1] + 1 < tmpInt[0] && tmpInt[1] + 1 < tmpInt[5] && tmpInt[1] + 1 < tmpInt[4] && tmpInt[1] + 1 < tmpInt[2]) {
                if (tmpInt[1] < tmpInt[3]) return 1;
                if (tmpInt[1] == tmpInt[3]) {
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
     * A NaN factor or one of 1.0 or more returns value unchanged.
     */
    public static final long scaleLongByFloat(float factor, long value) {
        return (Float.isNaN(factor) || factor >= 1.0f) ? value : t_2.b(t_2.d(value) * factor, value);
    }

    /**
     * Each bound is shifted and clamped at 0, and an unbounded max stays unbounded. Example: min
     * 10, max 100 and horizontal -20 give min 0, max 80.
     */
    public static final long offsetConstraints(int horizontal, int vertical, long constraints) {
        int minWidth = O0.a_2.j(constraints) + horizontal;
        if (minWidth < 0) {
            minWidth = 0;
        }
        int maxWidth = O0.a_2.h(constraints);
        if (maxWidth != Integer.MAX_VALUE) {
            maxWidth += horizontal;
            if (maxWidth < 0) {
                maxWidth = 0;
            }
        }
        int minHeight = O0.a_2.i(constraints) + vertical;
        if (minHeight < 0) {
            minHeight = 0;
        }
        int maxHeight = O0.a_2.g(constraints);
        if (maxHeight != Integer.MAX_VALUE) {
            maxHeight += vertical;
            if (!(maxHeight >= 0)) {
                maxHeight = 0;
            }
        }
        return createConstraints(minWidth, maxWidth, minHeight, maxHeight);
    }

    /**
     * Mask bit 1 ignores deltaW and bit 2 ignores deltaH.
     */
    public static long offsetConstraintsWithMask(long packed, int deltaW, int deltaH, int mask) {
        int adjustedW = (mask & 1) != 0 ? 0 : deltaW;
        int adjustedH = (mask & 2) != 0 ? 0 : deltaH;
        return offsetConstraints(adjustedW, adjustedH, packed);
    }

    /**
     * The mask stops the float's sign bit from spreading into the tag bits. Example: 1.0f
     * (0x3F800000) with tag 0x100000000 gives 0x13F800000.
     */
    public static final long packFloatBits(float value, long typeBits) {
        long packed = typeBits | (Float.floatToIntBits(value) & 0xFFFFFFFFL);
        n_2[] types = m_2.b;
        return packed;
    }

    /**
     * Returns MIN_VALUE or MAX_VALUE for any all-digit value longer than 16 digits, even one that
     * fits in a long. Such values are out of duration range anyway and get clamped by
     * convertDurationUnit. A string that is only a sign reaches Long.parseLong("") and throws.
     */
    public static final long parseLongOrSaturate(String s) {
        int len = s.length();
        int start = 0;
        if (len > 0 && k_2.C0("+-", s.charAt(0))) start = 1;
        int rem = len - start;
        if (rem > 16) {
            A2.b_2 range = new A2.d_2(start, k_2.F0(s), 1);
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator it = range.iterator();
                while (((A2.c_2) it).f) {
                    char c = s.charAt(((A2.c_2) it).a());
                    // Any non-digit here means saturation cannot apply, so Long.parseLong runs and
                    // throws NumberFormatException.
                    if ('0' > c || c >= ':') {
                        return Long.parseLong(r_2.A0(s, "+", false) ? k_2.E0(s, 1) : s);
                    }
                }
            }
            // an all-digit value this long saturates instead of being parsed
            if (s.charAt(0) == '-') return Long.MIN_VALUE;
            return Long.MAX_VALUE;
        }
        return Long.parseLong(r_2.A0(s, "+", false) ? k_2.E0(s, 1) : s);
    }

    /**
     * Returns null for cameras without the BACKWARD_COMPATIBLE capability (0) or without a stream
     * configuration map. Every other missing characteristic falls back to a default.
     */
    public static CameraCaps buildCameraInfo(CameraManager cm, String camId, ArrayList<EncoderCaps> avEncCaps) throws CameraAccessException {
        CameraCharacteristics chars = cm.getCameraCharacteristics(camId);
        i_2.d("getCameraCharacteristics(...)", chars);
        int[] caps = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        Set capsSet = caps != null ? j_2.a0(caps) : null;
        Set emptySet = u_2.d;
        if (capsSet == null) capsSet = emptySet;
        if (!capsSet.contains(0)) return null;
        StreamConfigurationMap scm = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (scm == null) return null;

        Integer rawFacing = chars.get(CameraCharacteristics.LENS_FACING);
        // LENS_FACING 0 is FRONT and 2 is EXTERNAL. BACK, or a missing value, becomes "back".
        String facing = "back";
        if (rawFacing != null && rawFacing == 0) {
            facing = "front";
        } else if (rawFacing != null && rawFacing == 2) {
            facing = "external";
        }

        Integer rawSensorOrientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = rawSensorOrientation != null ? rawSensorOrientation.intValue() : 0;

        Rect sensorRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // A missing active array falls back to 1920x1080.
        if (sensorRect == null) sensorRect = new Rect(0, 0, 1920, 1080);

        double fl35mm = calculateFocalLength35mm(chars);
        Float minFocusDistance = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        float minFocus = minFocusDistance != null ? minFocusDistance : 0.0f;

        Range[] fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        List aeFpsRanges = fpsRanges != null ? j_2.Z(fpsRanges) : null;
        List emptyList = s_2.d;
        if (aeFpsRanges == null) aeFpsRanges = emptyList;

        ArrayList fpsUpperValues = new ArrayList<>(j2.m_2.N(aeFpsRanges, 10));
        for (Range r : (List<Range>) aeFpsRanges) fpsUpperValues.add((Integer) r.getUpper());
        ArrayList fpsUppers = new ArrayList<>();
        // Rates whose upper bound is below 10 fps are dropped.
        for (Object u : fpsUpperValues) {
            if (((Integer) u).intValue() >= 10) fpsUppers.add(u);
        }
        List uniqueFps = j2.k_2.c0(j2.k_2.R(fpsUppers));

        // prefer the encoder output sizes, fall back to preview sizes
        Class outputClass = MediaCodec.class;
        // MediaCodec sizes are used when the camera reports any, and SurfaceTexture sizes
        // otherwise. The same class is used later to query frame durations, so the two must stay
        // paired.
        Size[] encoderSizes = scm.getOutputSizes(MediaCodec.class);
        if (encoderSizes == null || encoderSizes.length == 0) outputClass = SurfaceTexture.class;
        Size[] sizes = scm.getOutputSizes(outputClass);
        List sizesList = sizes != null ? j_2.Z(sizes) : null;
        if (sizesList == null) sizesList = emptyList;

        ArrayList filteredSizes = new ArrayList<>();
        for (Object o : sizesList) {
            Size s = (Size) o;
            // Keeps sizes from 640x360 up to 4096 wide that are within 0.02 of 16:9 or 4:3.
            // Example: 1920x1080 (1.778) and 1440x1080 (1.333) pass, but 2560x1080 (2.37) is
            // dropped.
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
            // Duplicate width/height pairs are skipped, and the first occurrence keeps its place.
            if (dedupedSizes.add(new i2.h_2(width, height))) {
                modes.add(s);
            }
        }

        List sortedOutputSizes = j2.k_2.d0(modes, new OrderComparator(0));

        Collection hsSizes;
        if (capsSet.contains(9)) {
            Size[] hsArray = scm.getHighSpeedVideoSizes();
            hsSizes = hsArray != null ? j_2.Z(hsArray) : null;
            if (hsSizes == null) hsSizes = emptyList;
        } else {
            hsSizes = emptyList;
        }

        ArrayList cameraModes = new ArrayList<>();
        Iterator it1 = sortedOutputSizes.iterator();
        Integer maxArea;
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
            long frameDuration = scm.getOutputMinFrameDuration(outputClass, modeSize);
            // The fastest rate comes from the minimum frame duration: 33,333,333 ns gives 30.0
            // fps. A duration of 0 is treated as 30 fps.
            double maxFps = frameDuration > 0L ? 1.0E9d / frameDuration : 30.0d;

            ArrayList filteredFps = new ArrayList<>();
            for (Object fpsFilter : uniqueFps) {
                // The 0.5 slack keeps 60 when the duration is 16,666,667 ns (about 59.99999 fps).
                if (((Integer) fpsFilter).intValue() <= maxFps + 0.5d) {
                    filteredFps.add(fpsFilter);
                }
            }

            int capacity = w_2.a0(j2.m_2.N(avEncCaps, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap fpsPerEncoder = new LinkedHashMap<>(capacity);
            for (EncoderCaps enc : avEncCaps) {
                String codecKey = enc.codec;
                ArrayList validFps = new ArrayList<>();
                for (Object fpsObj : filteredFps) {
                    Integer fpsVal = (Integer) fpsObj;
                    int width = modeSize.getWidth();
                    int height = modeSize.getHeight();
                    int fps = fpsVal;
                    boolean isSupported;
                    try {
                        MediaCodecInfo.VideoCapabilities videoCaps = enc.info.getCapabilitiesForType(enc.mimeType).getVideoCapabilities();
                        i_2.d("getVideoCapabilities(...)", videoCaps);
                        isSupported = videoCaps.areSizeAndRateSupported(width, height, fps);
                    } catch (IllegalArgumentException e) {
                        isSupported = false;
                    }
                    if (isSupported) validFps.add(fpsObj);
                }
                fpsPerEncoder.put(codecKey, validFps);
            }
            // Encoders left with no usable rate at this size are dropped. If none remain, this
            // size produces no mode.
            LinkedHashMap supportedSubset = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) fpsPerEncoder.entrySet()) {
                if (!((List) entry.getValue()).isEmpty()) {
                    supportedSubset.put(entry.getKey(), entry.getValue());
                }
            }
            if (!supportedSubset.isEmpty()) {
                ArrayList allFpsLists = new ArrayList<>();
                for (Object fpsList : supportedSubset.values()) {
                    q_2.P((Iterable) fpsList, allFpsLists);
                }
                // commonFps pools the rates of all remaining encoders, and only encoders that
                // support every pooled rate are kept. Example: h264 [24,30,60] and hevc [24,30]
                // keep only h264 for this size.
                List commonFps = j2.k_2.c0(j2.k_2.R(allFpsLists));
                LinkedHashMap compatibleEncoders = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) supportedSubset.entrySet()) {
                    if (((List) entry.getValue()).containsAll(commonFps)) {
                        compatibleEncoders.put(entry.getKey(), entry.getValue());
                    }
                }
                List videoCodecs = j2.k_2.g0((Iterable) compatibleEncoders.keySet());
                if (videoCodecs.isEmpty()) {
                    // no codec covers every rate: use the longest rate list instead
                    List referenceList = null;
                    // Ties in length keep the first list found.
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
                    videoCodecs = j2.k_2.g0((Iterable) compatibleFallback.keySet());
                    commonFps = referenceList;
                }

                boolean highSpeedSize = false;
                for (Object hsSize : hsSizes) {
                    if (i_2.a((Size) hsSize, modeSize)) {
                        highSpeedSize = true;
                        break;
                    }
                }
                List highSpeedFps;
                if (highSpeedSize) {
                    Range<Integer>[] hsRanges = scm.getHighSpeedVideoFpsRangesFor(modeSize);
                    i_2.d("getHighSpeedVideoFpsRangesFor(...)", hsRanges);
                    ArrayList hsFpsRanges = new ArrayList<>();
                    for (Range<Integer> range : hsRanges) {
                        // Only fixed ranges (lower equal to upper) of at least 120 fps count as
                        // high-speed rates.
                        if (i_2.a(range.getLower(), range.getUpper()) && ((Number) range.getUpper()).intValue() >= 120) {
                            hsFpsRanges.add(range);
                        }
                    }
                    ArrayList hsFpsUppers = new ArrayList<>(j2.m_2.N(hsFpsRanges, 10));
                    for (Range range : (ArrayList<Range>) hsFpsRanges) {
                        hsFpsUppers.add((Integer) range.getUpper());
                    }
                    List modeList = j2.k_2.c0(j2.k_2.R(hsFpsUppers));

                    ArrayList fpsPerCodec = new ArrayList<>();
                    for (Object objFps : modeList) {
                        Integer fpsVal = (Integer) objFps;
                        boolean anyCodecSupports = false;
                        for (Object codecName : videoCodecs) {
                            EncoderCaps encCaps = null;
                            for (EncoderCaps candidate : avEncCaps) {
                                if (i_2.a(candidate.codec, (String) codecName)) {
                                    encCaps = candidate;
                                    break;
                                }
                            }
                            // Codec names in videoCodecs all come from avEncCaps, so a match is
                            // always found.
                            if (encCaps == null) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            int encWidth = modeSize.getWidth();
                            int encHeight = modeSize.getHeight();
                            int fps = fpsVal;
                            boolean isValid = false;
                            try {
                                MediaCodecInfo.VideoCapabilities videoCaps = encCaps.info.getCapabilitiesForType(encCaps.mimeType).getVideoCapabilities();
                                i_2.d("getVideoCapabilities(...)", videoCaps);
                                isValid = videoCaps.areSizeAndRateSupported(encWidth, encHeight, fps);
                            } catch (IllegalArgumentException e) {
                            }
                            // A high-speed rate is kept if at least one chosen codec accepts it at
                            // this size.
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
                // Fixes the codec order in each mode. Codecs with any other name are left out of
                // the mode.
                Iterable codecOrder = l_2.L(new String[]{"h264", "hevc", "av1"});
                ArrayList orderedCodecs = new ArrayList<>();
                for (Object codec : codecOrder) {
                    if (videoCodecs.contains((String) codec)) {
                        orderedCodecs.add(codec);
                    }
                }
                cameraModes.add(new CameraMode(width, height, commonFps, highSpeedFps, orderedCodecs));
            }
        }

        String lensType = "main";
        // Back cameras with a minimum focus distance of 0 (fixed focus) and at most 5,000,000
        // pixels in their largest mode are labelled macro before focal length is considered.
        // Example: 1920x1080 (2,073,600 px) qualifies, but 2592x1944 does not.
        if (facing.equals("back") && minFocus == 0.0f && maxPixels >= 1 && maxPixels < 5000001) {
            lensType = "macro";
        } else if (fl35mm > 0.0d) {
            // Below 20 mm equivalent is ultrawide and above 40 mm is tele. An unknown focal length
            // (0) stays main.
            if (fl35mm < 20.0d) {
                lensType = "ultrawide";
            } else if (fl35mm > 40.0d) {
                lensType = "tele";
            }
        }

        int sdk = Build.VERSION.SDK_INT;
        // Capability 11 is LOGICAL_MULTI_CAMERA, available from API 28. CONTROL_ZOOM_RATIO_RANGE
        // exists only from API 30, so tele presets need API 30 as well.
        boolean logicalMulti = sdk >= 28 && capsSet.contains(11);
        Range<Float> rawZoomRange = sdk >= 30 ? chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) : null;
        List zoomPresets = emptyList;

        if (logicalMulti && sdk >= 28) {
            Set<String> physicalIds = chars.getPhysicalCameraIds();
            i_2.d("getPhysicalCameraIds(...)", physicalIds);
            ArrayList<Double> focalLengths35ForAllCams = new ArrayList<>();
            for (String physId : physicalIds) {
                Double focal;
                try {
                    CameraCharacteristics physChars = cm.getCameraCharacteristics(physId);
                    i_2.d("getCameraCharacteristics(...)", physChars);
                    double physFl = calculateFocalLength35mm(physChars);
                    focal = physFl;
                    // Physical cameras that fail to open or report no usable focal length are left
                    // out.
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
                        // The strict comparison keeps the earlier lens when two lenses are equally
                        // close to 26 mm.
                        if (Double.compare(diff1, diffCur) > 0) {
                            diff1 = diffCur;
                            bestMain = curr;
                        }
                    } while (mainIt.hasNext());
                }
            }
            // Without a physical lens in the 20-40 mm band, the logical camera's own focal length
            // is the reference.
            double referenceFl = bestMain != null ? bestMain.doubleValue() : fl35mm;
            ArrayList lenses = new ArrayList<>();
            // A zoom lower bound below 0.95 adds an ultrawide preset labelled to one decimal.
            // Example: 0.6 gives "0.6x".
            if (rawZoomRange != null && rawZoomRange.getLower().floatValue() < 0.95f) {
                String minLabel = formatZoomFactor(roundFloatToInt(rawZoomRange.getLower().floatValue() * 10) / 10.0d);
                lenses.add(new LensPreset(minLabel, rawZoomRange.getLower().floatValue(), "ultrawide"));
            }

            lenses.add(new LensPreset("1x", 1.0d, "main"));
            if (referenceFl > 0.0d && rawZoomRange != null) {
                ArrayList<Double> focalRatios = new ArrayList<>(j2.m_2.N(focalLengths35ForAllCams, 10));
                for (Double flValue : focalLengths35ForAllCams) {
                    focalRatios.add(Double.valueOf(flValue.doubleValue() / referenceFl));
                }
                ArrayList<Double> teleFactors = new ArrayList<>();
                for (Double ratioVal : focalRatios) {
                    // Lenses at least 1.8 times the reference become tele presets rounded to the
                    // nearest 0.5. Example: 70 mm against 24 mm gives 2.92, which rounds to "3x".
                    // Presets above the zoom upper bound are dropped.
                    if (ratioVal.doubleValue() >= 1.8d) {
                        teleFactors.add(ratioVal);
                    }
                }
                ArrayList supportedTele = new ArrayList<>(j2.m_2.N(teleFactors, 10));
                for (Double factorObj : teleFactors) {
                    supportedTele.add(Double.valueOf(roundDoubleToInt(factorObj.doubleValue() * 2) / 2.0));
                }
                List supportedTeleFactors = j2.k_2.c0(j2.k_2.R(supportedTele));
                ArrayList validZooms = new ArrayList<>();
                for (Object tempZoom : supportedTeleFactors) {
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
            // Presets are published only when there is more than the "1x" entry.
            if (lenses.size() > 1) {
                zoomPresets = lenses;
            }
        }

        String displayString;
        if (facing.equals("front")) {
            displayString = lensType.equals("ultrawide") ? "Frontal gran angular" : "Frontal";
        } else if (facing.equals("external")) {
            displayString = "Externa";
        } else {
            switch (lensType) {
                case "ultrawide":
                    displayString = "Trasera gran angular";
                    break;
                case "macro":
                    displayString = "Trasera macro";
                    break;
                case "tele":
                    displayString = "Trasera teleobjetivo";
                    break;
                default:
                    displayString = "Trasera principal";
                    break;
            }
        }

        Float maxDigitalZoomRaw = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        float maxDigitalZoom = maxDigitalZoomRaw != null ? maxDigitalZoomRaw : 1.0f;
        Range finalZoomRatioRange = null;
        // A degenerate zoom ratio range is ignored in favour of 1 to max digital zoom. If neither
        // applies, the range is null. capZoomRatio still reflects whether the raw range existed.
        if (rawZoomRange != null && rawZoomRange.getUpper().floatValue() > rawZoomRange.getLower().floatValue()) {
            finalZoomRatioRange = rawZoomRange;
        } else if (maxDigitalZoom > 1.0f) {
            Float lower = 1.0f;
            Float upper = maxDigitalZoom;
            finalZoomRatioRange = new Range<>(lower, upper);
        }

        int[] intAfModes = chars.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        Set availableAfModes = intAfModes != null ? j_2.a0(intAfModes) : null;
        if (availableAfModes == null) availableAfModes = emptySet;
        Float rawMinFocus = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        float afFl = rawMinFocus != null ? rawMinFocus : 0.0f;
        boolean manualSensor = capsSet.contains(1);
        k2.b_2 afBuilder = new k2.b_2(10);

        // AF mode 3 is CONTINUOUS_VIDEO and mode 1 is AUTO. Manual focus needs mode 0 (OFF) and a
        // non-zero minimum focus distance, because 0 means fixed focus.
        if (availableAfModes.contains(3)) {
            afBuilder.add("continuous");
        }
        if (availableAfModes.contains(1)) {
            afBuilder.add("auto");
        }
        if (availableAfModes.contains(0) && afFl > 0.0f) {
            afBuilder.add("manual");
        }

        k2.b_2 supportedAfModes = a1.d_2.m(afBuilder);
        Integer maxAfRegion = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        int maxFocusAreas = maxAfRegion != null ? maxAfRegion.intValue() : 0;
        Integer maxAeRegion = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        int maxMeteringAreas = maxAeRegion != null ? maxAeRegion.intValue() : 0;
        Range<Integer> finalEvRange = chars.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // A range of [0, 0] means exposure compensation is unsupported, so it is reported as null.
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
        Set availableAeModes = intAeModes != null ? j_2.a0(intAeModes) : null;
        // Manual exposure needs the MANUAL_SENSOR capability (1) and AE mode OFF (0). ISO and
        // exposure ranges are read only in that case.
        boolean manualExposure = manualSensor && (availableAeModes == null ? emptySet : availableAeModes).contains(0);

        int[] intAwbModes = chars.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        Set availableAwbModes = intAwbModes != null ? j_2.a0(intAwbModes) : null;
        if (availableAwbModes == null) availableAwbModes = emptySet;
        // Manual white balance needs MANUAL_POST_PROCESSING (2) and AWB mode OFF (0). "manual" is
        // appended after the preset modes, which keep WhiteBalance.modes order.
        boolean capAWB = capsSet.contains(2) && availableAwbModes.contains(0);
        k2.b_2 builderAWB = new k2.b_2(10);
        for (i2.h_2 wbOption : (List<i2.h_2>) WhiteBalance.modes) {
            int wbModeInt = ((Number) wbOption.d).intValue();
            String wbModeStr = (String) wbOption.e;
            if (availableAwbModes.contains(wbModeInt)) {
                builderAWB.add(wbModeStr);
            }
        }
        if (capAWB) {
            builderAWB.add("manual");
        }
        k2.b_2 wbModes = a1.d_2.m(builderAWB);
        int[] opticalStab = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        // A value of 1 is ON for both optical and video stabilization modes.
        boolean optStab = opticalStab != null && j_2.M(1, opticalStab);
        int[] videoStab = chars.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        boolean videoStabResult = videoStab != null && j_2.M(1, videoStab);
        // Capability 18 is DYNAMIC_RANGE_TEN_BIT (API 33+). HDR10 also needs a hardware HEVC
        // encoder with a 10-bit profile.
        boolean tenBitOutput = Build.VERSION.SDK_INT >= 33 && capsSet.contains(Integer.valueOf(18));
        boolean hevcTenBitHardware = false;
        for (EncoderCaps encoder : avEncCaps) {
            if (i_2.a(encoder.codec, "hevc") && encoder.hardwareAccelerated && encoder.tenBitProfile) {
                hevcTenBitHardware = true;
                break;
            }
        }

        boolean capZoomRatio = rawZoomRange != null;
        boolean capFlash = i_2.a(chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE);
        boolean capAfRegions = maxFocusAreas > 0;
        boolean capAeRegions = maxMeteringAreas > 0;
        Range isoResult = manualExposure ? chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) : null;
        Range exposureResult = manualExposure ? chars.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE) : null;
        boolean capAeLock = i_2.a(chars.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE), Boolean.TRUE);
        boolean capAWBLock = i_2.a(chars.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE), Boolean.TRUE);
        boolean capHDR10 = tenBitOutput && hevcTenBitHardware;

        ControlCaps controlCaps =
                new ControlCaps(finalZoomRatioRange, capZoomRatio, maxDigitalZoom, capFlash, supportedAfModes, afFl,
                        capAfRegions, capAeRegions, finalEvRange, evStep, isoResult, exposureResult, wbModes, capAWB,
                        optStab, videoStabResult, capAeLock, capAWBLock, capHDR10);

        Integer tsSource = chars.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
        // Source 1 is REALTIME, meaning the timestamps share the elapsedRealtimeNanos base.
        boolean capsTs = tsSource != null && tsSource.intValue() == 1;
        return new CameraCaps(camId, facing, lensType, displayString, fl35mm, sensorOrientation, logicalMulti,
                zoomPresets, cameraModes, controlCaps, capsTs, sensorRect, aeFpsRanges, chars);
    }

    /**
     * Throws unless 0 <= min <= max for both axes. Sizes too large to pack fail later in
     * packConstraints.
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
     * With the first tag and density.n() at most 1.05, the result comes straight from density.O
     * and textScale is not applied. Unknown tags give NaN.
     */
    public static final float convertTextUnitToPx(long unit, float textScale, O0.b_2 density) {
        long textUnit = m_2.b(unit);
        float result;
        if (n_2.a(textUnit, 0x100000000L)) {
            if (!(density.n() > 1.05)) {
                return density.O(unit);
            }
            long scaledUnit = density.Y(textScale);
            result = m_2.c(unit) / m_2.c(scaledUnit);
        } else if (n_2.a(textUnit, 0x200000000L)) {
            result = m_2.c(unit);
        } else {
            return Float.NaN;
        }
        return result * textScale;
    }

    /**
     * Mask bit 2 makes the width unbounded and bit 8 the height, and both mins are 0.
     */
    public static long maxConstraints(int maxWidth, int maxHeight, int mask) {
        int maxW = (mask & 2) != 0 ? Integer.MAX_VALUE : maxWidth;
        int maxH = (mask & 8) != 0 ? Integer.MAX_VALUE : maxHeight;

        return createConstraints(0, maxW, 0, maxH);
    }

    /**
     * Halves round away from zero, so 2.5 gives 3 and -2.5 gives -3. This differs from Math.round,
     * which gives -2.
     */
    public static int roundFloatHalfAway(float value) {
        return (int) (value + (value < 0.0f ? -0.5f : 0.5f));
    }

    /**
     * float1 goes in the high half and float2 in the low half. The sign extension of firstBits is
     * shifted out, and raw bits keep NaN payloads intact.
     */
    public static final long packTwoFloats(float float1, float float2) {
        long firstBits = Float.floatToRawIntBits(float1);
        long packed = Float.floatToRawIntBits(float2) & 0xFFFFFFFFL | firstBits << 32;
        int offsetInit = a0.a_2.b;
        return packed;
    }

    /**
     * Out-of-range values saturate instead of wrapping, and NaN throws.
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
     * Each parameter owns a three-bit group in changed: bits 1-3 for factory, 4-6 for modifier and
     * 7-9 for update. In each group, 4 means changed, 2 means unchanged and 0 means unknown, which
     * is why unknown groups are compared here.
     */
    public static final void AndroidViewComposable(u2.a_2 factory, S0.w_2 modifier, Q.a_2 update, I.p_2 composer, int changed) {
        composer.V(-2032877254);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.h(factory) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.f(modifier) ? 32 : 16;
        }
        int dirtyAll = (changed & 0x180) == 0 ? dirty | (composer.h(update) ? 256 : 128) : dirty;
        // 146 means all three groups are marked unchanged and bit 0 is clear. Only then may the
        // body be skipped.
        if ((dirtyAll & 0x93) == 146 && composer.A()) {
            composer.O();
        } else {
            View view = (View) composer.k(AndroidCompositionLocals_androidKt.f);
            O0.b_2 density = (O0.b_2) composer.k(l0_2.f);
            O0.k_2 layoutDirection = (O0.k_2) composer.k(l0_2.l);
            I.n_2 parentReference = I.d_2.K(composer);
            c0_2 parentContext = I.d_2.L(update, composer);
            UUID saveStateKey = (UUID) a.a_2.Y(new Object[0], null, f_2.f, composer, 3072, 6);
            boolean inputsChanged = composer.f(view) | composer.f(density);
            Object cached = composer.J();
            W_2 empty = I.l_2.a;
            // The holder is rebuilt when view or density changes, or when the slot still holds the
            // empty marker.
            if (inputsChanged || cached == empty) {
                y_2 holder = new y_2(factory, modifier, view, layoutDirection, density, saveStateKey);
                cached = holder;
                S0.e_2 compositionContent = new S0.e_2(parentContext, 1);
                Q.a_2 contentWrapper = new Q.a_2(488261145, compositionContent, true);
                S0.v_2 container = holder.j;
                container.setParentCompositionContext(parentReference);
                container.m.setValue(contentWrapper);
                container.o = true;
                if (container.g == null && !container.isAttachedToWindow()) {
                    throw new IllegalStateException("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.");
                }
                container.c();
                composer.d0(cached);
            }
            y_2 holder = (y_2) cached;
            boolean holderChanged = composer.h(holder);
            Object disposeCallback = composer.J();
            if (holderChanged || disposeCallback == empty) {
                disposeCallback = new S0.b_2(holder, 0);
                composer.d0(disposeCallback);
            }
            I.d_2.d(holder, (u2.c_2) disposeCallback, composer);
            boolean updateChanged = composer.h(holder) | (dirtyAll & 0xe) == 4 | (dirtyAll & 0x70) == 32 | composer.f(layoutDirection);
            Object updateCallback = composer.J();
            if (updateChanged || updateCallback == empty) {
                updateCallback = new S0.c_2(holder, factory, modifier, layoutDirection, 0);
                composer.d0(updateCallback);
            }
            I.d_2.g((u2.a_2) updateCallback, composer);
        }

        s0_2 scope = composer.t();
        if (scope != null) {
            scope.d = new B.a_2(factory, modifier, update, changed, 4);
        }
    }

    public static int roundFloatToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else {
            return Math.round(value);
        }
    }

    /**
     * Mask bit 0x20 replaces the placeholders with the empty list.
     */
    public static C0.b_2 createParagraph(String string, K_2 style, long maxWidth, O0.b_2 density, H0.d_2 fontResolver, s_2 placeholders, int maxLines, int mask) {
        s_2 empty = s_2.d;
        s_2 spanStyles = (mask & 0x20) != 0 ? empty : placeholders;
        return new C0.b_2(new K0.d_2(string, style, spanStyles, empty, fontResolver, density), maxLines, false, maxWidth);
    }

    public static long roundDoubleToLong(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else {
            return Math.round(value);
        }
    }

    public static final d_2 rectFromOffsetAndSize(long offset, long size) {
        float left = a0.c_2.d(offset);
        float top = a0.c_2.e(offset);
        float right = a0.g_2.d(size) + a0.c_2.d(offset);
        float bottom = a0.g_2.b(size) + a0.c_2.e(offset);
        return new d_2(left, top, right, bottom);
    }

    public static final void setColorSpan(Spannable spannable, long color, int start, int end) {
        // 16 marks an unspecified color
        if (color != 16L) {
            spannable.setSpan(new ForegroundColorSpan(I_2.C(color)), start, end, 33);
        }
    }

    public static final void renderTextSelection(boolean readOnly, h_2 layoutResult, Z_2 state, I.p_2 composer, int changed) {
        composer.V(-1344558920);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.g(readOnly) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.f(layoutResult) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.h(state) ? 256 : 128;
        }

        // Same skip rule as above: all three parameters must be unchanged.
        if ((dirty & 0x93) == 146 && composer.A()) {
            composer.O();
        } else {
            int readOnlyBits = dirty & 0xe;
            boolean observerInputsChanged = readOnlyBits == 4 | composer.f(state);
            Object cachedObserver = composer.J();
            W_2 empty = I.l_2.a;
            if (observerInputsChanged || cachedObserver == empty) {
                cachedObserver = new B.W_2(state, readOnly);
                composer.d0(cachedObserver);
            }
            Y_2 stateObserver = (Y_2) cachedObserver;
            boolean managerInputsChanged = composer.h(state) | readOnlyBits == 4;
            Object cachedManager = composer.J();
            if (managerInputsChanged || cachedManager == empty) {
                cachedManager = new a0_2(state, readOnly);
                composer.d0(cachedManager);
            }
            B.n_2 selectionManager = (B.n_2) cachedManager;
            boolean collapsed = J_2.f(state.j().b);
            U.l_2 modifierCompanion = U.l_2.a;
            boolean observerChanged = composer.h(stateObserver);
            Object cachedHandler = composer.J();
            if (observerChanged || cachedHandler == empty) {
                cachedHandler = new b0_2(stateObserver, null);
                composer.d0(cachedHandler);
            }
            l0.c_2.D(selectionManager, readOnly, layoutResult, collapsed, 0L,
                    n0.z_2.a(modifierCompanion, stateObserver, (e_2) cachedHandler), composer, dirty << 3 & 0x3f0);
        }

        s0_2 scope = composer.t();
        if (scope != null) {
            scope.d = new B.g_2(readOnly, layoutResult, state, changed);
        }
    }

    /**
     * Values with the first tag go through density to an absolute pixel size, and the second tag
     * is used as a relative multiplier. Any other tag adds no span.
     */
    public static final void setFontSizeSpan(Spannable spannable, long fontSize, O0.b_2 density, int start, int end) {
        long unitType = m_2.b(fontSize);
        if (n_2.a(unitType, 0x100000000L)) {
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take
            // the span.
            spannable.setSpan(new AbsoluteSizeSpan(roundFloatToInt(density.O(fontSize)), false), start, end, 33);
        } else if (n_2.a(unitType, 0x200000000L)) {
            spannable.setSpan(new RelativeSizeSpan(m_2.c(fontSize)), start, end, 33);
        }
    }

    public static final void composeBoxWithModifier(o_2 modifier, Q.a_2 content, I.p_2 composer, int changed) {
        composer.V(-1177876616);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.f(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }

        if ((changed & 0x30) == 0) {
            dirty |= composer.h(content) ? 32 : 16;
        }

        // 18 means both parameters are marked unchanged and bit 0 is clear.
        if ((dirty & 0x13) == 18 && composer.A()) {
            composer.O();
        } else {
            S0.g_2 measurePolicy = S0.g_2.b;
            int currentCompoundHashValue = composer.P;
            n0_2 localMap = composer.m();
            o_2 finalModifier = U.a_2.d(composer, modifier);
            t0.n_2 factory = t0.i_2.b;
            int contentBits = (dirty << 3 & 0x70 | (dirty >> 3 & 0xe | 0x180)) << 6 & 0x380 | 6;
            composer.X();
            if (composer.O) {
                composer.l(factory);
            } else {
                composer.g0();
            }

            I.d_2.P(composer, measurePolicy, t0.i_2.e);
            I.d_2.P(composer, localMap, t0.i_2.d);
            t0.h_2 setCompositeHash = t0.i_2.f;
            if (composer.O || !i_2.a(composer.J(), currentCompoundHashValue)) {
                A.k_2.l(currentCompoundHashValue, composer, currentCompoundHashValue, setCompositeHash);
            }

            I.d_2.P(composer, finalModifier, t0.i_2.c);
            content.h(composer, contentBits >> 6 & 0xe);
            composer.p(true);
        }

        s0_2 scope = composer.t();
        if (scope != null) {
            scope.d = new S_2(modifier, content, changed, 1);
        }
    }

    public static int sumIntArray(int[] values) {
        int sum = 0;
        for (int value : values) { sum += value; }
        return sum;
    }

    /**
     * The result has two more slots, with elem1 at index and elem2 at index + 1. index must lie in
     * 0..array.length.
     */
    public static final Object[] insertTwoElements(Object[] array, int index, Object elem1, Object elem2) {
        Object[] newArray = new Object[array.length + 2];
        j_2.S(array, newArray, 0, index, 6);
        j_2.Q(array, newArray, index + 2, index, array.length);
        newArray[index] = elem1;
        newArray[index + 1] = elem2;
        return newArray;
    }

    public static final void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Returns the largest value the other dimension may take once this one is packed. The two bit
     * widths must add up to 31, so 13 pairs with 18 (262142) and 18 pairs with 13 (8190).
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
            throw new IllegalArgumentException("Can't represent a size of " + size + " in Constraints");
        }
    }

    public static EncoderCaps buildCodecInfo(String mime, String matchedMime, MediaCodecInfo info, boolean isHw) {
        MediaCodecInfo.CodecCapabilities codecCaps = info.getCapabilitiesForType(matchedMime);
        MediaCodecInfo.VideoCapabilities videoCaps = codecCaps.getVideoCapabilities();
        MediaCodecInfo.CodecProfileLevel[] profiles;
        boolean capTenBit = false;
        if (i_2.a(mime, "hevc")) {
            profiles = codecCaps.profileLevels;
            i_2.d("profileLevels", profiles);
            for (MediaCodecInfo.CodecProfileLevel profileLevel : profiles) {
                // Profile values 2 and 4096 are the Main10 and Main10 HDR10 constants for both
                // HEVC and AV1. The AV1 ones exist from API 29. Other codecs are never flagged as
                // 10-bit.
                if (profileLevel.profile == 2 || profileLevel.profile == 4096) {
                    capTenBit = true;
                    break;
                }
            }
        } else if (i_2.a(mime, "av1") && Build.VERSION.SDK_INT >= 29) {
            profiles = codecCaps.profileLevels;
            i_2.d("profileLevels", profiles);
            for (MediaCodecInfo.CodecProfileLevel profileLevel : profiles) {
                if (profileLevel.profile == 2 || profileLevel.profile == 4096) {
                    capTenBit = true;
                    break;
                }
            }
        }
        String infoName = info.getName();
        i_2.d("getName(...)", infoName);
        Comparable maxWidth = videoCaps.getSupportedWidths().getUpper();
        i_2.d("getUpper(...)", maxWidth);
        int maxWidthInt = ((Number) maxWidth).intValue();
        Comparable maxHeight = videoCaps.getSupportedHeights().getUpper();
        i_2.d("getUpper(...)", maxHeight);
        int maxHeightInt = ((Number) maxHeight).intValue();
        Comparable maxBitrate = videoCaps.getBitrateRange().getUpper();
        i_2.d("getUpper(...)", maxBitrate);
        int maxBitrateInt = ((Number) maxBitrate).intValue();
        return new EncoderCaps(mime, matchedMime, infoName, isHw, maxWidthInt, maxHeightInt, maxBitrateInt, capTenBit, info);
    }

    /**
     * Accepts an optional sign, then 'P', optional days, then an optional 'T' followed by hours,
     * minutes and seconds. Only seconds may carry a fraction. "P" alone, "PT", a second 'T', or a
     * trailing 'T' all throw.
     */
    public static final long parseIsoDuration(String rawValue) {
        int length = rawValue.length();
        if (length == 0) {
            throw new IllegalArgumentException("The string is empty");
        }
        int durationInit = E2.a_2.g;
        char first = rawValue.charAt(0);
        int index;
        if (first != '+' && first != '-') {
            index = 0;
        } else {
            index = 1;
        }
        // A leading '-' negates the total at the end. Each component may still carry its own sign,
        // so "PT+1H-30M" parses.
        boolean negative = index > 0 && rawValue.length() > 0 && equalsIgnoreCaseChar(rawValue.charAt(0), '-', false);
        if (length <= index) {
            throw new IllegalArgumentException("No components");
        }
        if (rawValue.charAt(index) != 'P') {
            throw new IllegalArgumentException();
        }
        index++;
        if (index == length) {
            throw new IllegalArgumentException();
        }
        E2.c_2 previousUnit = null;
        long result = 0L;
        boolean inTimePart = false;
        while (index < length) {
            if (rawValue.charAt(index) == 'T') {
                if (inTimePart || ++index == length) {
                    throw new IllegalArgumentException();
                }
                inTimePart = true;
                continue;
            }
            int end;
            for (end = index; end < rawValue.length(); end++) {
                char c = rawValue.charAt(end);
                // Digits, '+', '-' and '.' all belong to the number. The first other character
                // ends it and must be the unit letter.
                if (('0' > c || c >= ':') && !k_2.C0("+-.", c)) {
                    break;
                }
            }
            String component = rawValue.substring(index, end);
            i_2.d("substring(...)", component);
            if (component.length() == 0) {
                throw new IllegalArgumentException();
            }
            int unitIndex = component.length() + index;
            if (unitIndex < 0 || unitIndex >= rawValue.length()) {
                throw new IllegalArgumentException("Missing unit for value ".concat(component));
            }
            char unitChar = rawValue.charAt(unitIndex);
            index = unitIndex + 1;
            E2.c_2 unit;
            if (!inTimePart) {
                if (unitChar != 'D') {
                    throw new IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: " + unitChar);
                }
                unit = E2.c_2.DAYS;
            } else if (unitChar == 'H') {
                unit = E2.c_2.HOURS;
            } else if (unitChar == 'M') {
                unit = E2.c_2.MINUTES;
            } else if (unitChar == 'S') {
                unit = E2.c_2.SECONDS;
            } else {
                throw new IllegalArgumentException("Invalid duration ISO time unit: " + unitChar);
            }
            // Each unit must come before the previous one in E2.c_2 order, so a repeated unit
            // throws.
            if (previousUnit != null && previousUnit.compareTo(unit) <= 0) {
                throw new IllegalArgumentException("Unexpected order of duration components");
            }
            int dotIndex = k_2.H0(component, '.', 0, false, 6);
            // A fraction is split only for seconds, and only when the dot is not the first
            // character. ".5S" or a fraction on H or M reaches parseLongOrSaturate and fails
            // there.
            if (unit == E2.c_2.SECONDS && dotIndex > 0) {
                String wholePart = component.substring(0, dotIndex);
                i_2.d("substring(...)", wholePart);
                long withWhole = E2.a_2.d(result, convertDurationUnit(parseLongOrSaturate(wholePart), unit));
                String fractionPart = component.substring(dotIndex);
                i_2.d("substring(...)", fractionPart);
                double fraction = Double.parseDouble(fractionPart);
                double nanos = a.a_2.D(fraction, unit, E2.c_2.NANOSECONDS);
                if (Double.isNaN(nanos)) {
                    throw new IllegalArgumentException("Duration value cannot be NaN.");
                }
                long roundedNanos = roundDoubleToLong(nanos);
                long encodedFraction;
                // The fractional part is stored as nanoseconds when it fits. Otherwise it is
                // recomputed as milliseconds and tagged through durationFromMillis.
                if (-4611686018426999999L <= roundedNanos && roundedNanos < 4611686018427000000L) {
                    encodedFraction = roundedNanos << 1;
                    int durationInit2 = E2.a_2.g;
                    int durationJvmInit = E2.b_2.a;
                } else {
                    encodedFraction = durationFromMillis(roundDoubleToLong(a.a_2.D(fraction, unit, E2.c_2.MILLISECONDS)));
                }
                result = E2.a_2.d(withWhole, encodedFraction);
            } else {
                result = E2.a_2.d(result, convertDurationUnit(parseLongOrSaturate(component), unit));
            }
            previousUnit = unit;
        }
        // Example: tagged 1500 ms is 3001, and negating it gives (-1500 << 1) + 1 = -2999, which
        // still has bit 0 set.
        if (negative) {
            // negate the value while keeping the unit flag in the lowest bit
            result = (-(result >> 1) << 1) + ((int) result & 1);
            int durationJvmInit = E2.b_2.a;
        }
        return result;
    }

    /**
     * Converts value from unit into the tagged form. It uses nanoseconds while they fit below
     * 4611686018426999999, and otherwise falls back to clamped milliseconds. Example: 2 hours
     * becomes 7.2e12 ns, encoded as 1.44e13.
     */
    public static final long convertDurationUnit(long value, E2.c_2 unit) {
        i_2.e("unit", unit);
        E2.c_2 nanosUnit = E2.c_2.NANOSECONDS;
        i_2.e("sourceUnit", nanosUnit);
        TimeUnit valueTimeUnit = unit.d;
        TimeUnit nanosTimeUnit = nanosUnit.d;
        // This is the largest count of unit that still fits the nanosecond form. For days it is
        // about 53375, so 60000 days takes the millisecond path.
        long maxValueInUnit = valueTimeUnit.convert(4611686018426999999L, nanosTimeUnit);
        if (-maxValueInUnit <= value && value <= maxValueInUnit) {
            long encodedNanos = nanosTimeUnit.convert(value, valueTimeUnit) << 1;
            int durationInit = E2.a_2.g;
            int durationJvmInit = E2.b_2.a;
            return encodedNanos;
        } else {
            E2.c_2 millisUnit = E2.c_2.MILLISECONDS;
            i_2.e("targetUnit", millisUnit);
            return encodeValue(a.a_2.z(millisUnit.d.convert(value, valueTimeUnit), -4611686018427387903L, 4611686018427387903L));
        }
    }

    /**
     * array needs at least two elements, otherwise the new array size is negative and creation
     * throws.
     */
    public static final Object[] removeTwoElements(Object[] array, int index) {
        Object[] newArray = new Object[array.length - 2];
        j_2.S(array, newArray, 0, index, 6);
        j_2.Q(array, newArray, index, index + 2, array.length);
        return newArray;
    }

    /**
     * The full text is reported, so partialStartOffset -1 tells the input method to replace
     * everything. flags value 1 is FLAG_SINGLE_LINE, set according to the '\n' test.
     */
    public static final ExtractedText toExtractedText(I0.y_2 textFieldValue) {
        ExtractedText extractedText = new ExtractedText();
        String text = textFieldValue.a_3.a;
        extractedText.text = text;
        extractedText.startOffset = 0;
        extractedText.partialEndOffset = text.length();
        extractedText.partialStartOffset = -1;
        long selection = textFieldValue.b;
        extractedText.selectionStart = J_2.e(selection);
        extractedText.selectionEnd = J_2.d(selection);
        extractedText.flags = !k_2.C0(textFieldValue.a_3.a, '\n') ? 1 : 0;
        return extractedText;
    }

    public static final Object[] removeOneElement(Object[] array, int index) {
        Object[] newArray = new Object[array.length - 1];
        j_2.S(array, newArray, 0, index, 6);
        j_2.Q(array, newArray, index, index + 1, array.length);
        return newArray;
    }

    /**
     * '-' and a lone '+' are rejected. Character.digit also accepts non-ASCII decimal digits.
     * Example: "4294967295" is accepted with all bits set, while "4294967296" wraps and returns
     * null.
     */
    public static final i2.p_2 parseIntOrNull(String str) {
        checkRadix(10);
        int len = str.length();
        if (len == 0) {
            return null;
        }

        int result = 0;
        char first = str.charAt(0);
        int pos;
        if (i_2.f(first, 48) < 0) {
            pos = 1;
            if (len == 1 || first != '+') {
                return null;
            }
        } else {
            pos = 0;
        }

        // 119304647 is 4294967295 / 36 rounded down, a cheap first bound. Passing it triggers a
        // single check against the exact radix-10 limit.
        int limit = 119304647;
        for (; pos < len; pos++) {
            int digit = Character.digit((int) str.charAt(pos), 10);
            if (digit < 0) {
                return null;
            }

            if (Integer.compareUnsigned(result, limit) > 0) {
                if (limit != 119304647) {
                    return null;
                }
                limit = Integer.divideUnsigned(-1, 10);
                if (Integer.compareUnsigned(result, limit) > 0) {
                    return null;
                }
            }

            int shifted = result * 10;
            result = digit + shifted;
            // If the sum comes out smaller than the shifted value, the unsigned result wrapped
            // past 32 bits.
            if (Integer.compareUnsigned(result, shifted) < 0) {
                return null;
            }
        }

        return new i2.p_2(result);
    }

    public static final U2.n_2 asJsonDecoder(R2.b_2 decoder) {
        i_2.e("<this>", decoder);
        U2.n_2 jsonDecoder = decoder instanceof U2.n_2 ? (U2.n_2) decoder : null;
        if (jsonDecoder == null) {
            throw new IllegalStateException("This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got "
                    + v2.u_2.a(decoder.getClass()));
        }
        return jsonDecoder;
    }

    public static final long parseUnsignedLong(String text) {
        i_2.e("<this>", text);
        checkRadix(10);
        int length = text.length();
        i2.r_2 parsed = null;
        if (length != 0) {
            int index = 0;
            char first = text.charAt(0);
            boolean validStart = true;
            if (i_2.f(first, 48) < 0) {
                index = 1;
                if (length == 1 || first != '+') {
                    validStart = false;
                }
            }
            if (validStart) {
                long radix = 10;
                long value = 0L;
                // 512409557603043100 is the unsigned 64-bit maximum divided by 36. It is refined
                // to the radix-10 limit the first time it is exceeded.
                long limit = 512409557603043100L;
                while (true) {
                    if (index >= length) {
                        parsed = new i2.r_2(value);
                        break;
                    }
                    int digit = Character.digit((int) text.charAt(index), 10);
                    if (digit < 0) {
                        break;
                    }
                    if (Long.compareUnsigned(value, limit) > 0) {
                        if (limit != 512409557603043100L) {
                            break;
                        }
                        limit = Long.divideUnsigned(-1L, radix);
                        if (Long.compareUnsigned(value, limit) > 0) {
                            break;
                        }
                    }
                    long shifted = value * radix;
                    value = (digit & 0xffffffffL) + shifted;
                    if (Long.compareUnsigned(value, shifted) < 0) {
                        break;
                    }
                    index++;
                }
            }
        }

        if (parsed == null) {
            r_2.w0(text);
            throw null;
        }
        return parsed.d;
    }

    /**
     * Each threshold is 2^n - 1, because a max is stored plus one and must still fit in n bits.
     * Example: 8190 needs 13 bits, but 8191 needs 15.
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
     * Only radixes 2 to 36 are accepted.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(A.k_2.i("radix ", radix, " was not in valid range ")
                    .append(new A2.d_2(2, 36, 1)).toString());
        }
    }

    public static final o_2 withGraphicsLayer(o_2 modifier, M_2 shape) {
        return androidx.compose.ui.graphics.a_2.b(modifier, 0.0f, 0.0f, shape, true, 124927);
    }

    /**
     * width comes from the high 32 bits of size and height from the low 32.
     */
    public static final long constrainPackedSize(long constraints, long size) {
        int width = (int) (size >> 32);
        int height = (int) (size & 0xFFFFFFFFL);
        int constrainedWidth = a.a_2.y(width, O0.a_2.j(constraints), O0.a_2.h(constraints));
        int constrainedHeight = a.a_2.y(height, O0.a_2.i(constraints), O0.a_2.g(constraints));
        return l0.c_2.B(constrainedWidth, constrainedHeight);
    }

    public static final long mergeConstraints(long outerConstraints, long innerConstraints) {
        int minWidth = a.a_2.y(O0.a_2.j(innerConstraints), O0.a_2.j(outerConstraints), O0.a_2.h(outerConstraints));
        int maxWidth = a.a_2.y(O0.a_2.h(innerConstraints), O0.a_2.j(outerConstraints), O0.a_2.h(outerConstraints));
        int minHeight = a.a_2.y(O0.a_2.i(innerConstraints), O0.a_2.i(outerConstraints), O0.a_2.g(outerConstraints));
        int maxHeight = a.a_2.y(O0.a_2.g(innerConstraints), O0.a_2.i(outerConstraints), O0.a_2.g(outerConstraints));
        return createConstraints(minWidth, maxWidth, minHeight, maxHeight);
    }

    public static final int clampHeight(long constraints, int height) {
        return a.a_2.y(height, O0.a_2.i(constraints), O0.a_2.g(constraints));
    }

    public static final int clampWidth(long constraints, int width) {
        return a.a_2.y(width, O0.a_2.j(constraints), O0.a_2.h(constraints));
    }

    /**
     * Packs four bounds into one long: bits 0-1 hold a width-size flag, then minWidth, minHeight,
     * maxWidth and maxHeight follow in that order. Width gets widthBits bits and height gets the
     * rest of 31, and the two halves of 31 plus the 2 flag bits fill all 64. Example: widthBits 15
     * puts minWidth in bits 2-16, minHeight in 17-32, maxWidth in 33-47 and maxHeight in 48-63.
     */
    public static final long packConstraints(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        int heightOrMin;
        // An unbounded max is stored as 0, so only the min has to fit. In that case the field
        // width is sized from the min.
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
        // constraintsBitsFor returns 0xFF for sizes it cannot hold, so an oversized dimension
        // always fails this check rather than being silently truncated.
        if (heightBits + widthBits > 31) {
            throw new IllegalArgumentException("Can't represent a width of " + widthOrMin + " and height of " + heightOrMin + " in Constraints");
        }
        // max values are stored plus one so that Integer.MAX_VALUE becomes 0
        int maxWidthPlusOne = maxWidth + 1;
        // Integer.MAX_VALUE + 1 wraps to a negative number. ANDing with the inverted sign mask
        // turns any negative into 0 and leaves non-negative values unchanged.
        int encodedMaxWidth = maxWidthPlusOne & ~(maxWidthPlusOne >> 31);
        int maxHeightPlusOne = maxHeight + 1;
        int encodedMaxHeight = maxHeightPlusOne & ~(maxHeightPlusOne >> 31);

        // The flag maps widthBits 13, 15, 16 and 18 to 0, 1, 2 and 3. Any decoder has to use the
        // same mapping.
        int widthFlag = widthBits == 18 ? 3 : (widthBits == 15 ? 1 : (widthBits == 16 ? 2 : 0));
        // Works out to widthBits - 13 (0, 2, 3 or 5), so the height fields start right after the
        // width fields: minHeight at bit 2 + widthBits and maxHeight at bit 33 + widthBits.
        int heightShift = 3 * ((widthFlag & 2) >> 1) + ((widthFlag & 1) << 1);
        return (long) encodedMaxWidth << 33 | (widthFlag | (long) minWidth << 2) | (long) minHeight << heightShift + 15
                | (long) encodedMaxHeight << heightShift + 46;
    }

    public static H0.e_2 createTextMetrics(Context context) {
        C1.b_2 spanChecker = new C1.b_2(5);
        context.getApplicationContext();
        // Font weight adjustment exists only from API 31, and earlier releases use 0.
        int fontWeightAdjustment = Build.VERSION.SDK_INT >= 31 ? H0.l_2.a.a(context) : 0;
        H0.a_2 adjustment = new H0.a_2(fontWeightAdjustment);
        return new H0.e_2(spanChecker, adjustment);
    }

    public static float distanceFloat(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float distanceInt(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Tags a millisecond count with bit 0 set. Example: 5000 becomes 10001.
     */
    public static final long encodeValue(long rawValue) {
        int durationInit = E2.a_2.g;
        int durationJvmInit = E2.b_2.a;
        return (rawValue << 1) + 1L;
    }

    /**
     * For kind 23, hashCode is derived from toString, so equal names give equal hashes.
     */
    @Override
    public int hashCode() {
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
                String name = v2.u_2.a(getClass()).b();
                i_2.b(name);
                return name;
            }
            default:
                return super.toString();
        }
    }
}

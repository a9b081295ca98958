/*
 * Builds a ColorStateList from a selector XML resource. createFromXml skips to the first start tag
 * and hands off to createFromXmlInner, which walks the selector's direct item children. Each item
 * yields a base colour (possibly taken from a nested list's default), an optional alpha multiplier
 * and an optional target lightness; when a target is given, nested bisections search for a colour
 * of similar hue with that L*. Item attributes other than the colour and alpha ones become the
 * state spec. Colours and specs collect in growable arrays, trimmed to size at the end.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

import styles.ColorStateListAttrs;

public abstract class ColorStateListInflater {
    /**
     * One reusable TypedValue per thread, so resolving colour references allocates at most once
     * per thread and is never shared between threads.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();
    public static ColorStateList createFromXml(Resources res, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int type;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        do {
            type = parser.next();
        } while (type != 2 && type != 1);
        if (type != 2) throw new XmlPullParserException("No start tag found");
        return createFromXmlInner(res, parser, attrs, theme);
    }
    public static ColorStateList createFromXmlInner(Resources resources, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        int type;
        String name = parser.getName();
        // The root element must be a selector, otherwise parsing fails with the parser's position
        // in the message.
        if (!name.equals("selector")) {
            String desc = parser.getPositionDescription();
            throw new XmlPullParserException(desc + ": invalid color state list tag " + name);
        }
        // Only tags exactly one level below the selector count as items; deeper tags, text and end
        // tags are skipped by the continues below.
        int innerDepth = parser.getDepth() + 1;
        int i = 20;
        int[][] stateSpecList = new int[i][];
        int[] colorList = new int[i];
        int listSize = 0;
        while (true) {
            type = parser.next();
            if (type == 1) break;
            int depth = parser.getDepth();
            // An end tag (type 3) shallower than the items means the selector itself has closed.
            if (depth < innerDepth && type == 3) break;
            if (type == 2 && depth <= innerDepth) {
                boolean isItem = parser.getName().equals("item");
                if (!isItem) continue;
            } else {
                continue;
            }
            // Fallback colour used whenever the item gives no colour attribute; as hex it is
            // 0xFFFF00FF.
            int baseColor = -65281;
            int[] layoutSize = ColorStateListAttrs.itemAttributes;
            TypedArray a;
            // With a theme, theme attributes in the item are resolved; without one only plain
            // resource attributes are read.
            if (theme == null) {
                a = resources.obtainAttributes(attrs, layoutSize);
            } else {
                a = theme.obtainStyledAttributes(attrs, layoutSize, 0, 0);
            }

            int colorId = a.getResourceId(0, -1);
            int baseFlags;
            // A resource id on index 0 means the colour is a reference that may point at another
            // colour state list.
            boolean isAdaptiveColor = colorId != -1;
            if (isAdaptiveColor) {
                ThreadLocal ttlValue = typedValueCache;
                TypedValue typedValue = (TypedValue) ttlValue.get();
                if (typedValue == null) {
                    typedValue = new TypedValue();
                    ttlValue.set(typedValue);
                }
                boolean resolveRefs = true;
                resources.getValue(colorId, typedValue, resolveRefs);
                int typeRange = typedValue.type;
                // Anything that is not a plain color value is read as a nested color state list
                if (typeRange < 28 || typeRange > 31) {
                    try (XmlResourceParser xmlResource = resources.getXml(colorId)) {
                        // A nested list contributes only its default color. Any failure while
                        // loading it falls back to reading the attribute directly. The nested
                        // parser is closed either way.
                        ColorStateList xmlColorList = createFromXml(resources, xmlResource, theme);
                        baseFlags = xmlColorList.getDefaultColor();
                    } catch (Exception ex) {
                        baseFlags = a.getColor(0, baseColor);
                    }
                } else {
                    baseFlags = a.getColor(0, baseColor);
                }
            } else {
                baseFlags = a.getColor(0, baseColor);
            }
            // The alpha multiplier defaults to 1; index 1 takes precedence over index 3.
            float mutable = 1.0f;
            boolean hasColor = a.hasValue(1);
            if (hasColor) {
                float colorValue = a.getFloat(1, 1.0f);
                mutable = colorValue;
            } else {
                boolean hasAlpha = a.hasValue(3);
                if (hasAlpha) {
                    float alphaValue = a.getFloat(3, 1.0f);
                    mutable = alphaValue;
                }
            }
            int sdkSDK_INT = Build.VERSION.SDK_INT;
            boolean isAndroidS = sdkSDK_INT >= 31;
            float hasColorContrast;
            // Index 2 is read only on API 31 and later; otherwise index 4 is used. The default of
            // -1 marks the target lightness as absent.
            if (isAndroidS && a.hasValue(2)) {
                float contrastValue = a.getFloat(2, -1.0f);
                hasColorContrast = contrastValue;
            } else {
                float contrastValue = a.getFloat(4, -1.0f);
                hasColorContrast = contrastValue;
            }
            // The typed array is recycled before the raw attributes are scanned and must not be
            // read after this point.
            a.recycle();
            int j = 0;
            int indexCount = attrs.getAttributeCount();
            int[] attrsResIds = new int[indexCount];
            // The colour, alpha and two further attribute ids are excluded; every other attribute
            // becomes a state, kept positive when its value is true and negated when false,
            // following the StateSet convention that negative ids must be absent.
            for (int i1 = 0; i1 < indexCount; i1++) {
                int attrRes = attrs.getAttributeNameResource(i1);
                if (attrRes != android.R.attr.color && attrRes != android.R.attr.alpha && attrRes != 2130771968 && attrRes != 2130771981) {
                    boolean specValue = attrs.getAttributeBooleanValue(i1, false);
                    if (!specValue) {
                        attrRes = -attrRes;
                    }
                    int[] tempResIds = attrsResIds;
                    int index = j;
                    j = index + 1;
                    tempResIds[index] = attrRes;
                }
            }
            // The scratch array is sized for all attributes, so it is trimmed to the j entries
            // actually written.
            int[] trimmedAttrsResIds = StateSet.trimStateSet(attrsResIds, j);
            // A target lightness counts only when it lies within 0..100 inclusive.
            boolean hasColorContrast_ = hasColorContrast >= 0.0f;
            if (hasColorContrast_) {
                boolean lessThanMax = hasColorContrast <= 100.0f;
                if (lessThanMax) {
                    hasColorContrast_ = true;
                } else {
                    hasColorContrast_ = false;
                }
            }
            // The colour is recomputed only when the alpha multiplier differs from 1 or a valid
            // target is set; otherwise the base colour is stored unchanged.
            boolean notFullyOpaque = mutable != 1.0f;
            if (notFullyOpaque || hasColorContrast_) {
                // Adding 0.5 before truncating rounds: alpha 255 times 0.5 gives 128. The result
                // is then clamped to 0..255.
                float opacity = Color.alpha(baseFlags) * mutable + 0.5f;
                int alpha2 = (int) opacity;
                if (alpha2 < 0) {
                    alpha2 = 0;
                } else if (alpha2 > 255) {
                    alpha2 = 255;
                }
                if (hasColorContrast_) {
                    CamColor contrastCamColor = CamColor.fromColor(baseFlags);
                    D65Illuminant whitePointD65Illuminant = D65Illuminant.DEFAULT;
                    float matchToneContrast = contrastCamColor.chroma;
                    // Near-grey colours (chroma below 1) and targets that round to 0 or 100 skip
                    // the search and take the plain tone for that lightness.
                    if (!(matchToneContrast < 1.0) && !(Math.round(hasColorContrast) <= 0.0) && !(Math.round(hasColorContrast) >= 100.0)) {
                        float fetchHue;
                        // The hue is clamped into 0..360 before searching.
                        if (contrastCamColor.hue < 0.0f) {
                            fetchHue = 0.0f;
                        } else {
                            fetchHue = Math.min(360.0f, contrastCamColor.hue);
                        }
                        float lowestChroma = 0.0f;
                        float fetchChroma = matchToneContrast;
                        CamColor fetchedAccurateColor = null;
                        boolean firstIteration = true;
                        boolean resolved = false;
                        // Bisect the chroma; for each chroma bisect the lightness until the requested L* is met
                        while (Math.abs(lowestChroma - matchToneContrast) >= 0.4f) {
                            float lastReXYZDifference = 1000.0f;
                            float lastRelativeColorChromaDifference = 1000.0f;
                            float lowerChromaBound = 0.0f;
                            float upperChromaBound = 100.0f;
                            CamColor fetched = null;
                            // For a fixed chroma, the first fromJch argument is bisected between 0
                            // and 100 until the bounds are within 0.01.
                            while (Math.abs(lowerChromaBound - upperChromaBound) > 0.01f) {
                                float chromaRange = upperChromaBound - lowerChromaBound;
                                float fetchedChroma = (chromaRange / 2.0f) + lowerChromaBound;
                                CamColor candidateCam = CamColor.fromJch(fetchedChroma, fetchChroma, fetchHue);
                                int relativeColor = candidateCam.toColor(whitePointD65Illuminant);
                                int fetchedColorRed = Color.red(relativeColor);
                                float redLinear = ColorUtils.linearize(fetchedColorRed);
                                int fetchedColorGreen = Color.green(relativeColor);
                                float greenLinear = ColorUtils.linearize(fetchedColorGreen);
                                int fetchedColorBlue = Color.blue(relativeColor);
                                float blueLinear = ColorUtils.linearize(fetchedColorBlue);
                                float[] srgbToXyzMatrix = ColorUtils.SRGB_TO_XYZ[1];
                                // Relative luminance Y comes from the linearised channels and the
                                // second row of the sRGB-to-XYZ matrix.
                                float linrgbX = (redLinear * srgbToXyzMatrix[0]) + (greenLinear * srgbToXyzMatrix[1]) + (blueLinear * srgbToXyzMatrix[2]);
                                float linrgbY = linrgbX / 100.0f;
                                boolean yX = linrgbY <= 0.008856452f;
                                float fXyzSuperThresholdY = 903.2963f;
                                // Standard CIE L* from Y/100: a linear segment below 0.008856,
                                // otherwise 116·cbrt(Y) - 16; for example Y/100 = 0.18 gives about
                                // 49.5.
                                if (yX) {
                                    fXyzSuperThresholdY *= linrgbY;
                                } else {
                                    double linrgbYCubed = (double) linrgbY;
                                    fXyzSuperThresholdY = 116.0f * ((float) Math.cbrt(linrgbYCubed)) - 16.0f;
                                }
                                float fetchedLStar = Math.abs(hasColorContrast - fXyzSuperThresholdY);
                                // A candidate within 0.2 of the target L* is converted back and
                                // rebuilt at the requested hue; it is accepted only if that colour
                                // difference is at most 1.0.
                                if (fetchedLStar < 0.2f) {
                                    CamColor inViewingConditions = CamColor.fromColor(relativeColor);
                                    CamColor reOpaqueStampedContrast = CamColor.fromJch(inViewingConditions.lightness, inViewingConditions.chroma, fetchHue);
                                    float aHelp = reOpaqueStampedContrast.jStar - inViewingConditions.jStar;
                                    float bHelp = reOpaqueStampedContrast.aStar - inViewingConditions.aStar;
                                    float aHelpSquare = aHelp * aHelp;
                                    float bHelpSquare = bHelp * bHelp;
                                    float jHelp = reOpaqueStampedContrast.bStar - inViewingConditions.bStar;
                                    float jHelpSquare = jHelp * jHelp;
                                    float aHelpSquarePlusBHelpSquare = aHelpSquare + bHelpSquare;
                                    float relativeColorChromaDifference = (float) (Math.pow(Math.sqrt(aHelpSquarePlusBHelpSquare + jHelpSquare), 0.63) * 1.41);
                                    if (relativeColorChromaDifference <= 1.0f) {
                                        fetched = inViewingConditions;
                                        lastRelativeColorChromaDifference = relativeColorChromaDifference;
                                        lastReXYZDifference = fetchedLStar;
                                    }
                                }
                                // Exact agreement on both measures ends the inner search at once.
                                if (lastReXYZDifference == 0.0f && lastRelativeColorChromaDifference == 0.0f) {
                                    break;
                                }
                                // A candidate darker than the target raises the lower bound,
                                // otherwise the upper bound drops.
                                if (fXyzSuperThresholdY < hasColorContrast) {
                                    lowerChromaBound = fetchedChroma;
                                } else {
                                    upperChromaBound = fetchedChroma;
                                }
                            }
                            CamColor camColor = fetched;
                            // The first pass tries the original chroma; success there is used
                            // directly. On failure the chroma is set halfway between the floor and
                            // the original.
                            if (firstIteration) {
                                if (camColor != null) {
                                    baseFlags = camColor.toColor(whitePointD65Illuminant);
                                    resolved = true;
                                    break;
                                }
                                fetchChroma = (matchToneContrast - lowestChroma) / 2.0f + lowestChroma;
                                firstIteration = false;
                            } else {
                                // A failed chroma becomes the new ceiling; a successful one raises
                                // the floor and is remembered as the best match so far.
                                if (camColor == null) {
                                    matchToneContrast = fetchChroma;
                                } else {
                                    fetchedAccurateColor = camColor;
                                    lowestChroma = fetchChroma;
                                }
                                fetchChroma = (matchToneContrast - lowestChroma) / 2.0f + lowestChroma;
                            }
                        }
                        // If nothing matched, the last successful colour is used, or the plain
                        // tone for the target lightness if there was none.
                        if (!resolved) {
                            if (fetchedAccurateColor == null) {
                                baseFlags = ColorUtils.colorFromLstar(hasColorContrast);
                            } else {
                                baseFlags = fetchedAccurateColor.toColor(whitePointD65Illuminant);
                            }
                        }
                    } else {
                        baseFlags = ColorUtils.colorFromLstar(hasColorContrast);
                    }
                }
                // The RGB bits are kept and the alpha byte is replaced by the rounded, clamped
                // alpha.
                baseFlags = (baseFlags & 0xffffff) | (alpha2 << 24);
            }
            int newCount = listSize + 1;
            int[] colors = colorList;
            int bestCount = colors.length;
            boolean colorListHasSpace = newCount <= bestCount;
            // Capacity grows to 8 when at most 4 entries exist, otherwise it doubles; from the
            // initial 20, the 21st item grows the array to 40.
            if (!colorListHasSpace) {
                int listShape = listSize;
                if (listSize <= 4) {
                    listShape = 8;
                } else {
                    int listShape1 = listShape * 2;
                    listShape = listShape1;
                }
                int[] grownColors = new int[listShape];
                System.arraycopy(colors, 0, grownColors, 0, listSize);
                colors = grownColors;
            }
            colors[listSize] = baseFlags;
            colorList = colors;
            int[][] specs = stateSpecList;
            int specCapacity = specs.length;
            boolean stateSpecListHasSpace = newCount <= specCapacity;
            if (!stateSpecListHasSpace) {
                // The larger state-spec array is created reflectively with the same component
                // type, int[].
                Class listShape2 = specs.getClass().getComponentType();
                int listShape3 = listSize;
                if (listSize <= 4) {
                    listShape3 = 8;
                } else {
                    int listShape4 = listShape3 * 2;
                    listShape3 = listShape4;
                }
                Object instance = Array.newInstance(listShape2, listShape3);
                specs = (int[][]) instance;
                System.arraycopy(stateSpecList, 0, specs, 0, listSize);
            }
            specs[listSize] = trimmedAttrsResIds;
            stateSpecList = specs;
            listSize = newCount;
        }
        // Copies exactly listSize entries so the ColorStateList gets arrays without unused
        // capacity.
        int[] flags = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, flags, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, flags);
    }
}

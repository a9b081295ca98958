/*
 * Wraps an XML resource parser for reading vector-drawable attributes from a TypedArray, and
 * accumulates the configuration-change mask of every array read through it. Each getter reads the
 * attribute only when b_2.a accepts the parser and attribute name, and otherwise keeps a default.
 * Every getter ORs the array's changing configurations into changingConfigs, even when nothing was
 * read. Equality and hashing cover the parser and that accumulated mask.
 */
package drawable.vector;

import outline.StringOutlines;

import pool.ArrayPool;

import D1.f_2;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.TypedValue;

import X0.b_2;
import v2.i_2;

/**
 * A holder for the XmlPull parser and the attribute configurations.
 */
public final class AndroidVectorParser {
  public final XmlResourceParser parser;
  /** The current configurations. */
  public int changingConfigs;

  public final ArrayPool scratch;

  /**
   * Creates the parser with the XmlPull parser.
   *
   * @param xmlParser The XmlPull parser.
   */
  public AndroidVectorParser(XmlResourceParser xmlParser) {
    parser = xmlParser;
    changingConfigs = 0;
    scratch =
        new ArrayPool(
            23,
false
);
scratch.data = new float[64];
  }

  public f_2 getComplexColor(
      TypedArray a,
      Resources.Theme theme,
      String attrName,
      int index
  ) {
    f_2 value = null;
    if (b_2.a(parser, attrName)) {
      TypedValue tv = new TypedValue();
      a.getValue(index, tv);
      // A value in the color-int type range is wrapped directly. Anything else is taken as a
      // resource id and resolved by f_2.c with the theme.
      if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        value = new f_2(tv.data, (Object) null);
      } else {
        Resources             resources  = a.getResources();
        int color = a.getResourceId(index, 0);
        try {
          value = f_2.c(resources, color, theme);
        } catch (Exception e) {
          Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
        }
      }
    }
    if (value == null) {
      value = new f_2(0, (Object) null);
    }
    // The mask is merged even when the attribute was absent, so it reflects every array that was
    // read.
    addConfigurations(a.getChangingConfigurations());
    return value;
  }

  public float getFloat(TypedArray a, String attrName, int index,
                        float defaultValue
  ) {
    if (b_2.a(parser, attrName)) {
      defaultValue = a.getFloat(index, defaultValue);
    }
    addConfigurations(a.getChangingConfigurations());
    return defaultValue;
  }

  public void addConfigurations(int configs) {
    // The bitwise OR keeps earlier bits, so adding 0x1 and then 0x4 leaves 0x5.
    changingConfigs |= configs;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof AndroidVectorParser)) return false;
    AndroidVectorParser androidVectorParser = (AndroidVectorParser) other;
    return (i_2.a(parser, androidVectorParser.parser)
      && changingConfigs == androidVectorParser.changingConfigs);
  }

  @Override
  public int hashCode() {
    // The hash depends on changingConfigs, so it changes whenever addConfigurations adds new bits.
    return Integer.hashCode(changingConfigs)
+ parser.hashCode() * 31;
  }

  @Override
public String toString() {
return StringOutlines.appendAndToString(
new StringBuilder(
"AndroidVectorParser(xmlParser="
).append(parser).
append(", config="), changingConfigs, ')'
);
}
}

/*
 * Resolves a theme attribute that refers to a text style and returns that style's textSize in
 * pixels, or -1 when the style sets none.
 */
package de.sylarex.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class TextStyleUtil
{
  private static final String TAG = "TextStyleUtil";

  public static final int getTextStyleHeight(Context context, int resTextStyle)
  {
    CrashLogger.debug(TAG, "AndLib getTextStyleHeightValue()");
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // With resolveRefs true, resourceId receives the style that the attribute refers to.
    theme.resolveAttribute(resTextStyle, typedValue, true);
    int[] textSizeAttr = { android.R.attr.textSize };
    TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
    int indexOfAttrTextSize = 0;
    int selectedSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
    // Recycled only after the size has been read from it.
    a.recycle();
    return selectedSize;
  }
}

/*
 * Builds an alpha fade from fromAlpha to toAlpha that waits startOffset milliseconds and then
 * lasts duration milliseconds; nothing is started here.
 */
package de.sylarex.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil
{
  public static final Animation createAlphaAnimation(float fromAlpha, float toAlpha, int startOffset, int duration)
  {
    Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
    anim.setDuration(duration);
    anim.setStartOffset(startOffset);
    return anim;
  }
}

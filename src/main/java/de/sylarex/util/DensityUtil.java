package de.sylarex.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil
{
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static int dpToPx(int dp)
	{
		return dpToPx(null, dp);
	}

	public static int dpToPx(Context context, int dp)
	{
		// Without a context the system resources are used.
		Resources resources = context != null ? context.getResources() : Resources.getSystem();
		float density = resources.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, which gives 5 px.
		return (int) ((dp * density) + 0.5f);
	}

	public static float dpToPxFloat(Context context, int dp)
	{
		Resources resources = context != null ? context.getResources() : Resources.getSystem();
		float density = resources.getDisplayMetrics().density;
		// Adds the same offset but keeps the fraction, so 3 dp at density 1.5 gives 5.0.
		return ((dp * density) + 0.5f);
	}
}

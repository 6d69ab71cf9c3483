/*
 * Converts dp to pixels and reports the screen width from the display metrics.
 */
package com.eldaro.tool;

import android.content.Context;

public class ScreenSizeUtil {

	public static int Dp2Px(Context context, float dp) {
		// Rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

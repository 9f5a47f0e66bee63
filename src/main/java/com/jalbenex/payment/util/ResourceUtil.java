/*
 * Looks up resource ids by name and type at run time in the application's own package. Each getter
 * only fixes the resource type passed to getIdentifier.
 */
package com.jalbenex.payment.util;

import android.content.Context;

/** Looks the SDK's resources up by name in the application's package. */
public final class ResourceUtil {
	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
		// rather than an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Reports whether the device runs API level 11 (Honeycomb) or newer.
 */
package at.selroria.urtikaria.helper;

import android.os.Build;

public class VersionHelper {

	private VersionHelper() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

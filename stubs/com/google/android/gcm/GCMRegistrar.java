// Stand-in for Google's GCM client library, which no registry serves: the members that SplashActivity calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

public final class GCMRegistrar {

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("GCM needs API level 8");
		}
	}

	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getPermissionInfo(context.getPackageName() + ".permission.C2D_MESSAGE", 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("The manifest does not define " + e.getMessage());
		}
	}

	/**
	 * Returns the stored id as is; the real library returns an empty string after the app's
	 * version code changes.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
		context.startService(intent.putExtra("sender", String.join(",", senderIds)));
	}
}

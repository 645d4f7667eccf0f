/*
 * Answers device feature questions from the package manager and caches each answer in a static
 * field, so the system is asked only once per process.
 */
package device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures
{
	public static Boolean isWatchCached;
	public static Boolean isCnGoogleCached;
	public static Boolean extraFeatureCached;
	public static Boolean spareFeatureCached;

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static boolean isWatch(Context self)
	{
		final PackageManager pmObj = self.getPackageManager();

		// The cache ignores which Context asked, so the first answer is reused for every later
		// call.
		if (isWatchCached == null)
		{
			isWatchCached = pmObj.hasSystemFeature(PackageManager.FEATURE_WATCH);
		}

		return isWatchCached;
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static boolean isCnGoogleWatch(Context self)
	{
		if (!isWatch(self))
		{
			return false;
		}

		// Watches below N qualify without the feature check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			return true;
		}

		if (isCnGoogleCached == null)
		{
			isCnGoogleCached = self.getPackageManager()
					.hasSystemFeature("cn.google");
		}

		// A true result therefore needs a watch on API level N or later but below O, with the
		// feature present; on O and later this returns false.
		return isCnGoogleCached && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
	}
}

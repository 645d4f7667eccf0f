package fenratra

import platform.SuppressionBase

/**
 * Uses [Throwable.addSuppressed] unless running on Android below API level 19,
 * where the base implementation is used.
 */
public open class SuppressionCompat : SuppressionBase() {
  override fun addSuppressed(cause: Throwable, exception: Throwable) {
    val sdkVersion = SdkVersionHolder.sdkInt
    // An unknown SDK level, such as when running off Android, uses Throwable.addSuppressed. Only a
    // known level below 19 uses the base implementation.
    if (sdkVersion != null && sdkVersion < 19) {
      super.addSuppressed(cause, exception)
    } else {
      cause.addSuppressed(exception)
    }
  }

  object SdkVersionHolder {
    // Android SDK level read by reflection; null when unavailable or not positive
    @JvmField val sdkInt: Int? = getSdkInt()

    private fun getSdkInt(): Int? {
      // Any reflection failure, including a missing class or a failed cast, ends up as null and
      // does not throw.
      return runCatching {
        runCatching {
          Class.forName("android.os.Build\$VERSION")
            .getField("SDK_INT")
            .get(null) as Int?
        }
          .getOrNull()
          ?.takeIf { it > 0 }
      }
        .getOrNull()
    }
  }
}

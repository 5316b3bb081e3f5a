/*
 * Lists package and activity names counted as phone-related and checks a name against them by
 * exact match.
 */
package jp.norvemex.mb.walkingalert.dialer;

public final class PhonePackages {
	public static final String[] phonePackages = {
			"com.android.phone",
			"jp.norvemex.mb.cbm",
			"com.android.dialer",
			"com.android.incallui",
			"com.android.InCallActivity",
			"com.android.contacts",
			"com.android.activities.DialtactsActivity",
			"com.sonyericsson.android.socialphonebook",
			"com.google.android.dialer" };

	/**
	 * Case-sensitive linear scan; packageName must be non-null, as equals is called on it.
	 */
	public static Boolean isPhonePackage(String packageName) {
		for (int i = 0; i < phonePackages.length; i++) {
			if (packageName.equals(phonePackages[i])) {
				return true;
			}
		}
		return false;
	}
}

package unnamed;

import android.content.Context;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * State and tables shared by the screens. The name maps are keyed by the decimal string of
 * BatteryManager's codes.
 */
public class BatteryConstants {

	/** The last battery state; the battery receivers fill it, the other screens read it. */
	public static BatteryInfo batteryInfo = new BatteryInfo();

	public static HashMap<String, String> healthNames = new HashMap<String, String>();
	public static HashMap<String, String> statusNames = new HashMap<String, String>();
	public static HashMap<String, String> pluggedNames = new HashMap<String, String>();

	static {
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_UNKNOWN, "Unknown");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_GOOD, "Good");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_OVERHEAT, "Overheat");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_DEAD, "Dead");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, "Over voltage");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, "Failure");
		healthNames.put("" + BatteryManager.BATTERY_HEALTH_COLD, "Cold");

		statusNames.put("" + BatteryManager.BATTERY_STATUS_UNKNOWN, "Unknown");
		statusNames.put("" + BatteryManager.BATTERY_STATUS_CHARGING, "Charging");
		statusNames.put("" + BatteryManager.BATTERY_STATUS_DISCHARGING, "Discharging");
		statusNames.put("" + BatteryManager.BATTERY_STATUS_NOT_CHARGING, "Not charging");
		statusNames.put("" + BatteryManager.BATTERY_STATUS_FULL, "Full");

		pluggedNames.put("0", "Unplugged");
		pluggedNames.put("" + BatteryManager.BATTERY_PLUGGED_AC, "AC");
		pluggedNames.put("" + BatteryManager.BATTERY_PLUGGED_USB, "USB");
		pluggedNames.put("" + BatteryManager.BATTERY_PLUGGED_WIRELESS, "Wireless");
		pluggedNames.put("" + BatteryManager.BATTERY_PLUGGED_DOCK, "Dock");
	}

	/** Hours that a full charge lasts in each use; the Details page scales them by the level. */
	public static String standbyTime = "400", phoneTime = "12", networkTime = "8",
			musicTime = "40", videoTime = "8";
	/** Full capacity in mAh. */
	public static String batteryCapacity = "2000";

	/** Configuration.SCREENLAYOUT_SIZE_* of this device, recorded at the start. */
	public static int screenSizeCategory;

	public static boolean brightnessSaved, modeChangePending;

	/** The first five values are seconds, the rest minutes. */
	public static String[] standbyTimeLabels = { "10 seconds", "15 seconds", "20 seconds",
			"30 seconds", "45 seconds", "1 minute", "2 minutes", "5 minutes", "10 minutes",
			"30 minutes" };
	public static int[] standbyTimeValues = { 10, 15, 20, 30, 45, 1, 2, 5, 10, 30 };

	public static boolean isMobileDataEnabled(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.isDataEnabled();
	}

	public static void setMobileDataEnabled(boolean enabled, Context context) {
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDataEnabled(enabled);
	}

	/** A byte count as short text, e.g. 1536000 gives "1.5 MB" with si and "1.5 MiB" without. */
	public static String formatSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}
}

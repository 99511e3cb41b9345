/*
 * Mutable holder of the last battery reading, with one field for each ACTION_BATTERY_CHANGED extra
 * and no logic of its own. Readers see whatever the last receiver wrote, and each field keeps its
 * default until the first broadcast arrives.
 */
package unnamed;

import android.os.BatteryManager;

/**
 * The last battery state read from ACTION_BATTERY_CHANGED, shared by the screens through
 * BatteryConstants.batteryInfo.
 */
public class BatteryInfo {
	/**
	 * Health and status start at BatteryManager's UNKNOWN codes, so the name maps show "Unknown"
	 * before any broadcast. Level, plugged and scale start at 0, and plugged 0 maps to
	 * "Unplugged". Callers must check that scale is not 0 before dividing by it, as MainActivity
	 * does.
	 */
	private int health = BatteryManager.BATTERY_HEALTH_UNKNOWN, level, plugged, scale,
			status = BatteryManager.BATTERY_STATUS_UNKNOWN, temperature, voltage;
	private String technology;

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	/**
	 * The level counts against scale, not as a percent: level 45 with scale 100 gives 45 %, and
	 * level 90 with scale 200 also gives 45 %.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPlugged() {
		return plugged;
	}

	public void setPlugged(int plugged) {
		this.plugged = plugged;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}
}

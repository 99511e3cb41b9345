/*
 * Plain holder of the advanced customized mode's choices: seven on/off toggles, the brightness,
 * the standby choice and whether the mode was applied. Under Gson's default naming the field names
 * are the keys in the stored JSON, so renaming a field changes that key, and values saved under
 * the old name are no longer read back.
 */
package unnamed;

/**
 * The advanced custom mode, stored by Gson under "adMode_data". Brightness is a percent and
 * standbyIndex an index into BatteryConstants.standbyTimeValues.
 */
public class AdModeConfig {
	/**
	 * Every flag defaults to false, so a JSON record that lacks a key reads back with that option
	 * off.
	 */
	private boolean wifiEnabled, bluetoothEnabled, muteEnabled, syncEnabled, vibrateEnabled,
			mobileDataEnabled, flightModeEnabled, modeApplied;
	/**
	 * Both default to 0: brightness 0 percent and the first standby entry, standbyTimeValues[0] =
	 * 10, shown as "10 seconds".
	 */
	private int brightness, standbyIndex;

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothEnabled;
	}

	public void setBluetoothEnabled(boolean bluetoothEnabled) {
		this.bluetoothEnabled = bluetoothEnabled;
	}

	public boolean isMuteEnabled() {
		return muteEnabled;
	}

	public void setMuteEnabled(boolean muteEnabled) {
		this.muteEnabled = muteEnabled;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public void setVibrateEnabled(boolean vibrateEnabled) {
		this.vibrateEnabled = vibrateEnabled;
	}

	public boolean isMobileDataEnabled() {
		return mobileDataEnabled;
	}

	public void setMobileDataEnabled(boolean mobileDataEnabled) {
		this.mobileDataEnabled = mobileDataEnabled;
	}

	public boolean isFlightModeEnabled() {
		return flightModeEnabled;
	}

	public void setFlightModeEnabled(boolean flightModeEnabled) {
		this.flightModeEnabled = flightModeEnabled;
	}

	/**
	 * modeApplied has only a setter here; it reaches storage as one more field of the JSON.
	 */
	public void setModeApplied(boolean modeApplied) {
		this.modeApplied = modeApplied;
	}

	public int getBrightness() {
		return brightness;
	}

	/**
	 * The value is stored as given; no clamp to the 0–100 percent range happens here.
	 */
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getStandbyIndex() {
		return standbyIndex;
	}

	/**
	 * This is a position, not a duration: index 5 gives standbyTimeValues[5] = 1, which means one
	 * minute only because entries from index 5 on are minutes, as the labels show.
	 */
	public void setStandbyIndex(int standbyIndex) {
		this.standbyIndex = standbyIndex;
	}
}

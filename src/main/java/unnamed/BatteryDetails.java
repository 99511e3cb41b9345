package unnamed;

/**
 * Saved battery details, read by Gson from "battery_details": the full-charge hours of each use
 * and the capacity in mAh, each an integer string.
 */
public class BatteryDetails {
	private String standbyTime, phoneTime, networkTime, musicTime, videoTime, capacity;

	public String getStandbyTime() {
		return standbyTime;
	}

	public String getPhoneTime() {
		return phoneTime;
	}

	public String getNetworkTime() {
		return networkTime;
	}

	public String getMusicTime() {
		return musicTime;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public String getCapacity() {
		return capacity;
	}
}

/*
 * Value holder for one app: its icon and label for display, the package and process names that
 * identify it, its size and update time as text, and a selected flag. The two-argument constructor
 * fills only the icon and the name; every other field stays null or false until it is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An app in the Task Killer list and the Optimize grid.
 */
public class AppItem {
	private Drawable icon;
	/**
	 * codeSize and updateTime hold ready-made display text, not numbers.
	 */
	private String appName, processName, packageName, codeSize, updateTime;
	/**
	 * Defaults to false, so a new item starts unselected.
	 */
	private boolean selected;

	public AppItem() {
	}

	public AppItem(Drawable icon, String appName) {
		this.icon = icon;
		this.appName = appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCodeSize() {
		return codeSize;
	}

	public void setCodeSize(String codeSize) {
		this.codeSize = codeSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

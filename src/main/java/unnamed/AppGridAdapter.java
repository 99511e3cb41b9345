/*
 * Fills each grid cell from an AppItem: it reuses a recycled cell when one is passed, else
 * inflates the layout given at construction, then sets the icon, the name and the font. The
 * optimizing flag is fixed at construction, so turning the fade on or off takes a new adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.battery.doctor.R;

import java.util.ArrayList;

/**
 * The Optimize grid: one cell with icon and name per app. While optimizing, the icons fade out.
 */
public class AppGridAdapter extends ArrayAdapter<AppItem> {
	private int layout;
	private boolean optimizing;

	public AppGridAdapter(Context context, int layout, ArrayList<AppItem> apps,
			boolean optimizing) {
		super(context, layout, apps);
		this.layout = layout;
		this.optimizing = optimizing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			// Passing the parent with attachToRoot false gives the cell the grid's layout params
			// without adding it; the grid adds the returned view itself.
			cell = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		AppItem item = getItem(position);
		ImageView icon = (ImageView) cell.findViewById(R.id.imgappicon);
		TextView name = (TextView) cell.findViewById(R.id.txtappname);
		icon.setImageDrawable(item.getIcon());
		name.setTypeface(FontLoader.getTypeface(getContext()));
		name.setText(item.getAppName());
		if (optimizing) {
			// The animation starts on every bind while optimizing, so a cell scrolled back into
			// view fades again.
			icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		}
		return cell;
	}
}

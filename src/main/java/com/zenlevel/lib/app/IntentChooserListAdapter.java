package com.zenlevel.lib.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each activity of an {@link IntentChooser} as its label beside its icon, in a row layout
 * whose root is a TextView.
 */
public class IntentChooserListAdapter extends ArrayAdapter<ActivityInfo> {

	public IntentChooserListAdapter(Context context, int resource, List<ActivityInfo> activities) {
		super(context, resource, activities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		PackageManager packageManager = getContext().getPackageManager();
		ActivityInfo activityInfo = getItem(position);
		view.setText(activityInfo.loadLabel(packageManager));
		view.setCompoundDrawablesWithIntrinsicBounds(activityInfo.loadIcon(packageManager), null, null, null);
		return view;
	}
}

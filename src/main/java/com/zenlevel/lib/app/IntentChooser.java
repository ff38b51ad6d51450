/*
 * Shows a dialog of activities to launch: the extra activities first in the order added, then the
 * activities the PackageManager resolves for the action and optional type, sorted by label, with
 * removed components filtered from both. Picking an entry rebuilds the intent aimed at that class,
 * lets subclasses add extras through putExtras, tells the listeners, and launches it through the
 * given ActivityStarter or, when none is given, SimpleActivityStarter. Cancelling the dialog
 * notifies the listeners instead. addExtraActivity and removeComponent are read when startActivity
 * builds the list, so they must be called before it.
 */
package com.zenlevel.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenlevel.lib.ListenerNotifier;
import com.vface.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Displays a choice dialog of all possible Intents to launch.  If there is an extra Activity
 * specified, this will be displayed at the top of the list of choices.
 *
 */
public class IntentChooser extends ListenerNotifier<IntentChooserListener> {
	/**
	 * Serves as the dialog context, the source of the PackageManager, and the activity that starts
	 * the chosen intent.
	 */
	private Activity activity;
	private String title;
	private String intentString;
	private String intentType;
	/**
	 * Shown above the resolved activities; an extra that the intent also resolves is listed twice
	 * unless it is removed.
	 */
	private List<ActivityInfo> extraActivities;
	/**
	 * Package and class pairs dropped from the merged list, including extras.
	 */
	private List<ComponentName> removedComponentNames;

	public IntentChooser(Activity activity, String title, String intentString) {
		this(activity, title, intentString, null);
	}

	/**
	 * @param activity
	 * @param title title of the choice dialog
	 * @param intentString intent action string
	 * @param intentType optional intent type, may be null
	 */
	public IntentChooser(Activity activity, String title, String intentString, String intentType) {
		this.activity = activity;
		this.title = title;
		this.intentString = intentString;
		this.intentType = intentType;
		extraActivities = new ArrayList<ActivityInfo>();
		removedComponentNames = new ArrayList<ComponentName>();
	}

	public void addExtraActivity(ActivityInfo activityInfo) {
		this.extraActivities.add(activityInfo);
	}

	public void removeComponent(ComponentName componentName) {
		this.removedComponentNames.add(componentName);
	}

	/**
	 * Creates the Intent (to be launched)
	 */
	private final Intent createIntent() {
		return new Intent(intentString);
	}
		
	/**
	 * Allows us to pass extra parameters to the intent once it has been fully resolved
	 */
	protected void putExtras(Intent intent) {
		// Does nothing on top class
	}

	/**
	 * With no type set, both the query and the launched intent match on the action alone.
	 */
	private void setType(Intent intent) {
		if (this.intentType != null) {
			intent.setType(this.intentType);
		}
	}
	
	/**
	 * Wraps requestCode so that the chosen activity's result comes back to this activity's
	 * onActivityResult.
	 */
	public final void startActivityForResult(int requestCode) {
		ResultActivityStarter activityStarter = new ResultActivityStarter(requestCode);
		startActivity(activityStarter);
	}
	
	/**
	 * A null starter is replaced by SimpleActivityStarter at launch time.
	 */
	public final void startActivity() {
		startActivity(null);
	}

    /**
     * Will launch the Activity
     * @param activityStarter the strategy to be used to actually start the Activity
     */
	public final void startActivity(ActivityStarter activityStarter) {
        // The intent is built and typed before the query so that resolution uses the same action
        // and type as the launch.
        Intent intent = createIntent();
		setType(intent);
		// Obtain list of resolved activities
		List<ActivityInfo> resolvedActivities = getResolvedActivities(intent);

		// Only the resolved entries are sorted; the extras keep their order and stay on top.
		sortActivities(resolvedActivities);

        List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
		List<ActivityInfo> extraActivities = getExtraActivities();
		activities.addAll(extraActivities);
		activities.addAll(resolvedActivities);

		// Filtering after the merge applies the removals to the extras as well.
		removeComponents(activities);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(true);

		// Create the adapter to display the activities in the list view
        final IntentChooserListAdapter adapter = new IntentChooserListAdapter(activity, R.layout.basiclistview, activities);
		// which is the position in the adapter, which holds the merged and filtered list in
		// display order.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityInfo ai = adapter.getItem(which);
				launchIntent(ai, activityStarter);
			}
		});
		// Only a cancel through back or an outside tap, enabled by setCancelable, reaches this
		// listener; choosing an item does not.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	notifyCancelled();
            }
        });
		builder.show();
	}

	/**
	 * For each removed name, scans every entry and deletes each match on both package and class;
	 * Iterator.remove lets entries be deleted during the scan.
	 */
	private void removeComponents(List<ActivityInfo> activities) {
		for (ComponentName componentName : removedComponentNames) {
			Iterator<ActivityInfo> iterator = activities.iterator();
			while (iterator.hasNext()) {
				ActivityInfo activity = iterator.next();
				if (activity.packageName.equals(componentName.getPackageName())
					&& activity.name.equals(componentName.getClassName())) {
					iterator.remove();
				}
			}
		}
	}

	private List<ActivityInfo> getExtraActivities() {
		return extraActivities;
	}

	/**
	 * String.compareTo is case-sensitive, so "Zebra" sorts before "apple"; labels are loaded again
	 * on every comparison.
	 */
	private void sortActivities(List<ActivityInfo> activities) {
		Collections.sort(activities, new Comparator<ActivityInfo>() {
			public int compare(ActivityInfo ai1, ActivityInfo ai2) {
                PackageManager manager = activity.getPackageManager();
				String label1 = ai1.loadLabel(manager).toString();
				String label2 = ai2.loadLabel(manager).toString();
				return label1.compareTo(label2);
			}
		});
	}

	/**
	 * Passes flags 0, so the results are not limited to activities with the default category.
	 */
	private List<ActivityInfo> getResolvedActivities(Intent intent) {
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
		List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
		for (ResolveInfo resolveInfo : appList) {
			activityInfos.add(resolveInfo.activityInfo);
		}
		return activityInfos;
	}
	
	/**
	 * A fresh intent gets the explicit class, then the type, then subclass extras, so listeners
	 * receive the same finished Intent object that is then started.
	 */
	private final void launchIntent(ActivityInfo activityInfo, ActivityStarter activityStarter) {
        Intent intent = createIntent();
		intent.setClassName(activityInfo.packageName, activityInfo.name);
		setType(intent);
		putExtras(intent);
		notifyIntentChosen(activityInfo, intent);
        // The fallback lets startActivity() pass null and still launch normally.
        activityStarter = (activityStarter != null) ? activityStarter : SimpleActivityStarter.INSTANCE;
        activityStarter.startActivity(activity, intent);
	}
	
	/**
	 * Runs before the launch, so every listener sees the choice even if starting the activity then
	 * fails.
	 */
	private void notifyIntentChosen(ActivityInfo activityInfo, Intent intent) {
		List<IntentChooserListener> listeners = getListeners();
		for (IntentChooserListener listener : listeners) {
			listener.intentChosen(activityInfo, intent);
		}
	}

	private void notifyCancelled() {
		List<IntentChooserListener> listeners = getListeners();
		for (IntentChooserListener listener : listeners) {
			listener.chooserCancelled();
		}
	}
}

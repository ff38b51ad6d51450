package com.zenlevel.lib.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Provides a strategy for launching activities.
 *
 */
public abstract class ActivityStarter {
	/**
	 * Implementations receive the activity that shows the chooser and a fully built intent with
	 * its class name already set.
	 */
	abstract public void startActivity(Activity activity, Intent intent);


}

/*
 * Callbacks from IntentChooser: the chosen activity with its finished intent, or cancellation.
 */
package com.zenlevel.lib.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zenlevel.lib.Listener;

public interface IntentChooserListener extends Listener {
	void intentChosen(ActivityInfo info, Intent intent);
	void chooserCancelled();
}

/*
 * ActivityStarter that launches through startActivityForResult, so the launching activity's
 * onActivityResult later receives the stored request code.
 */
package com.zenlevel.lib.app;

import android.app.Activity;
import android.content.Intent;

public class ResultActivityStarter extends ActivityStarter {
	/**
	 * Passed as the request code to startActivityForResult.
	 */
	private int requestCode;
	
	public ResultActivityStarter(int requestCode) {
		this.requestCode = requestCode;
	}
	
	@Override
	public void startActivity(Activity activity, Intent intent) {
		activity.startActivityForResult(intent, this.requestCode);
		
	}
}

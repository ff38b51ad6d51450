package com.zenlevel.lib.app;

import android.app.Activity;
import android.content.Intent;

public class ResultActivityStarter extends ActivityStarter {
	/**
	 * Passed as the request code to startActivityForResult despite its name.
	 */
	private int resultCode;
	
	public ResultActivityStarter(int resultCode) {
		this.resultCode = resultCode;
	}
	
	@Override
	public void startActivity(Activity activity, Intent intent) {
		activity.startActivityForResult(intent, this.resultCode);
		
	}
}

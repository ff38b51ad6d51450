/*
 * Stateless ActivityStarter that calls Activity.startActivity without requesting a result; the
 * private constructor leaves INSTANCE as the only object.
 */
package com.zenlevel.lib.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Performs a normal startActivity()
 *
 */
public class SimpleActivityStarter extends ActivityStarter {
	public static final SimpleActivityStarter INSTANCE = new SimpleActivityStarter();
	
	private SimpleActivityStarter() { }

	@Override
	public void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}

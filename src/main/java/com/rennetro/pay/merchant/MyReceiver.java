/*
 * Reacts to every broadcast delivered here by starting DemoIntentService; the incoming intent's
 * action and extras are never read.
 */
package com.rennetro.pay.merchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "GetuiSdkDemo";

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DemoIntentService.class));
	}
}

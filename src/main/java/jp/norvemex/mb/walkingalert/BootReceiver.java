/*
 * Starts WalkingalertService after BOOT_COMPLETED, only when the user serial number is 0. Below
 * API 17 the lookup is skipped and the serial stays 0.
 */
package jp.norvemex.mb.walkingalert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;

public class BootReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
		long userId = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			userId = ((UserManager)context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(android.os.Process.myUserHandle());
		}
    	// ブート制御
	    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && userId == 0) {
	        Intent startIntent = new Intent(context, WalkingalertService.class);
	    	context.startService(startIntent);
	    }
    }
}

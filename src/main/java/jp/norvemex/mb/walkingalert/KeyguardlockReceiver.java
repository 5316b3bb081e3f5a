/*
 * When the device is unlocked (USER_PRESENT) for the user with serial number 0, starts
 * WalkingalertService unless the running-services list shows it with a nonzero pid.
 */
package jp.norvemex.mb.walkingalert;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;

import java.util.List;

public class KeyguardlockReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		long userId = 0;
		// Below API 17 the serial lookup is skipped and userId stays 0, so the unlock start is
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			userId = ((UserManager)context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(android.os.Process.myUserHandle());
		}

        // 自動起動はオーナーユーザのみ起動させる
        if (Intent.ACTION_USER_PRESENT.equals(action) && userId == 0) {
        	// This is the same check as AlarmReceiver.isServiceRunning, done inline. The break
        	// stops at the first matching entry, so an entry with pid 0 counts as not running and
        	// the service is started.
        	boolean isServiceRunning = false;
        	ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        	List<ActivityManager.RunningServiceInfo> runList = manager.getRunningServices(Integer.MAX_VALUE);
        	for (int i = 0, size = runList.size(); i < size ; ++i) {
        		if(runList.get(i).service.getClassName().equals("jp.norvemex.mb.walkingalert.WalkingalertService")) {
        			if (runList.get(i).pid != 0) {
        				isServiceRunning = true;
        			} else {
        				isServiceRunning = false;
        			}
        			break;
        		}
        	}
        	if (isServiceRunning == false) {
        		context.startService(new Intent(context.getApplicationContext(), WalkingalertService.class));
        	}
        }
    }
}

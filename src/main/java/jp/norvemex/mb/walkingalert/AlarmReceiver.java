/*
 * Starts WalkingalertService on TASK_REMOVE or ALARM_START broadcasts, but only when the user
 * serial number is 0 and the service does not already appear to be running. The running check
 * scans ActivityManager's running services for that class name.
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

/**
 * タスク削除時・アラーム時にサービスを起動するレシーバ.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Decides at the first entry with the matching class name: true if its pid is nonzero, false
	 * otherwise. No match also gives false. On newer platform versions getRunningServices lists
	 * only the caller's own services.
	 */
	private static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runList = manager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0, size = runList.size(); i < size ; ++i) {
			 if(runList.get(i).service.getClassName().equals("jp.norvemex.mb.walkingalert.WalkingalertService")) {
				 if (runList.get(i).pid != 0) {
					 return true;
				 } else {
					 return false;
				 }
				}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();

    	// UserManagerから自身のユーザのシリアル番号を取得する
		long userId = 0;
		// getSerialNumberForUser needs API 17. On older versions userId stays 0, so the start is
		// always allowed there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			userId = ((UserManager)context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(android.os.Process.myUserHandle());
		}

        // 自動起動はオーナーユーザのみ起動させる
        if (userId == 0) {
        	// Both actions are handled the same way; any other action, including a null one, does
        	// nothing.
        	if ("TASK_REMOVE".equals(action)) {
        		if (isServiceRunning(context) == false) {
        			context.startService(new Intent(context.getApplicationContext(), WalkingalertService.class));
        		}
            } else if ("ALARM_START".equals(action)) {
        		if (isServiceRunning(context) == false) {
        			context.startService(new Intent(context.getApplicationContext(), WalkingalertService.class));
        		}
        	}
        }
    }
}

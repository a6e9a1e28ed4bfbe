/*
 * Receives an alarm broadcast carrying an activity id, a title and content, and posts a
 * notification that vibrates and clears itself when tapped. Tapping it opens DetailsActivity with
 * that id. The launch intent uses the launcher action and category, so an existing task is brought
 * forward. It passes activityId and a startOrFind marker as extras.
 */
package com.zenmedor.yaodazi.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenmedor.yaodazi.R;

public class CallAlarm extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	//获取数据  
    	int activityId=intent.getIntExtra("_id", -1);
        String  title = intent.getStringExtra("title");  
        String content=intent.getStringExtra("content");
         
        intent.setClass(context,AlarmAlert.class); 
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
       
        Notification n = new Notification();  
        n.icon = R.drawable.app_icon;  
        n.tickerText = "邀搭子";  
        // |= keeps whatever defaults and flags the Notification already has and adds vibration and
        // removal on tap.
        n.defaults |= Notification.DEFAULT_VIBRATE;  
        n.flags |= Notification.FLAG_AUTO_CANCEL;  
        
        NotificationManager messageNotificatioManager = (NotificationManager) context  
        .getSystemService(Context.NOTIFICATION_SERVICE);    
          
        Intent messageIntent = new Intent();  
        // NEW_TASK lets the activity start from a receiver context, which has no activity task.
        // RESET_TASK_IF_NEEDED and REORDER_TO_FRONT bring an existing instance forward rather than
        // stacking a new one.
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        messageIntent.setAction(Intent.ACTION_MAIN);   
        messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        // put the message in the intent  
        messageIntent.putExtra("activityId", activityId); 
        messageIntent.putExtra("startOrFind", "startOrFind");
        // Now set the specifics of the intent so it comes back to our  
        // activity  
        messageIntent.setComponent(new ComponentName(  
                "com.zenmedor.yaodazi", "com.zenmedor.yaodazi.activity.DetailsActivity"));  
        // The activity id is the request code, so each activity's reminder opens its own details.
        PendingIntent messagePendingIntent = PendingIntent.getActivity(context, activityId,  
        		messageIntent, 0); 
        
        
        // setLatestEventInfo attaches the title, the content and the tap action to the
        // notification.
        n.setLatestEventInfo(context, title, content, messagePendingIntent); 
        	// The id is constant, so each new alarm replaces the previous notification instead of
        	// adding another.
        	int messageNotificationID = 1000;
            messageNotificatioManager.notify(messageNotificationID, n);  

    }

	

  
}

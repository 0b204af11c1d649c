/*
 * Posts notifications for stored cost alarms that are due and keeps the rest. onReceive reads the
 * alarm list from the "alarmasCoste" string in the "GamePrefs" preferences and fires every alarm
 * whose timestamp lies within one minute of now. It then writes back only the alarms it did not
 * fire and asks PriceUtils to schedule the next cost alarm. buildNotification shapes each
 * notification from the default shared preferences, which decide vibration and an optional
 * ringtone.
 */
package com.evvivan.ahorraluz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.schedule.CostAlarm;

import app.chart.PriceUtils;

public class AlarmCosteReceiver extends BroadcastReceiver {
	/**
	 * Set from onReceive on each broadcast and used by the calls made after it; it stays null
	 * until the first broadcast.
	 */
	Context context;
	private Notification buildNotification(String text, String time, Context context){
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean vibrate = sharedPref.getBoolean("key_vibrate", false);
		
	    // Posts on channel M_CH_ID3, with the alarm time followed by its label in upper case; for
	    // example time "08:30" and label "horno" give "08:30 h. HORNO".
	    NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context, "M_CH_ID3")
		        .setSmallIcon(R . drawable.logo_noti)
				.setContentTitle("Ahorra en Luz")
	            .setContentText(time+" h. "+text.toUpperCase(Locale.ROOT));
	        
	    
			
		// Tapping opens MainActivity, and FLAG_CANCEL_CURRENT replaces any existing PendingIntent
		// with request code 0 for that intent. setAutoCancel removes the notification once it is
		// tapped.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		builderNoti.setContentIntent(pendingIntent);
	    builderNoti.setAutoCancel(true);
	    if (vibrate == true) {
	    	// Without vibration only the default lights are used; vibration adds the default vibration.
	    	builderNoti.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	    }
	    else{
	    	builderNoti.setDefaults(Notification.DEFAULT_LIGHTS);
	    }
	    // Blue light, 100 ms on and 1000 ms off.
	    builderNoti.setLights(Color.BLUE, 100, 1000);
		
		//sonido
		boolean notifications = sharedPref.getBoolean("key_notifications", false);
		String ringtone_sound = sharedPref.getString("key_ringtone", "");
		// A sound is set only when notifications are enabled and a ringtone string is stored;
		// otherwise no sound is set on the builder.
		if (notifications && !ringtone_sound.equals("")) {
			Uri soundUri = Uri.parse(ringtone_sound);
	        if(soundUri == null) {
	            // alert is null, using backup notification tone
	        	soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        }
	        if(soundUri == null) {
	            // alert is null, using backup alarm tone
	        	soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	        }
	        if(soundUri == null) {
	            // alert is null, using backup ring tone
	        	soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	        }
			
			
			
	        // The sound is set only if one of the lookups above produced a URI.
	        if(soundUri != null) {
	            builderNoti.setSound(soundUri);
	        }
		}
	       
        
        return builderNoti.build();
    
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		List<CostAlarm> alarmas = PriceUtils.parseCostAlarms(PriceUtils.getStringPref(prefs, "alarmasCoste"),false);
		
		// Wall-clock milliseconds, the same unit as the alarm timestamps.
		long now = (new Date()).getTime();
		List<CostAlarm> listaAlarmasASalvar = new ArrayList<CostAlarm>();
		
		for (CostAlarm alarm :alarmas) {
			// Fires only alarms strictly within 60000 ms on either side of now. For example, an
			// alarm 30 s ago fires, while one 90 s ago or 5 min ahead goes to the kept list.
			if ((now - 60000)<alarm.getTimestamp()&& (now+60000)>alarm.getTimestamp())
			{

				NotificationManager notificationManager = (NotificationManager)
				   context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Every fired alarm uses notification id 0, so when several fire in one pass, each
				// replaces the previous one.
				notificationManager.notify(0, buildNotification(alarm.getLabel(),PriceUtils.formatDate(new Date(alarm.getTimestamp()),"HH:mm"), this.context));
				
				
			}
			else
			{
				
				listaAlarmasASalvar.add(alarm);
			}
				
		}
		// Overwrites the stored list with the unfired alarms, so a fired alarm is not notified
		// again; when all of them fired, the serialized empty list is stored.
		PriceUtils.savePreference(prefs, "alarmasCoste", PriceUtils.serializeCostAlarms(listaAlarmasASalvar));
		
		
		//next alarm
		PriceUtils.scheduleCostAlarm(this.context);
		
		
	}
	
	

	
	
	
}

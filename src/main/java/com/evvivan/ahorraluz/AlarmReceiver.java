/*
 * Turns stored hourly price reminders into notifications and prunes the stored list. onReceive
 * parses the "notis" string from "GamePrefs" and hands it to filterNotifications with today's
 * compact date and the current minute of day. It saves the returned string over "notis" and asks
 * PriceUtils to schedule the next alarm. filterNotifications drops entries from earlier dates or
 * more than 30 minutes past, notifies and drops those within 20 minutes of now, and keeps the
 * rest.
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

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.schedule.HourPrice;

import app.chart.PriceUtils;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Set in onReceive before filterNotifications runs, which needs it to reach the notification
	 * service.
	 */
	Context context;

	/**
	 * Public and static, so it needs no receiver instance; it posts on channel M_CH_ID2 with the
	 * entry's time followed by " h. AVISO DE PRECIO DE LA LUZ". Sound, vibration and lights follow
	 * the same preference rules as for cost alarms.
	 */
	public static Notification buildNotification(HourPrice hp, Context context) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean vibrate = sharedPref.getBoolean("key_vibrate", false);

		NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context, "M_CH_ID2")
				.setSmallIcon(R . drawable.logo_noti)
				.setContentTitle("Ahorra en Luz")
				.setContentText(hp.getTime()+" h. AVISO DE PRECIO DE LA LUZ");
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		builderNoti.setContentIntent(pendingIntent);
		builderNoti.setAutoCancel(true);

		if (vibrate) {
			builderNoti.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		}
		else{
			builderNoti.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		builderNoti.setLights(Color.BLUE, 100, 1000);
		
		//sonido
		boolean notifications = sharedPref.getBoolean("key_notifications", false);
		String ringtone_sound = sharedPref.getString("key_ringtone", "");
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

	        if(soundUri != null) {
	            builderNoti.setSound(soundUri);
	        }
		}
	       
        
        return builderNoti.build();
    
	}
	
	
	/**
	 * Returns the kept entries in input order, each serialized as "date;time;price;#", or an empty
	 * string if none remain. Keys are date plus time, so entries sharing both are kept or dropped
	 * together.
	 */
	private String filterNotifications(List<HourPrice> notis, String nowDate, int nowTime) {
		
		Map<String,String> mapKey = new HashMap<String, String>();
		
		
		// Dates are compared as numbers, so a non-numeric date throws NumberFormatException and
		// aborts the pass. Entries dated after today match neither branch and are kept.
		for (HourPrice hp : notis) {
			
			//inferiores
			if (Long.parseLong(nowDate)>Long.parseLong(hp.getDate()))
				{mapKey.put(hp.getDate()+hp.getTime(), "");}
			
			else
				
			//mismo día
			if (hp.getDate().equals(nowDate)) {
				
				
				
				//minutos
				int notiMinute = PriceUtils.minutesOfDay(hp.getTime());
				
				// Same day with now at minute 600 (10:00): an entry at 09:20 (560 < 570) is
				// dropped and one at 09:45 (585, 15 away) fires. One at 09:35 (575) matches
				// neither branch and is kept, as is any entry after 10:20.
				if (notiMinute<(nowTime-30))
				{
					mapKey.put(hp.getDate()+hp.getTime(), "");
				}
				else if (Math.abs(notiMinute - nowTime) <=20)
					//servemos esta alarma
				{
					NotificationManager notificationManager = (NotificationManager)
				            context.getSystemService(Context.NOTIFICATION_SERVICE);
				    // Id 0 is shared, so a later notification replaces an earlier one still shown.
				    notificationManager.notify(0,  buildNotification(hp, context));
					mapKey.put(hp.getDate()+hp.getTime(), "");
				}
			
			}
		}//for
		
		
		
		
		String notisNOfiltradas = "";
		for (HourPrice hp : notis) {
			// Second pass rebuilds the list from entries whose key was not marked.
			if(!mapKey.containsKey(hp.getDate()+hp.getTime()))
				notisNOfiltradas += hp.getDate()+ ";"+ hp.getTime() + ";"+hp.getPrice()+";"+"#";
		}
			
		
		return notisNOfiltradas;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		SharedPreferences prefs = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		List<HourPrice> notis = PriceUtils.parseHourlyPrices(PriceUtils.getStringPref(prefs, "notis"));
		
		// Minute of day, compared against minutesOfDay of each entry's time.
		int nowTime = PriceUtils.minutesOfDay(null);
		
		String nowDate = PriceUtils.formatDateCompact(new Date());
		
		
		
		
		
		// Replaces the stored list with what filterNotifications kept, so a fired or stale entry
		// is not handled again.
		PriceUtils.savePreference(prefs, "notis", filterNotifications(notis, nowDate, nowTime));
		
		PriceUtils.scheduleAlarm(this.context);

	}
	
	
	

	
	
	
}

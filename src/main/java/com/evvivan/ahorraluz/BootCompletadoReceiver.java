/*
 * Schedules both the price alarm and the cost alarm through PriceUtils and swallows any exception;
 * if the first call throws, the second is skipped.
 */
package com.evvivan.ahorraluz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chart.PriceUtils;

public class BootCompletadoReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		 try {
	            PriceUtils.scheduleAlarm(context);
				PriceUtils.scheduleCostAlarm(context);

	        } catch (Exception e) {

	        }

		
    }

}

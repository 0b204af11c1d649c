/*
 * Pairs an epoch-millisecond timestamp with a label and formats the time for display. It adds a
 * day word when the time falls today or tomorrow.
 */
package app.schedule;

import java.io.Serializable;
import java.util.Date;

import app.chart.PriceUtils;

public class CostAlarm implements Serializable {
	
	private Long timestamp;
	private String label;
	
	public CostAlarm(Long timestamp, String label) {
		this.timestamp = timestamp;
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * The day is matched by comparing formatted date strings. A timestamp that is neither today
	 * nor tomorrow shows only HH:mm, with no date.
	 */
	public String getDisplayTime() {
		String time = null;
		Date today = new Date();
		String todayStr = PriceUtils.formatDateCompact(today);
		String tomorrowStr = PriceUtils.formatDateCompact(PriceUtils.addDays(today, 1));
		String timestampStr = PriceUtils.formatDate(new Date(timestamp), "yyyyMMdd");
		if (todayStr.equals(timestampStr)) { 
			time = "Hoy " + PriceUtils.formatDate(new Date(timestamp), "HH:mm"); 
		} else if (tomorrowStr.equals(timestampStr)){
			time = "Mañana " + PriceUtils.formatDate(new Date(timestamp), "HH:mm");
		} else {
			time = PriceUtils.formatDate(new Date(timestamp), "HH:mm");			
		}
		return time;
	}

}

/*
 * Serializable price entry for one hour of a given date: its price, percentage, period letter,
 * tariff name and an optional note. Date and time are kept as strings.
 */
package app.schedule;

import java.io.Serializable;

/**
 * Prices assigned to every hour of a day
 */
public class HourPrice implements Serializable {
	
	private String date;
	private String time;
	private Double percentage;
	private Double price;
	private String note;
	private String period;
	private String tariffName;
	
	/**
	 * The hour argument is stored as time. The note is not set here and stays null until setNote
	 * is called.
	 */
	public HourPrice(String date, String hour, Double percentage, Double price, String period, String tariffName) {
		this.date = date;
		this.time = hour;
		this.percentage = percentage;
		this.price = price;
		this.period = period;
		this.tariffName = tariffName;
	}

	public String getTariffName() {
		return tariffName;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public Double getPercentage() {
		return percentage;
	}
	
	public Double getPrice() {
		return price;
	}
	
	public String getNote() {
		return note;
	}

	/**
	 * The period letter: P punta, V valle, anything else llano.
	 */
	public String getPeriod() {
		return period;
	}
	
	/**
	 * Tariff name and percentage can be replaced after construction; price, date, time and period
	 * cannot.
	 */
	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// The labels differ from the field names (hora for time, tipo for period), and the note
		// and tariff name are left out.
		return "HoraBean [fecha=" + date + ", hora=" + time + ", porcen="
				+ percentage + ", tipo=" + period + ", precio=" + price + "]";
	}

}

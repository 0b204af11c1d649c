/*
 * Serializable record of a date with its minimum and maximum price and a tariff name. All four are
 * set once in the constructor and only read afterwards.
 */
package app.schedule;

import java.io.Serializable;

public class ConsumptionPoint implements Serializable {
	
	private String date;
	private Double minPrice;
	private Double maxPrice;
	private String tariff;
	
	public ConsumptionPoint(String date, Double minPrice, Double maxPrice, String tariff) {
		this.date = date;
		this.minPrice = minPrice; 
		this.maxPrice = maxPrice; 
		this.tariff = tariff; 
	}

	public String getDate() {
		return date;
	}

	public String getTariff() {
		return tariff;
	}
	
	public Double getMinPrice() {
		return minPrice;
	}

	public Double getMaxPrice() {
		return maxPrice;
	}

}

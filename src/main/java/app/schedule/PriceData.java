package app.schedule;

import java.io.Serializable;
import java.util.List;

/**
 * The wholesale (spot) prices of one day, in €/MWh: the 24 hourly prices of Spain and the day
 * averages of Spain and its neighbours, plus Spain's average of the day before.
 */
public class PriceData implements Serializable {

	private final List<Double> hourlyPrices;
	/**
	 * Needs at least nine entries; with fewer, the later getters throw.
	 */
	private final Double[] averages;

	/**
	 * Averages in this order: Spain, Portugal, France, Italy, Germany, United Kingdom,
	 * Netherlands, Belgium, then Spain's previous day.
	 */
	public PriceData(List<Double> hourlyPrices, Double[] averages) {
		// Both arguments are kept as given, not copied.
		this.hourlyPrices = hourlyPrices;
		this.averages = averages;
	}

	public List<Double> getHourlyPrices() {
		return hourlyPrices;
	}

	public Double getSpain() {
		return averages[0];
	}

	public Double getPortugal() {
		return averages[1];
	}

	public Double getFrance() {
		return averages[2];
	}

	public Double getItaly() {
		return averages[3];
	}

	public Double getGermany() {
		return averages[4];
	}

	public Double getUnitedKingdom() {
		return averages[5];
	}

	public Double getNetherlands() {
		return averages[6];
	}

	public Double getBelgium() {
		return averages[7];
	}

	/**
	 * The ninth average is the last stored spot field.
	 */
	public Double getSpainPrevious() {
		return averages[8];
	}

}

/*
 * Holds one appliance's settings (power, duration, delay slots) and the cheapest and dearest start
 * minutes and costs that the list adapter displays. It is Serializable, and toString renders the
 * basic settings as a delimited record.
 */
package app.schedule;

import java.io.Serializable;

public class Appliance implements Serializable {
	
	private String id;
	private String name;
	private Integer power;
	private Integer duration;
	/**
	 * Counted in 5-minute slots: the adapter shows 3 slots as 15 min and shows no delay text at 0.
	 */
	private Integer delaySlots;
	/**
	 * Minute values compared with currentTime. From 1440 on they are shown with the next-day
	 * label.
	 */
	private int minTime;
	/**
	 * Reference minute: when minTime or maxTime equals it, the adapter shows the Ahora text
	 * instead of a clock time.
	 */
	private int currentTime;
	/**
	 * Uses the same minute scale as minTime, including the next-day label from 1440 on.
	 */
	private int maxTime;
	private String type;
	private Double cost;
	/**
	 * minCost and maxCost stay null until set, and the adapter then shows the dash placeholder.
	 */
	private Double maxCost;
	private Double minCost;
	
	public Appliance() {
	}
	
	public Appliance(String id, String name, Integer power, Integer duration, Integer delaySlots) {
		super();
		this.id = id;
		this.name = name;
		this.power = power;
		this.duration = duration;
		this.delaySlots = delaySlots;
	}
	
	public Double getCost() {
		return cost;
	}

	public Double getMaxCost() {
		return maxCost;
	}

	public Double getMinCost() {
		return minCost;
	}

	public String getType() {
		return type;
	}

	public Integer getDuration() {
		return duration;
	}	
	
	public int getMinTime() {
		return minTime;
	}

	public int getCurrentTime() {
		return currentTime;
	}
	
	public int getMaxTime() {
		return maxTime;
	}

	public String getId() {
		return id;
	}
	public Integer getDelaySlots() {
		return delaySlots;
	}
	public String getName() {
		return name;
	}
	public Integer getPower() {
		return power;
	}
	
	public void setCost(Double cost) {
		this.cost = cost;
	}

	public void setMaxCost(Double maxCost) {
		this.maxCost = maxCost;
	}

	public void setMinCost(Double minCost) {
		this.minCost = minCost;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}	
	
	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
	
	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}
	
	@Override
	public String toString() {
		// Fields are joined by ## and the record ends with @@. Both markers are stripped from the
		// name only, so id 7, name A##B, power 2000, duration 2 and delay 3 give
		// 7##AB##2000##2##3@@.
		return getId() + "##" + getName().replaceAll("##", "").replaceAll("@@", "") + "##" + 
				getPower() + "##" + getDuration() + "##" + getDelaySlots() + "@@";
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setDelaySlots(Integer delaySlots) {
		this.delaySlots = delaySlots;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPower(Integer power) {
		this.power = power;
	}
	
}

/*
 * Plain data holder for one ad policy row: its package, date and time window, weekly repeat and
 * update time, mirroring the ad_policy columns.
 */
package com.elranex.carnet.adCenter.data;

public class AdPolicy {

	public int id;
	public int packageId;
	public String startDate;
	public String endDate;
	public String startTime;
	public String endTime;
	public String weeklyRepeat;
	public String updateDTime;

	public AdPolicy() {

	}

	/**
	 * The parameter order differs from the field order: updateTime comes before weeklyRepeat.
	 */
	public AdPolicy(int id, int packageId, String startDate, String endDate,
			String startTime, String endTime, String updateTime,
			String weeklyRepeat) {
		this.id = id;
		this.packageId = packageId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startTime = startTime;
		this.endTime = endTime;
		this.weeklyRepeat = weeklyRepeat;
		this.updateDTime = updateTime;
	}

}

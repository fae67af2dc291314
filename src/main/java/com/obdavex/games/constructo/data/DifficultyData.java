/*
 * Holds one difficulty setting, a movement count and a depth, with a running timing tally. Callers
 * pass elapsed times to addTime, which keeps the sample count, total and average in step. The
 * setters can overwrite any of these values on their own.
 */
package com.obdavex.games.constructo.data;

public class DifficultyData {

	private long id;
	private int nMovements;
	private int nDepth;
	private int nSamples;
	private long totalTime;
	private long avgTime;
	
	public DifficultyData() {
		
	}
	
	/**
	 * The tally starts at zero. The int id is widened to the long field.
	 */
	public DifficultyData(int id, int nMovements, int nDepth) {
		
		this.id = id;
		this.nMovements = nMovements;
		this.nDepth = nDepth;
		this.nSamples = 0;
		this.totalTime = 0;
		this.avgTime = 0;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getnMovements() {
		return nMovements;
	}
	public void setnMovements(int nMovements) {
		this.nMovements = nMovements;
	}
	public int getnSamples() {
		return nSamples;
	}
	public void setnSamples(int nSamples) {
		this.nSamples = nSamples;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	public long getAvgTime() {
		return avgTime;
	}
	public void setAvgTime(long avgTime) {
		this.avgTime = avgTime;
	}
	public int getnDepth() {
		return nDepth;
	}
	public void setnDepth(int nDepth) {
		this.nDepth = nDepth;
	}
	
	/**
	 * The count rises before the division, so from a zero start the divisor is at least one. The
	 * average uses integer division and drops fractions: samples of 10 and 5 give 15 / 2 = 7.
	 */
	public void addTime(long time) {
		this.totalTime += time;
		this.nSamples++;
		this.avgTime = this.totalTime / this.nSamples;
	}
}

/*
 * Holds one day's display values and a selection flag. The setters only store, and nothing derives
 * one field from another.
 */
package com.eldaro.entity;

public class DayEntity {
	private String day;
	private String week;
	private String date;
	/**
	 * month is the only numeric field; day, week and date stay text.
	 */
	private int month;
	private boolean select;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

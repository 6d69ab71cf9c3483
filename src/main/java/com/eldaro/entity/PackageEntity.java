/*
 * Holds one package offer as strings plus a selection flag. The setters only store, so amount and
 * monthNum stay text.
 */
package com.eldaro.entity;

public class PackageEntity {
	private String id;
	private String title;
	private String contents;
	private String addDate;
	/**
	 * amount is text, not a number; no arithmetic is done here.
	 */
	private String amount;
	private String monthNum;
	private String status;
	/**
	 * select starts false and changes only through setSelect; selecting one instance does not
	 * clear any other.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setMonthNum(String monthNum) {
		this.monthNum = monthNum;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

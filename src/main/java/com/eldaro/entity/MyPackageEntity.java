/*
 * Holds one purchased package record as strings. Each setter only stores and each getter only
 * returns, so nothing is parsed, checked or derived from another field.
 */
package com.eldaro.entity;

public class MyPackageEntity {
	private String id;
	private String orderNo;
	private String vipTitle;
	private String vipContents;
	/**
	 * The amount is kept as text; anything that needs a number parses it itself.
	 */
	private String vipAmount;
	/**
	 * status is set independently of statusStr, and nothing here keeps the two consistent.
	 */
	private String status;
	private String statusStr;
	/**
	 * The dates are plain strings, and no format is checked here.
	 */
	private String startDate;
	private String endDate;
	private String addDate;
	/**
	 * vipID is separate from id; both are stored as given.
	 */
	private String vipID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getVipTitle() {
		return vipTitle;
	}

	public void setVipTitle(String vipTitle) {
		this.vipTitle = vipTitle;
	}

	public String getVipContents() {
		return vipContents;
	}

	public void setVipContents(String vipContents) {
		this.vipContents = vipContents;
	}

	public String getVipAmount() {
		return vipAmount;
	}

	public void setVipAmount(String vipAmount) {
		this.vipAmount = vipAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getVipID() {
		return vipID;
	}

	public void setVipID(String vipID) {
		this.vipID = vipID;
	}
}

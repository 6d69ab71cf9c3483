/*
 * Holds one VIP item's display fields as strings. The setters store values unchecked and the
 * getters return them as stored.
 */
package com.eldaro.entity;

public class VipInfoEntity {
	private String id;
	private String title;
	private String contents;
	private String addDate;
	private String remarks;
	private String direction;
	private String categoryID;
	private String status;
	/**
	 * picurl and linkUrl are stored as given, with no URL check.
	 */
	private String picurl;
	private String linkUrl;
	/**
	 * This is the text form that UtilHelper.getRating takes: "4.5" gives 4.5, while "" or "7"
	 * gives 6.
	 */
	private String starLevel;
	/**
	 * isFree is a string, not a boolean, and nothing here interprets it.
	 */
	private String isFree;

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

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
}

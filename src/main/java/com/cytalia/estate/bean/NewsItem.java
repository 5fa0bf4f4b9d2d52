/*
 * Holds one news entry as a plain data object: numeric id, title, picture URL, description, time
 * added, type, appPictureTop and the full content, all set and read through accessors with no
 * logic of their own.
 */
package com.cytalia.estate.bean;

/**
 * 一条资讯。type 10 是头条
 */
public class NewsItem {

	private int newsId;
	private String newsTitle;
	private String pictureUrl;
	private String description;
	private String addTime;
	/**
	 * The type is text, so a check for a given type compares strings, for example
	 * "10".equals(getType()), not numbers.
	 */
	private String type;
	private String appPictureTop;
	private String newsContent;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppPictureTop() {
		return appPictureTop;
	}

	public void setAppPictureTop(String appPictureTop) {
		this.appPictureTop = appPictureTop;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
}

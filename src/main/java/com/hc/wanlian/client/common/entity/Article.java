/*
 * Holds one article record bound from JSON by Jackson. Each private field carries @JsonProperty
 * with the snake_case key it reads and writes, and plain getters and setters expose it. Every
 * value, including the id, sort and time, is kept as a String. The class is Serializable with a
 * fixed serialVersionUID.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Article implements Serializable{

	/**
	 * Fixed so that serialized instances still read back after fields are added; changing it makes
	 * earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5159601261567988811L;



	/**
	 * Jackson matches the key here, not the field name. The getter and setter join this field
	 * through the shared property name articleId, so renaming only the field would split them into
	 * two JSON properties.
	 */
	@JsonProperty("article_id")
	private String articleId;


	@JsonProperty("ac_id")
	private String acId;


	@JsonProperty("article_url")
	private String articleUrl;


	@JsonProperty("article_show")
	private String articleShow;


	@JsonProperty("article_sort")
	private String articleSort;


	@JsonProperty("article_title")
	private String articleTitle;


	@JsonProperty("article_content")
	private String articleContent;


	/**
	 * Kept as raw text; no date parsing happens in this class.
	 */
	@JsonProperty("article_time")
	private String articleTime;


	@JsonProperty("article_img")
	private String articleImg;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setAcId(String acId) {
		this.acId = acId;
	}

	public String getAcId() {
		return acId;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleShow(String articleShow) {
		this.articleShow = articleShow;
	}

	public String getArticleShow() {
		return articleShow;
	}

	public void setArticleSort(String articleSort) {
		this.articleSort = articleSort;
	}

	public String getArticleSort() {
		return articleSort;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleTime(String articleTime) {
		this.articleTime = articleTime;
	}

	public String getArticleTime() {
		return articleTime;
	}

	public String getArticleImg() {
		return articleImg;
	}

	public void setArticleImg(String articleImg) {
		this.articleImg = articleImg;
	}
}

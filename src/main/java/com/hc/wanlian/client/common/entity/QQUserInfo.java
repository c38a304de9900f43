/*
 * Holds a QQ user-profile response as parsed by Jackson, with one field per JSON key and plain
 * getters and setters. Keys that contain underscores, such as figureurl_qq_1 or is_yellow_vip, are
 * mapped through @JsonProperty on the field. That annotation also renames the matching accessors,
 * so serializing writes the underscore keys back. Fields without an annotation, such as nickname
 * or gender, bind by their own names. Only isLost and ret are numbers; every other value,
 * including level and the VIP flags, stays text.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QQUserInfo {

	/**
	 * isLost and ret are primitive ints, so an absent key leaves 0 rather than null.
	 */
	@JsonProperty(value="is_lost")
	private int isLost;
	private String msg;
	private String city;
	@JsonProperty(value="figureurl_1")
	private String figureurl1;
	private String vip;
	private String level;
	/**
	 * Each avatar URL variant keeps its own field. Nothing here picks between figureurl,
	 * figureurl_1, figureurl_2 or the QQ variants.
	 */
	@JsonProperty(value="figureurl_2")
	private String figureurl2;
	private String province;
	@JsonProperty(value="is_yellow_vip")
	private String isYellowVip;
	private String gender;
	private String figureurl;
	private int ret;
	@JsonProperty(value="figureurl_qq_1")
	private String figureurlQq1;
	@JsonProperty(value="figureurl_qq_2")
	private String figureurlQq2;

	public void setFigureurl1(String figureurl1) {
		this.figureurl1 = figureurl1;
	}

	public String getFigureurl1() {
		return figureurl1;
	}

	/**
	 * Declared after some accessors but bound the same way, from the plain nickname key.
	 */
	private String nickname;


	@JsonProperty(value="yellow_vip_level")
	private String yellowVipLevel;


	@JsonProperty(value="is_yellow_year_vip")
	private String isYellowYearVip;


	public void setIsYellowYearVip(String isYellowYearVip) {
		this.isYellowYearVip = isYellowYearVip;
	}

	public String getIsYellowYearVip() {
		return isYellowYearVip;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getRet() {
		return ret;
	}

	public void setFigureurlQq1(String figureurlQq1) {
		this.figureurlQq1 = figureurlQq1;
	}

	public String getFigureurlQq1() {
		return figureurlQq1;
	}

	public void setFigureurlQq2(String figureurlQq2) {
		this.figureurlQq2 = figureurlQq2;
	}

	public String getFigureurlQq2() {
		return figureurlQq2;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setYellowVipLevel(String yellowVipLevel) {
		this.yellowVipLevel = yellowVipLevel;
	}

	public String getYellowVipLevel() {
		return yellowVipLevel;
	}

	public void setIsLost(int isLost) {
		this.isLost = isLost;
	}

	public int getIsLost() {
		return isLost;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getVip() {
		return vip;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public void setFigureurl2(String figureurl2) {
		this.figureurl2 = figureurl2;
	}

	public String getFigureurl2() {
		return figureurl2;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setIsYellowVip(String isYellowVip) {
		this.isYellowVip = isYellowVip;
	}

	public String getIsYellowVip() {
		return isYellowVip;
	}




	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setFigureurl(String figureurl) {
		this.figureurl = figureurl;
	}

	public String getFigureurl() {
		return figureurl;
	}

}

/*
 * Holds one server reply as Jackson reads it: the payload under the "datas" key, a status code, a
 * message, a more-pages flag and a total count under "page_total". The three JsonIgnore fields
 * never come from the JSON. JsonCallback sets moreParams and needLogin after parsing, and hasMsg
 * is only set by its setter.
 */
package com.hc.wanlian.client.common.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class HttpResponse<T> implements Serializable {
	private static final long serialVersionUID = -6283037309511512506L;

	/**
	 * The payload type is T. JsonCallback builds the full generic type from its subclass, so a
	 * nested type such as a list of beans is read as that type.
	 */
	@JsonProperty("datas")
	public T response;

	public int code;

	public String msg;

	/**
	 * This defaults to false, so a reply without the key reads as having no further page.
	 */
	public boolean hasmore = false;

	/***
	 * 总的数据条数
	 */
	@JsonProperty("page_total")
	public long pageTotal;

	/**
	 * 请求URL中的参数
	 */
	@JsonIgnore
	private LinkedHashMap<String, String> moreParams;

	/**
	 * 是否有错误提示信息
	 */
	@JsonIgnore
	private boolean hasMsg;

	/**
	 * 是否需要登录
	 */
	@JsonIgnore
	private boolean needLogin;

	/**
	 * Jackson builds instances through this no-argument constructor and then fills only the keys
	 * present in the body.
	 */
	public HttpResponse() {
		super();
		hasMsg = false;
		needLogin = false;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}

	public long getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(long pageTotal) {
		this.pageTotal = pageTotal;
	}

	public LinkedHashMap<String, String> getMoreParams() {
		return moreParams;
	}

	public void setMoreParams(LinkedHashMap<String, String> moreParams) {
		this.moreParams = moreParams;
	}

	public boolean isHasMsg() {
		return hasMsg;
	}

	public void setHasMsg(boolean hasMsg) {
		this.hasMsg = hasMsg;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}
}

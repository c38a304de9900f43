/*
 * Base for OkGo callbacks: it adds shared query parameters before each request and turns the reply
 * body into an HttpResponse. onStart must run before convertResponse, since it stores the request
 * parameters that convertResponse reads. The target type comes by reflection from the first type
 * argument of the subclass's generic superclass. A 401 reply opens the login screen and fails the
 * call, unless the request carried not_login=1. A 500 reply fails with the server's message.
 */
package com.hc.wanlian.client.common.network;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.DeviceInfo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import okhttp3.Response;

/**
 * 所有数据返回请继承此类
 * 
 * 以键值对内部包含一个{@code HttpResponse} 对象形式返回
 * 
 * @see HttpResponse
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
	/**
	 * One mapper is shared by all callbacks. Unknown JSON keys are skipped, and an empty string
	 * given for an object field becomes null.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
	}

	/**
	 * When true, onStart sends the stored login key; the no-argument constructor leaves it false.
	 */
	protected boolean mHasToken = false;

	private SharedPreferences sp = BaseUtil.getPrefs();

	public JsonCallback() {
		this(false);
	}

	public JsonCallback(boolean tokenCheck) {
		mHasToken = tokenCheck;
	}

	protected HttpParams requestParams;

	@Override
	public void onStart(Request<T, ? extends Request> request) {
		// 先添加/替换公共参数
		request.params("build_version", DeviceInfo.getVersionCode() + "");
		request.params("client_version", DeviceInfo.getVersionName());

		if (mHasToken) {
			// If no key is stored, an empty string is sent as the key.
			request.params("key", sp.getString("login_key", ""));
		}

		requestParams = request.getParams();
	}

	@Override
	public T convertResponse(Response response) throws IOException {
		T result = null;

		// For a subclass of JsonCallback<HttpResponse<User>>, this gives HttpResponse<User>, whose
		// raw type is HttpResponse.class. A type argument that is not itself parameterized, such
		// as a raw HttpResponse, yields null and takes the first branch.
		ParameterizedType parameterizedType = getGenericType(getClass());
		Type finalNeedType = null;
		if (parameterizedType != null){
			finalNeedType = parameterizedType.getRawType();
		}
		if (null == finalNeedType || finalNeedType == Void.class) {
			// This branch does no status-code check, and the payload is read without a declared
			// type.
			result = (T) mapper.readValue(response.body().charStream(), HttpResponse.class);
			response.close();
		} else if (finalNeedType == HttpResponse.class) {
			result = (T) mapper.readValue(response.body().charStream(), mapper.getTypeFactory().constructType(parameterizedType));
			response.close();

			HttpResponse<?> res = (HttpResponse<?>) result;
			// requestParams is only set in onStart, so this line relies on that call having
			// happened first.
			res.setMoreParams((LinkedHashMap) requestParams.urlParamsMap);

			switch (res.code) {
			case 401:
				res.setNeedLogin(true);
				// With not_login=1, the reply is returned flagged needLogin, so the caller decides
				// what to do and no login screen opens.
				if (requestParams.urlParamsMap.containsKey("not_login") && "1".equals(requestParams.urlParamsMap.get("not_login").get(0))) {
					return result;
				}
				CommonUtil.startLoginActivity(MyApplication.getMyInstance().getMyActivity());
				// Throwing here fails the conversion after the login screen has been started.
				throw new IllegalStateException(((HttpResponse<?>) result).getMsg());
			case 500:
				throw new IllegalStateException(res.getMsg());
			default:
				break;
			}
		} else {
			// Any other parameterized type, such as a List<User> argument, is rejected.
			response.close();
			throw new IllegalStateException("返回数据无法解析!");
		}
		return result;
	}

	/**
	 * Walks up the superclasses until one is parameterized. For class B extends A and A extends
	 * JsonCallback<HttpResponse<User>>, B's superclass A is plain, so it recurses into A and gets
	 * HttpResponse<User>. Object's generic superclass is null, which ends the walk with null.
	 */
	private ParameterizedType getGenericType(Class cl){
		ParameterizedType parameterizedType = null;
		//判断该类的父类的类型是否为泛型
		Type type = cl.getGenericSuperclass();
		//如果该泛型不为null，获取父泛型的参数类型
		if (type != null) {
			if(type instanceof ParameterizedType){
				Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
				if (typeArguments != null && typeArguments.length > 0) {
					Type actualType = typeArguments[0];
					if (actualType instanceof ParameterizedType) {
						parameterizedType = (ParameterizedType) actualType;
					}
				}
			}else{
				if(cl.getSuperclass()!=null){
					return getGenericType(cl.getSuperclass());
				}
			}
		}
		return parameterizedType;
	}
}

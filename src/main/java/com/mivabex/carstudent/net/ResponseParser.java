/*
 * Parses a server reply once into a JSONObject, then reads its flag, msg and data keys. Every
 * accessor catches JSONException, logs it and falls back: false for the flag, an empty string for
 * the text getters, and null for the JSONObject and JSONArray getters. Callers must therefore
 * check those results rather than catch errors.
 */
package com.mivabex.carstudent.net;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应字符串解析基类
 * 
 */
public class ResponseParser {
	private static final String TAG = "ResponseParser";
	/** 返回的JSONObject对象 */
	protected JSONObject jsonObject;

	/**
	 * 构造方法，根据响应的字符串生成JSONObject对象
	 * 
	 * @param responseStr
	 *            响应的字符串
	 * @throws JSONException
	 *             解析异常
	 */
	public ResponseParser(String responseStr) throws JSONException {
		// Parsing happens here, so malformed text fails at construction with JSONException and the
		// accessors always have an object to read.
		jsonObject = new JSONObject(responseStr);
	}

	/**
	 * 获取标志位
	 * 
	 * @return 标志位
	 */
	public boolean getFlag() {
		boolean flag = false;
		try {
			// getBoolean accepts a JSON boolean or the strings true or false in any case; a number
			// such as 1 throws, and so yields false.
			flag = jsonObject.getBoolean(ResponseParam.CommonKey.FLAG);
		} catch (JSONException e) {
			Log.e(TAG, "获取FLAG出错", e);
		}
		return flag;
	}

	public String getMsg() {
		String msg = "";
		try {
			msg = jsonObject.getString(ResponseParam.CommonKey.MSG);
		} catch (JSONException e) {
			Log.e(TAG, "获取msg出错", e);
		}
		return msg;
	}

	public String getDate() {
		String date = "";
		try {
			date = jsonObject.getString(ResponseParam.CommonKey.DATA);
		} catch (JSONException e) {
			Log.e(TAG, "获取date出错", e);
		}
		return date;
	}

	/**
	 * 获取data对象
	 * 
	 * @return json格式
	 */
	public String getDataObj() {
		String data = "";
		try {
			// Returns empty text if data is an array or absent; getData is the array counterpart.
			data = jsonObject.getJSONObject(ResponseParam.CommonKey.DATA)
					.toString();
		} catch (JSONException e) {
			Log.e(TAG, "获得dataobj出错", e);
		}
		return data;
	}

	/**
	 * 获取data对象
	 * 
	 * @return json格式
	 */
	public JSONObject getDataJsonObj() {
		JSONObject json;
		try {
			json = jsonObject.getJSONObject(ResponseParam.CommonKey.DATA);
		} catch (JSONException e) {
			json = null;
			Log.e(TAG, "获得dataobj出错", e);
		}
		return json;
	}

	/**
	 * 获取data数组
	 * 
	 * @return json格式
	 */
	public String getData() {
		String data = "";
		try {
			data = jsonObject.getJSONArray(ResponseParam.CommonKey.DATA)
					.toString();
		} catch (JSONException e) {
			Log.e(TAG, "获得data出错", e);
		}
		return data;
	}

	/**
	 * 获取data数组
	 * 
	 * @return json格式
	 */
	public JSONArray getDataJsonArray() {
		JSONArray data;
		try {
			data = jsonObject.getJSONArray(ResponseParam.CommonKey.DATA);
		} catch (JSONException e) {
			data = null;
			Log.e(TAG, "获得data出错", e);
		}
		return data;
	}

}

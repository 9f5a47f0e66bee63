/*
 * Reports analytics events by posting form data over HTTP. initDeviceInfo caches device fields
 * from a JSON string in a static map, and send merges them with app, user and SDK values from
 * ChatManager and ChatStorage before posting. If initDeviceInfo has not run, the device fields are
 * simply absent. reportEvent wraps an id and a subtype into a map with a fixed type1.
 */
package com.miraro.chatbot.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.data.ChatStorage;

public class EventReporter {
	private static Map<String, String> deviceInfo = new HashMap<String, String>();
	public static void initDeviceInfo(String str) {
		// A missing section or key stops parsing. Keys read before the failure stay in deviceInfo
		// and later ones are skipped. A repeated call overwrites the earlier values.
		try {
			JSONObject jo = new JSONObject(str);
			JSONObject hardware = jo.getJSONObject("HARDWARE");
			JSONObject other = jo.getJSONObject("OTHER");
			
			deviceInfo.put("country_code", other.getString("Country_Code"));
			deviceInfo.put("device_model", hardware.getString("Device_Model"));
			deviceInfo.put("network_type", other.getString("Network_Type"));
			deviceInfo.put("os_version", other.getString("OS_Version"));
			deviceInfo.put("year_class", other.getString("yearClass"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Uses the configured point API url when one is set, else the default endpoint.
	private static HttpRequest createRequest() {
		String baseUrl = "https://service.example/api/point";
		if (!ChatUtils.isEmpty(ChatHistory.getPointApiUrl()))
		    baseUrl = ChatHistory.getPointApiUrl();
		// Ensures that no request is created when the url is empty.
		if (TextUtils.isEmpty(baseUrl)) {
		    return null;
		}
	    return new HttpRequest(baseUrl);
	}
	/**
	 * Changes and returns the caller's map. The device fields are merged first, so the explicit
	 * puts after them override any same-named key, including values the caller supplied.
	 */
	private static Map<String, String> addCommonParams(Map<String, String> data) {
		data.putAll(deviceInfo);
		ChatManager chatMgr = ChatManager.getInstance();
		data.put("appId", chatMgr.getConfig().getAppId());	
		data.put("platform", "android");
		data.put("sdk_version", ChatConstants.sdkVersion);
		data.put("language", ChatStorage.getInstance().resolveLanguage());
		data.put("deviceid", chatMgr.getDeviceInfo().getUuid());
		data.put("parseRegisterId", chatMgr.getUserInfo().getParseRegisterId());
		data.put("server_id", chatMgr.getUserInfo().getServerId());
		data.put("user_id", chatMgr.getUserInfo().getUserId());
		data.put("application_version", chatMgr.getConfig().getAppVersion());
		
		return data;
	}
	/**
	 * Does nothing when data is null or no request could be created. Failures while building or
	 * posting are printed, not thrown. The caller's map is modified in place.
	 */
	public static void send(Map<String, String> data) {
	    if (data == null) {
	    	return;
	    }
	    HttpRequest request = createRequest();
	    if (request == null) {
	    	return;
	    }
	    try {
	        addCommonParams(data);
	        request.postForm(data);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
	/**
	 * type1 is always "4". id and type2 are passed through unchanged.
	 */
	public static void reportEvent(final String id, final String type2) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
        map.put("type1", "4");
    	map.put("type2", type2);
        send(map);
	}
}

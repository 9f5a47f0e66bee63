/*
 * Gives a host app static calls that open the chat, web, FAQ and Q&A screens. Each call builds an
 * Intent with extras and starts it on the host activity's UI thread. init must run first: it
 * stores the host activity in shared static state, passes app and package details to the
 * ChatManager singleton, and registers the lifecycle listener whose flags gate later calls. The
 * chat, web and FAQ calls open nothing unless that listener reports init done or ChatManager
 * reports init still running. Caller maps become a customData JSON string after four flag keys are
 * stripped out; the web and FAQ screens get those flags as separate boolean extras.
 */
package com.miraro.chatbot.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.QAWebActivity;
import com.miraro.chatbot.WebViewActivity;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.utils.ChatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatServiceSdk
{

	/**
	 * Supplies the Context and UI thread for every launch. Only init with a non-null activity sets
	 * it, and it is kept from then on.
	 */
	private static Activity hostActivity = null;
	/**
	 * Built when this class is first initialised, so the listener's start time is recorded at that
	 * moment, not when init runs.
	 */
	private final static LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();
	/**
	 * Keys treated as switches. A key counts as true when it holds any non-null value, and it is
	 * taken out before the rest of the map becomes JSON.
	 */
	private static final String[] boolExtraKeys = {
			"hideSelferviceInterface",
			"hideContactCustomer",
			"showConversationFlag",
			"directConversation"
	};

	public interface InitCallback
	{
		 void onComplete();
	}
	
	
	/**
	 * Unlike the other screens, this one does no init check; it only needs init to have stored a
	 * host activity.
	 */
	public static void showQAWeb(final String uid, final String nickname) {
		
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Intent i = new Intent(hostActivity, QAWebActivity.class);
		        		i.putExtra("uid", uid);
		        		i.putExtra("nickname", nickname);
		        		hostActivity.startActivity(i);
					}
					catch(Exception e)
					{
						Log.e("elvaChat", "showElvaChatServiceS start intent error",e);
						e.printStackTrace();
					}
				}

			});

		}else{
			Log.e("elvaChat", "showElvaChatServiceS hostActivity is null");
		}
		
	}

	/**
	 * 提取布尔类型的Flag.并从原map中移除。
	 * @param map 原map
	 */
	private static Map<String,Boolean> extractBoolFlags(HashMap map){
		// Returns null for a null or empty map. Otherwise it returns only the keys it found, each
		// set to true whatever value was stored. For example, {directConversation=false, level=3}
		// returns {directConversation=true} and leaves {level=3} in the caller's map.
		if(map != null && map.size() != 0){
			Map<String,Boolean> result = new HashMap<String, Boolean>();
			for(String key : boolExtraKeys){
				if(map.get(key) != null){
					result.put(key,true);
					map.remove(key);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * 把boolean型Flag加入到Intent。
	 * @param flags flags
	 * @param intent intent
	 */
	private static void putBoolExtras(Map<String,Boolean> flags,Intent intent){
		// A null flag map, as returned for an empty customMap, adds no extras.
		if(flags == null || flags.size() == 0 || intent == null){
			return;
		}
		for(Map.Entry<String,Boolean> entry : flags.entrySet()){
			intent.putExtra(entry.getKey(),entry.getValue());
		}
	}

	/**
	 * Changes the caller's map in place and returns it. The metadata under hs-custom-metadata (or
	 * elva-custom-metadata when that is absent) gets its tag list joined as one lower-case comma
	 * string, then goes back under hs-custom-metadata as a JSONObject. For example, elva-tags
	 * [VIP, Pay] becomes hs-tags "vip,pay". Values must be a HashMap and an ArrayList of String,
	 * as the casts require.
	 */
	private static HashMap normalizeCustomMetadata(HashMap customMap) {
		HashMap result = new HashMap();
		if(customMap == null){
			return result;
		}
		HashMap metadata = (HashMap)customMap.get("hs-custom-metadata");
		HashMap ljoyMetadata = (HashMap)customMap.get("elva-custom-metadata");
		if(metadata == null){
			metadata = ljoyMetadata;
		}
		if ( metadata != null ) {
			ArrayList tagHS = (ArrayList)metadata.get("hs-tags");
			ArrayList tagEVA = (ArrayList)metadata.get("elva-tags");
			/* elva-tags 非空时优先使用 */
			if ( tagEVA != null && tagEVA.size() != 0 ){
				tagHS = tagEVA ;
			}
			if ( tagHS != null && tagHS.size() > 0 ) {
				String [] tags = (String []) tagHS.toArray ( new String [ tagHS.size() ] );
				StringBuilder sb = new StringBuilder();
				for ( int idx = 0; idx < tags.length; idx ++ ) {
					if ( idx > 0 ) {
						sb.append(",");
					}
					sb.append(tags[idx].toLowerCase());
				}
				metadata.put("hs-tags", sb.toString());
			}
			customMap.put("hs-custom-metadata", new JSONObject(metadata));
		}
		return customMap;
	}
	/**
	 * 初始化Elva服务
	 *
	 * @param activity 宿主activity
	 * @param appSecret App secret
	 * @param domain  APP domain
	 * @param appId appId
	 */
	public static void init(Activity activity, final String appSecret, final String domain, final String appId)
	{
		
		// A null activity keeps any host activity stored by an earlier init call.
		if (activity != null)
		{
			hostActivity = activity;
		}

		// An empty appId or the literal text "null" stops init before anything reaches
		// ChatManager.
		if (!TextUtils.isEmpty(appId) && !ChatUtils.isEqual(appId,"null"))
		{
			setServerConfig(appId);
		}else{
			Log.e("elvaChat", "ElvaChatServiceSdk init appId is null");
			return;
		}

		
		// Reached when no call has supplied an activity. By then the appId has already been passed
		// to ChatManager.
		if (hostActivity == null)
		{
			Log.e("elvaChat", "ElvaChatServiceSdk init init_hostActivity is null");
			return;
		}


		// runOnUiThread runs this at once on the UI thread and posts it otherwise. When it is
		// posted, the listener registration below happens before ChatManager starts initialising.
		hostActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String appPackageName = hostActivity.getPackageName();
				// Defaults for a failed lookup: a failure inside getApplicationInfo leaves the
				// version at 0.0.0 and the name at unknown.
				String appVersionName = "0.0.0";
				String appName;
				try {
					PackageManager packageManager = hostActivity.getPackageManager();
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName,0);
					appVersionName = packageManager.getPackageInfo(appPackageName,0).versionName;
					appName = (String) (null != applicationInfo?packageManager.getApplicationLabel(applicationInfo):"(unknown)");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					appName = "unknown";
				}

				Map<String, String> map = new HashMap<>();
				map.put("appSecret",appSecret);
				map.put("domain",domain);
				map.put("appId",appId);
				map.put("hostPackageName",appPackageName);
				map.put("hostAppVersion",appVersionName);
				map.put("hostApplicationName",appName);

				ChatManager chatManager = ChatManager.getInstance();
				chatManager.init(hostActivity,map);
				chatManager.startInit();
			}
		});

		//1.注册activity生命周期监听
		hostActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		// Paired with the unregister call just above, so repeated init calls leave the one shared
		// listener registered only once.
		hostActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

		//2.打印初始化日志
		//获取启动Activity
		Intent intent = hostActivity.getPackageManager().getLaunchIntentForPackage(hostActivity.getPackageName());
		String mainActivityName = intent.getComponent().getClassName();
		Log.d("Aihelp","init 接口。当前Activity："+hostActivity.getComponentName().getClassName()+".应用Lancer Activity："+mainActivityName);
	}

	
	
	public static void showChat(final String npcName, final String userName, final String userId, final String parseId
			, final String serverId, final String showConversationFlag, final HashMap<String, Object> customMap)
	{
		
		//检查初始化状态
		if (isInitIncomplete() && !ChatManager.getInstance().isInitRunning()) {
			Log.e("Elva","Error:Elva Service Init Not Complete.");
			return;
		}

		final String customData;
		// With no custom map, customData holds only the server id; for example, serverId s1 gives
		// {"serverId":"s1"}. Otherwise the flag keys are stripped first so they stay out of the
		// JSON.
		if(customMap == null || customMap.size()<=0){
			customData = "{\"serverId\":\""+serverId+"\"}";
		}else{
			extractBoolFlags(customMap);
			customData = new JSONObject(normalizeCustomMetadata ( customMap )).toString();
		}
		
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Intent i = new Intent(hostActivity, ChatMainActivity.class);
						// showType is 0 for chat, 1 for the web view and 2 for the FAQ list.
						i.putExtra("showType", 0);
		        		i.putExtra("npcName", npcName);
		        		i.putExtra("userName", userName);
		        		i.putExtra("userId", userId);
		        		i.putExtra("serverId", serverId);
		        		i.putExtra("showConversationFlag", showConversationFlag);
		        		i.putExtra("parseId", parseId);
		        		i.putExtra("customData", customData);
		        		hostActivity.startActivity(i);
					}
					catch(Exception e)
					{
						Log.e("elvaChat", "showElvaChatServiceS start intent error",e);
						e.printStackTrace();
					}
				}

			});

		}else{
			Log.e("elvaChat", "showElvaChatServiceS hostActivity is null");
		}
		
	} 
	
	 public static void showUrl( final String url)
	{
		// An empty map makes extractBoolFlags return null, so neither flags nor customData are
		// added.
		showWebView(url, new HashMap(), "", "",0);
	} 

	public static void showWebView(final String url, HashMap customMap, final String faqId,
								   final String args, final int reqType)
	{
		
		//检查初始化状态
		if (isInitIncomplete() && !ChatManager.getInstance().isInitRunning()) {
			Log.e("Elva","Error:Elva Service Init Not Complete.");
			return;
		}

		//抽取出布尔类型的参数
		final Map<String,Boolean> boolFlags = extractBoolFlags(customMap);

		final String customData;
		final boolean hasCustomData;
		// Checked after the flags were removed. A map holding only flag keys therefore sends no
		// customData, just the boolean extras.
		if(customMap == null || customMap.size()<=0){
			hasCustomData = false;
			customData = "";
		}else{
			hasCustomData = true;
			customData = new JSONObject(normalizeCustomMetadata ( customMap )).toString();
		}
		
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Intent i = new Intent(hostActivity, WebViewActivity.class);
						i.putExtra("showType", 1);
		        		i.putExtra("url", url);
		        		// A null faqId or args becomes an empty string, so both extras are always
		        		// present.
		        		i.putExtra("faqId", faqId == null ? "" : faqId);
		        		i.putExtra("args", args == null ? "" : args);
		        		i.putExtra("reqType", reqType);
						if(hasCustomData){
							i.putExtra("customData", customData);
						}
						//传递布尔类型的参数
						putBoolExtras(boolFlags,i);
		        		hostActivity.startActivity(i);
					}
					catch(Exception e)
					{
						Log.e("elvaChat", "showURL start intent error",e);
						e.printStackTrace();
					}
				}

			});

		}else{
			Log.e("elvaChat", "showURL hostActivity is null");
		}
		
	}
	 
	

	public static void showFaqList(HashMap customMap)
	{
		//检查初始化状态
		if (isInitIncomplete() && !ChatManager.getInstance().isInitRunning())
		{
			Log.e("Elva","Error:Elva Service Init Not Complete.");
			return;
		}

		//抽取出布尔类型的参数
		final Map<String,Boolean> boolFlags = extractBoolFlags(customMap);

		final String customData;
		final boolean hasCustomData;
		if(customMap == null || customMap.size()<=0){
			customData = "";
			hasCustomData = false;
		}else{
			hasCustomData = true;
			customData = new JSONObject(normalizeCustomMetadata ( customMap )).toString();
		}

		//重置faq数据
		ChatManager.getInstance().faqData = "";
		// Reset, together with faqData, on the calling thread before the FAQ screen starts.
		ChatManager.getInstance().faqFlag = false;
		
		if (hostActivity != null){
			hostActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Intent i = new Intent(hostActivity, FAQActivity.class);
						i.putExtra("showType", 2);
						if(hasCustomData){
							i.putExtra("customData", customData);
						}
						//传递布尔类型的参数
						putBoolExtras(boolFlags,i);
						hostActivity.startActivity(i);
					}
					catch(Exception e)
					{
						Log.e("elvaChat", "showFAQList start intent error",e);
						e.printStackTrace();
					}
				}

			});

		}else{
			Log.e("elvaChat", "showFAQList hostActivity is null");
		}
	}
	
	/**
	 * Returns true until the listener marks init done. For Unity or Cocos hosts, the first call
	 * also runs the listener's one-shot timeout check, which marks init done if three seconds have
	 * passed since the listener was created.
	 */
	private static boolean isInitIncomplete() {


		if (LifecycleCallbacks.isUnity  || LifecycleCallbacks.isCocos) {
			LifecycleCallbacks.checkInitTimeout();
		}
		if (!LifecycleCallbacks.initDone) {
			return true;
		}
		Log.d("Aihelp", "Info:Aihelp Init state normal.");
		return false;
	}
	
	/**
	 * These calls act on ChatManager's user info directly and, unlike the screen launchers, do no
	 * init check.
	 */
	public static void sendQuestion(String QuestionID)
	{
		ChatManager.getInstance().getUserInfo().sendQuestion(QuestionID);
	}

	public static void sendReply(String id)
	{
		ChatManager.getInstance().getUserInfo().sendReply(id);
	}

	public static void sendFeedback(String fb)
	{
		ChatManager.getInstance().getUserInfo().sendFeedback(fb);
	}

	public static void setUserName(String userName)
	{
		ChatManager.getInstance().getUserInfo().setUserName(userName);
	}

	public static void setUserId(String userId)
	{
		ChatManager.getInstance().getUserInfo().setUserId(userId);
	}

	public static void setServerId(String serverId)
	{
		ChatManager.getInstance().getUserInfo().setServerId(serverId);
	}

	/**
	 * init also calls this once the appId has passed its check.
	 */
	public static void setServerConfig(String appId)
	{
		ChatManager.getInstance().setAppId(appId);
	}
	
	/**
	 * Set language for the chat service.
	 */
	public static void setLanguage(String langCode)
	{
		ChatManager.getInstance().setLanguage(langCode);
	}
	
	
}

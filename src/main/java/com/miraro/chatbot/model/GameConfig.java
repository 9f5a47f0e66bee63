/*
 * Holds the app's configuration strings: identifiers, credentials, domain, locale, host app
 * details and the download folder, each with a getter and a setter. Only getCachedId does more,
 * falling back to the app id kept in ChatStorage.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.utils.ChatUtils;

public class GameConfig
{
	/**
	 * Every field except storageDir starts as null until it is set.
	 */
	private String appId;
	
	private String cachedId;
	private String channel;
	private String token;
	private String locale;
	private String sessionKey;
	private String userKey;
	private String extra;
	private String appKey;
	private String domain;
	private String hostAppName;
	private String hostAppVersion;
	private String hostPackageName;
	/** The SDK's download folder, ending with "/" (empty when there is no external storage). */
	private String storageDir = "";

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	/** The app secret given to init. */
	public String getAppKey()
	{
		return appKey;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	/**
	 * The host app's name, version and package are read through getAppName, getAppVersion and
	 * getApplicationIdentifier, whose names differ from their setters.
	 */
	public String getAppName()
	{
		return hostAppName;
	}

	public void setHostAppName(String hostAppName)
	{
		this.hostAppName = hostAppName;
	}

	public String getAppVersion()
	{
		return hostAppVersion;
	}

	public void setHostAppVersion(String hostAppVersion)
	{
		this.hostAppVersion = hostAppVersion;
	}

	public String getApplicationIdentifier()
	{
		return hostPackageName;
	}

	public void setHostPackageName(String hostPackageName)
	{
		this.hostPackageName = hostPackageName;
	}

	public String getStorageDir()
	{
		return storageDir;
	}

	public void setStorageDir(String storageDir)
	{
		this.storageDir = storageDir;
	}
	
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	
	public String getChannel()
	{
		return channel;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	
	public String getLocale()
	{
		return locale;
	}
	
	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
	
	public String getSessionKey()
	{
		return sessionKey;
	}
	
	/**
	 * While cachedId is null or empty, each call asks ChatStorage for its app id and caches it if
	 * it is non-empty. Once cachedId is set, storage is no longer read. With nothing stored, the
	 * current null or empty value is returned.
	 */
	public String getCachedId()
	{
	    if (ChatUtils.isEmpty(cachedId))
	    {
            String aliceappid = ChatStorage.getInstance().getAppId();
	        if (!ChatUtils.isEmpty(aliceappid))
	        {
	            setCachedId(aliceappid);
	        }
	    }
		return cachedId;
	}
	
	/**
	 * Setting an empty value makes the next getCachedId consult ChatStorage again.
	 */
	public void setCachedId(String cachedId)
	{
		this.cachedId = cachedId;
	}
	
	public String getUserKey() 
	{
		return userKey;
	}

	public void setUserKey(String userKey) 
	{
		this.userKey = userKey;
	}
	
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	public String getExtra()
	{
		return extra;
	}

}

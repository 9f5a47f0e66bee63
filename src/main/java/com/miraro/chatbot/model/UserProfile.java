/*
 * Mutable profile of a user, their device and session: identity and contact strings, token and
 * locale, version and platform details, carrier data, several integer counters and an online flag.
 * Every member is a plain getter or setter with no checks, so the class holds exactly what callers
 * put in it.
 */
package com.miraro.chatbot.model;

public class UserProfile
{
	private String name;
	private String avatar;
	private String email;
	private String phone;
	private String company;
	/**
	 * Integer fields such as level start at 0 and online starts at false, so an unset value cannot
	 * be told apart from a real zero or false.
	 */
	private int level;
	/**
	 * token and locale here are separate from the fields of the same names in GameConfig; setting
	 * one does not change the other.
	 */
	private String token;
	private String locale;
	private String sdkVersion;
	/**
	 * sdkVersion, appVersion and version are three independent fields, each read and written only
	 * through its own accessor pair.
	 */
	private String appVersion;
	private String userId;
	private String region;
	private String version;
	private String platform;
	private String deviceModel;
	/**
	 * carrier and carrierName are stored separately, and nothing here keeps them consistent.
	 */
	private String carrier;
	private String carrierName;
	private int priority;
	private int rank;
	private int score;
	/**
	 * pollInterval carries no unit in this class; callers decide how to read it.
	 */
	private int pollInterval;
	private int total;
	private int count;
	private int status;
	private int netType;
	private int retryCount;
	private boolean online;



	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * There is no range check: setRetryCount(-1) stores -1, and getRetryCount returns it
	 * unchanged.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * online is read through isOnline rather than getOnline.
	 */
	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getAvatar()
	{
		return avatar;
	}
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getCompany()
	{
		return company;
	}
	public void setCompany(String company)
	{
		this.company = company;
	}
	public int getLevel()
	{
		return level;
	}
	public void setLevel(int level)
	{
		this.level = level;
	}
	public String getToken()
	{
		return token;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
	public String getLocale()
	{
		return locale;
	}
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	public int getScore()
	{
		return score;
	}
	public void setScore(int score)
	{
		this.score = score;
	}
	public String getCarrier()
	{
		return carrier;
	}
	public void setCarrier(String carrier)
	{
		this.carrier = carrier;
	}
	public String getCarrierName()
	{
		return carrierName;
	}
	public void setCarrierName(String carrierName)
	{
		this.carrierName = carrierName;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	public int getTotal()
	{
		return total;
	}
	public void setTotal(int total)
	{
		this.total = total;
	}
	public String getSdkVersion()
	{
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}
	public String getAppVersion()
	{
		return appVersion;
	}
	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	public int getNetType()
	{
		return netType;
	}
	/**
	 * netType and status are plain ints whose meanings are not defined in this class.
	 */
	public void setNetType(int netType)
	{
		this.netType = netType;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public int getRank()
	{
		return rank;
	}
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	public String getRegion()
	{
		return region;
	}
	public void setRegion(String region)
	{
		this.region = region;
	}
	public String getVersion()
	{
		return version;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public String getPlatform()
	{
		return platform;
	}
	public void setPlatform(String platform)
	{
		this.platform = platform;
	}
	public String getDeviceModel()
	{
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}
	public int getPriority()
	{
		return priority;
	}
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

}

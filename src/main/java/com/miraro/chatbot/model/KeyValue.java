/*
 * Mutable pair of a string key and its string data, both null until set.
 */
package com.miraro.chatbot.model;

public class KeyValue
{
	private String key;
	private String data;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}

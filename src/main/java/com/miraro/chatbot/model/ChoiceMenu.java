/*
 * Holds a menu's title, link, icon link, text and type, plus an ordered list of numbered options
 * added one at a time.
 */
package com.miraro.chatbot.model;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMenu
{

	private String title;
	private String url;
	private String iconUrl;
	private String text;
	/**
	 * The list is created on the first addItem, so getItems returns null for a menu with no
	 * options. Duplicates and insertion order are kept.
	 */
	private List<Option> items;
	private int type;

	public ChoiceMenu(String title, String url, String iconUrl, String text, int type)
	{
		this.title = title;
		this.url = url;
		this.iconUrl = iconUrl;
		this.text = text;
		this.type = type;
	}

	public void addItem(int id, String label)
	{
		if (items == null)
		{
			items = new ArrayList<Option>();
		}
		items.add(new Option(id, label));
	}

	public int getType()
	{
		return type;
	}

	public List<Option> getItems()
	{
		return items;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public static class Option
	{
		private int id;
		private String label;

		public Option(int id, String label)
		{
			this.id = id;
			this.label = label;
		}

		public int getId()
		{
			return id;
		}

		public String getLabel()
		{
			return label;
		}
	}
}

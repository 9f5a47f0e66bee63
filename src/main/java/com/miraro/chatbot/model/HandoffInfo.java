/*
 * Holds strings for a hint, queue position and queue name, session token, agent name and avatar,
 * status, transfer reason and raw metadata JSON. hasWelcomeText is the only method that parses
 * anything.
 */
package com.miraro.chatbot.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoffInfo
{
	private String hint;
	private String queuePosition;
	private String sessionToken;
	private String agentName;
	private String queueName;
	private String agentAvatar;
	/**
	 * Raw JSON text, which DiagnosticInfo copies unparsed into cfgVersion.
	 */
	private String metadataJson;
	private String status;
	private String transferReason;

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public String getQueuePosition()
	{
		return queuePosition;
	}

	public String getSessionToken()
	{
		return sessionToken;
	}

	public void setSessionToken(String sessionToken)
	{
		this.sessionToken = sessionToken;
	}

	public String getAgentName()
	{
		return agentName;
	}

	public void setAgentName(String agentName)
	{
		this.agentName = agentName;
	}

	public String getAgentAvatar() 
	{
		return agentAvatar;
	}

	public void setAgentAvatar(String agentAvatar) 
	{
		this.agentAvatar = agentAvatar;
	}

	public String getQueueName() 
	{
		return queueName;
	}

	public void setQueueName(String queueName) 
	{
		this.queueName = queueName;
	}
	
	/**
	 * Returns true only when the metadata parses and its hs-custom-metadata object has an
	 * anotherWelcomeText key, whatever its value: {"hs-custom-metadata":{"anotherWelcomeText":""}}
	 * gives true. Null or empty text, bad JSON, or a missing or non-object hs-custom-metadata all
	 * give false, since getJSONObject throws JSONException in those cases.
	 */
	public boolean hasWelcomeText()
	{
		if(metadataJson == null || metadataJson.isEmpty())
		{
			return false;
		}
		else
		{
			try
			{
				JSONObject metaObj = new JSONObject(metadataJson);
				JSONObject customMeta = metaObj.getJSONObject("hs-custom-metadata");
				if(customMeta.has("anotherWelcomeText"))
				{
					return true;
				}
			}
			catch (JSONException e)
			{
				return false;
			}
		}
		return false;
	}
	
	public void setMetadataJson(String metadataJson) 
	{
		this.metadataJson = metadataJson;
	}

	public String getMetadataJson() 
	{
		return metadataJson;
	}
	
	public void setStatus(String status) 
	{
		this.status = status;
	}

	public String getStatus() 
	{
		return status;
	}
	
	public void setTransferReason(String transferReason) 
	{
		this.transferReason = transferReason;
	}

	public String getTransferReason() 
	{
		return transferReason;
	}
		
}

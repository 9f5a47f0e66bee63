/*
 * Collects network, session and latency details for one host into public string fields and renders
 * them as a single line. Callers fill it in steps. fillNetworkInfo and fillSessionInfo read from
 * DeviceInfo and ChatManager, the append methods grow the logs, and toString formats the result.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.utils.DeviceInfo;

public class DiagnosticInfo {
   public String wifi = "";
   public String wifiName = "";
   public String mnc = "";
   public String mncName = "";
   public String networkType = "";
   public String clientIp = "";
   public String wifiIp = "";
   /**
    * The loss and delay fields start as "0" and are never set inside this class; callers write
    * them directly.
    */
   public String packetLoss = "0";
   public String minDelay = "0";
   public String avgDelay = "0";
   public String maxDelay = "0";
   public String delayDeviation = "0";
   public String detailLog = "";
   public String errorLog = "";
   public String host = "";
   public String sessionId = "";
   public String osVersion = "";
   public String cfgVersion = "";
   public DiagnosticInfo(String host)
   {
      this.host = host;
      detailLog = "";
      errorLog = "";
   }
   /**
    * cfgVersion takes the raw metadata JSON of ChatManager's user info, and sessionId takes the
    * device session id.
    */
   public void fillSessionInfo()
   {
      HandoffInfo info = ChatManager.getInstance().getUserInfo();
      String session = ChatManager.getInstance().getDeviceInfo().getSessionId();
      cfgVersion = info.getMetadataJson();
      sessionId = session;
   }
 
   public void appendDetailLog(String s)
   {
      // Text is appended without a separator, so callers add their own line breaks.
      detailLog += s;
   }
 
   public void fillNetworkInfo()
   {
      clientIp = DeviceInfo.getInstance().getClientIp();
      DeviceInfo.getInstance();
      // getWifiIp is called statically. The getInstance result on the line above is discarded.
      wifiIp = DeviceInfo.getWifiIp();
      mncName = DeviceInfo.getInstance().getMncName();
      mnc = DeviceInfo.getInstance().getMnc();
      wifiName = DeviceInfo.getInstance().getWifiName();
      wifi = DeviceInfo.getInstance().getWifi();
      networkType = DeviceInfo.getInstance().getNetworkType();
      osVersion = DeviceInfo.getInstance().getOsVersion();
   }
 
   public void appendErrorLog(String s)
   {
      errorLog += s;
   }
 
   @Override
   public String toString()
   {
      // host, sessionId, osVersion and cfgVersion are not part of this text, and wifiIp appears
      // under the label clientip1.
      return String.format("wifi:%s,wifi_name:%s,mnc:%s,mnc_name:%s,networktype:%s,clientip:%s,clientip1:%s,丢包率%s,最小/平均/最大/偏差延迟:%s/%s/%s/%s,详细日志输出：%s,错误日志输出：%s",wifi,wifiName,mnc, mncName,networkType,clientIp,wifiIp,packetLoss,minDelay,avgDelay,maxDelay,delayDeviation,detailLog,errorLog);
   }
}

/*
 * Opens the customer-support chat with the current player's details. init reads credentials and
 * display switches from SdkConfig and initialises ChatServiceSdk with the current activity. It
 * must run before openService, which reads the stored language and switch strings. openService
 * builds tag and welcome metadata from the role data, then shows either the FAQ list or a chat.
 * When no role is set, it uses the device ID as both name and user ID.
 */
package com.cw.sdk;

import com.miraro.chatbot.host.ChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportManager {

    private static SupportManager instance;
    /**
     * Config strings kept by init. openService compares both switches with 1, so they are null and
     * those comparisons throw if init has not run.
     */
    private String language;
    private String showFaq;
    private String showManualService;

    private SupportManager() {

    }

    public static SupportManager getInstance() {
        if (instance == null) {
            instance = new SupportManager();
        }
        return instance;
    }

    public void init() {

        final String appSecret = CwSdk.getInstance().getSdkConfig().getString("alAppSecret");
        String domain = CwSdk.getInstance().getSdkConfig().getString("alDomain");
        String appID = CwSdk.getInstance().getSdkConfig().getString("alAppID");
        language = CwSdk.getInstance().getSdkConfig().getString("lan");
        showFaq = CwSdk.getInstance().getSdkConfig().getString("al_show_faq");
        showManualService = CwSdk.getInstance().getSdkConfig().getString("al_show_manual_service");
        ChatServiceSdk.init(CwSdk.getInstance().getActivity(), appSecret, domain, appID);
    }

    public void openService() {
        pushRoleInfo();
    }

    /**
     * Synchronized so that two calls cannot interleave their identity and language setup on the
     * chat service.
     */
    private synchronized void pushRoleInfo() {
        List<String> tags = new ArrayList<String>();
        RoleExtraData roleData = CwSdk.getInstance().getRoleData();
        // Tags are added only for VIP above 1. For example, VIP 3 at level 40 gives vip:3 and
        // lv:40, while VIP 1 sends an empty tag list.
        if (roleData != null && CwSdk.getInstance().getRoleData().getVip() > 1) {
            tags.add("vip:" + CwSdk.getInstance().getRoleData().getVip());
            tags.add("lv:" + CwSdk.getInstance().getRoleData().getRoleLevel());
        }
        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("hs-tags", tags);
        metadata.put("private_welcome_str", CwSdk.getInstance().getActivity().getResources().getString(R.string.cw_welcome_str));

        HashMap<String, Object> master = new HashMap<String, Object>();
        master.put("hs-custom-metadata", metadata);
        ChatServiceSdk.setLanguage(language);
        // FAQ mode applies when al_show_faq is 1. The conversation flag is added only when manual
        // service is also 1, and the player identity is set on the service before the list opens.
        // Otherwise a chat opens directly, with the manual-service string passed through unchanged
        // and unknown as the server when no role is set.
        if (showFaq.equals("1")) {
            if(showManualService.equals("1")){
                master.put("showConversationFlag", "1");
            }
            ChatServiceSdk.setUserName(roleData == null ? CwSdk.getInstance().getDeviceID() : roleData.getRoleName());
            ChatServiceSdk.setUserId(roleData == null ? CwSdk.getInstance().getDeviceID() : roleData.getRoleID());
            ChatServiceSdk.setServerId(roleData == null ? "unknown" : roleData.getServerID());
            ChatServiceSdk.showFaqList(master);
        } else {
            ChatServiceSdk.showChat("", roleData == null ? CwSdk.getInstance().getDeviceID() : roleData.getRoleName(), roleData == null ? CwSdk.getInstance().getDeviceID() : roleData.getRoleID(), "", roleData == null ? "unknown" : roleData.getServerID(), showManualService, master);
        }
    }
}

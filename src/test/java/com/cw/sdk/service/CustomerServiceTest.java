package com.cw.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import chatserver.ChatServer;

import com.cw.sdk.CwSdk;
import com.cw.sdk.RoleExtraData;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatSdkTest;
import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.core.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Jobs H1-H3 from the game SDK's side (C7): CustomerService starts the chat SDK and opens the FAQ list or the chat by config. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As CwSdk.initialize does: the SDK on the host activity, then the customer service plugin; opens it once the chat SDK's init is through. */
    private Activity openService() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CwSdk.getInstance().init(host);
        long start = System.currentTimeMillis();
        CustomerService.getInstance().init();
        ChatSdkTest.await(() -> !server.requests("/elva/api/init").isEmpty() && ChatManager.getInstance().isInitFinished());
        // the chat SDK lets a show call through once its three-second init window is over
        Thread.sleep(Math.max(0, start + 3100 - System.currentTimeMillis()));
        CustomerService.getInstance().openService();
        return host;
    }

    @Test
    public void initStartsTheChatSdkAndOpenServiceShowsTheFaqList() throws Exception {
        Activity host = openService();

        Map<String, String> handshake = server.requests("/elva/api/init").get(0);
        assertEquals("1", handshake.get("appId"));
        assertEquals("standin", handshake.get("appKey"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showConversationFlag", false));
        assertTrue(intent.getStringExtra("customData").contains("Hello! How can we help you?"));
        assertEquals(CwSdk.getInstance().getDeviceID(), ChatManager.getInstance().getUserInfo().getUserName());
        assertEquals("unknown", ChatManager.getInstance().getUserInfo().getServerId());
    }

    @Test
    public void withoutTheFaqSettingOpenServiceShowsTheChatWithTheRoleAndItsVipTags() throws Exception {
        CwSdk.getInstance().init(Robolectric.buildActivity(Activity.class).get());
        CwSdk.getInstance().getSdkConfig().put("al_show_faq", "0");
        CwSdk.getInstance().submitRoleInfo(new RoleExtraData("role9", "Hero", 12, "", "s2", "Server 2", "", 100, 3));
        try {
            Activity host = openService();

            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(ChatMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("Hero", intent.getStringExtra("userName"));
            assertEquals("role9", intent.getStringExtra("userId"));
            assertEquals("s2", intent.getStringExtra("serverId"));
            assertEquals("1", intent.getStringExtra("showConversationFlag"));
            assertTrue(intent.getStringExtra("customData").contains("vip:3,lv:12"));
        } finally {
            CwSdk.getInstance().getSdkConfig().put("al_show_faq", "1");
            CwSdk.getInstance().submitRoleInfo(null);
        }
    }
}

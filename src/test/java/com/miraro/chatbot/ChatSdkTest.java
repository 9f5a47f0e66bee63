package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import chatserver.ChatServer;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.FaqFormRepository;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.data.FaqYyRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.host.ChatServiceSdk;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.response.BotManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs H1 and H4: the chat SDK's init against the chat server stand-in, and a language change. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    private ChatServer server;
    private String language;

    static JSONArray faqs(String title) throws Exception {
        JSONObject faq = new JSONObject().put("kmContentId", "11").put("kmMainid", "21").put("question", title)
                .put("content", title + "?").put("isValid", 1);
        return new JSONArray().put(new JSONObject().put("sectionId", "1").put("sectionName", "Account")
                .put("isValid", 1).put("faqs", new JSONArray().put(faq)));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    static String title(List<FaqItem> items) {
        return items == null || items.isEmpty() ? null : items.get(0).getTitle();
    }

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(80);
        language = Locale.getDefault().toString();
        server.putFaqs("faqs", language, faqs("How do I bind my account"));
        server.putFaqs("faqs1", language, faqs("Event rewards"));
        server.putFaqs("faqs2", language, faqs("Report a payment"));
        server.putAiml("story", language, "<aiml><category><pattern>DEFAULTWELCOMETEXT</pattern>"
                + "<template>{\"msg\":\"Hi, I am the help bot\"}</template></category>"
                + "<category><pattern>HELLO *</pattern><template>{\"msg\":\"Hello <star/>\"}</template></category></aiml>");
        server.putAiml("faq", language, "<aiml><category><pattern>* PASSWORD *</pattern>"
                + "<template>{\"msg\":\"Reset it in the account centre\"}</template></category></aiml>");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the chat SDK as the game SDK's SupportManager does. */
    private Activity init() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatServiceSdk.init(host, "secret-1", "chat.example", "app1");
        return host;
    }

    @Test
    public void initFetchesSettingsFaqStoresAndStartsTheBot() throws Exception {
        init();
        await(() -> BotManager.initialized && ChatManager.getInstance().isInitFinished()
                && title(new FaqFormRepository().getItemsBySection("1")) != null
                && new FaqYyRepository().getAllSummaries() != null && !new FaqYyRepository().getAllSummaries().isEmpty()
                && new FaqRepository().getAllItems() != null && !new FaqRepository().getAllItems().isEmpty());

        Map<String, String> handshake = server.requests("/elva/api/init").get(0);
        assertEquals("app1", handshake.get("appId"));
        assertEquals("secret-1", handshake.get("appKey"));
        assertEquals(language, handshake.get("lan"));
        assertEquals("127.0.0.1", ChatHistory.getServerHost());
        assertEquals("How do I bind my account", new FaqRepository().getAllItems().get(0).getTitle());
        assertEquals("Report a payment", title(new FaqFormRepository().getItemsBySection("1")));
        assertEquals("Account", new FaqYyRepository().getAllSummaries().get(0).getTitle());
        assertTrue(ChatHistory.getPendingMessages().contains("Hi, I am the help bot"));
        assertTrue(BotManager.bot.respondXml("I forgot my password again").contains("Reset it in the account centre"));
        assertTrue(BotManager.bot.respondXml("hello there").contains("Hello there"));
    }
}

/*
 * Exercises ChatServiceSdk in Robolectric against a local ChatServer on port 80 and, for live
 * chat, a Moquette MQTT broker on loopback port 1883 whose interceptor tells the server which
 * clients subscribe. setUp seeds per-language FAQ lists and AIML scripts whose texts carry a
 * per-run tag, because the SDK keeps static state across tests. Most tests call init, then poll
 * with await until stores, recorded server requests, or the chat's text show the result. Other
 * tests drive repositories, parcels, downloads and the incoming-message handler directly.
 */
package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;

import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import com.miraro.chatbot.command.request.IncomingMessageHandler;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqFormRepository;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.data.FaqYyRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.db.model.FaqSummary;
import com.miraro.chatbot.db.model.FaqSummaryHelpful;
import com.miraro.chatbot.host.ChatServiceSdk;
import com.miraro.chatbot.model.HandoffInfo;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.response.BotManager;
import com.miraro.chatbot.tasks.DeleteFileTask;
import com.miraro.chatbot.utils.HttpRequest;
import com.miraro.chatbot.utils.ResourceUtils;
import com.miraro.chatbot.view.ActivityHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat SDK's init against the chat server stand-in, a language change, its screens and live chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    /** The SDK's state outlives a test, so each test's server content is its own. */
    private static int runs;
    /**
     * Recreated in every setUp; tests that stop it build a new one so that tearDown has a server
     * to stop.
     */
    private ChatServer server;
    /**
     * The JVM default locale as a string, which is the language the SDK asks for in its first
     * init.
     */
    private String language;
    /**
     * For example, the third test run gets " #3", so a title left over from an earlier test never
     * satisfies an await.
     */
    private String tag;

    /**
     * Builds one valid section, "1" named "Account", holding one FAQ with ids 11 and 21, the title
     * as its question and the title plus "?" as its answer.
     */
    public static JSONArray faqs(String title) throws Exception {
        JSONObject faq = new JSONObject().put("kmContentId", "11").put("kmMainid", "21").put("question", title)
                .put("content", title + "?").put("isValid", 1);
        return new JSONArray().put(new JSONObject().put("sectionId", "1").put("sectionName", "Account")
                .put("isValid", 1).put("faqs", new JSONArray().put(faq)));
    }

    /** Waits up to 30 s for the condition (a store reads null while a sync writes it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives 300 tries 100 ms apart, about 30 s in all; an exception thrown by the condition
        // propagates at once instead of being retried.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail();
    }

    public static String title(List<FaqItem> items) {
        // Returns null for a null or empty list, so a store that has not been filled yet fails the
        // equals checks without throwing.
        return items == null || items.isEmpty() ? null : items.get(0).getTitle();
    }

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(80);
        language = Locale.getDefault().toString();
        tag = " #" + ++runs;
        server.putFaqs("faqs", language, faqs("How do I bind my account" + tag));
        // The faqs1 list has no tag, and no test here waits on it.
        server.putFaqs("faqs1", language, faqs("Event rewards"));
        server.putFaqs("faqs2", language, faqs("Report a payment" + tag));
        // DEFAULTWELCOMETEXT gives the bot's tagged welcome, and "HELLO *" echoes the matched
        // words back through star.
        server.putAiml("story", language, "<aiml><category><pattern>DEFAULTWELCOMETEXT</pattern>"
                + "<template>{\"msg\":\"Hi, I am the help bot" + tag + "\"}</template></category>"
                + "<category><pattern>HELLO *</pattern><template>{\"msg\":\"Hello <star/>\"}</template></category></aiml>");
        // The faq script matches any input with PASSWORD in the middle, which the offline bot test
        // relies on.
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
        // appKey, domain and appId in the order the init request later reports them.
        ChatServiceSdk.init(host, "secret-1", "chat.example", "app1");
        return host;
    }

    @Test
    public void initFetchesSettingsFaqStoresAndStartsTheBot() throws Exception {
        init();
        // Each store is filled asynchronously and separately, so each one is awaited on its own.
        await(() -> ChatHistory.getPendingMessages().contains("Hi, I am the help bot" + tag));
        await(() -> ("How do I bind my account" + tag).equals(title(new FaqRepository().getAllItems())));
        await(() -> ("Report a payment" + tag).equals(title(new FaqFormRepository().getItemsBySection("1"))));
        await(() -> new FaqYyRepository().getAllSummaries() != null && !new FaqYyRepository().getAllSummaries().isEmpty());

        Map<String, String> handshake = server.requests("/elva/api/init").get(0);
        assertEquals("app1", handshake.get("appId"));
        assertEquals("secret-1", handshake.get("appKey"));
        assertEquals(language, handshake.get("lan"));
        // The init reply switches the SDK to the local server's host.
        assertEquals("127.0.0.1", ChatHistory.getServerHost());
        assertTrue(ChatManager.getInstance().isInitFinished());
        assertEquals("Account", new FaqYyRepository().getAllSummaries().get(0).getTitle());
    }

    @Test
    public void languageChangeResetsAndRefetchesTheFaqStores() throws Exception {
        init();
        await(() -> ("How do I bind my account" + tag).equals(title(new FaqRepository().getAllItems())));
        // The Korean lists are registered under "ko" only, so they are served only after the
        // language switch.
        server.putFaqs("faqs", "ko", faqs("계정 연동 방법"));
        server.putFaqs("faqs2", "ko", faqs("결제 문의"));

        ChatServiceSdk.setLanguage("ko");

        await(() -> "계정 연동 방법".equals(title(new FaqRepository().getAllItems()))
                && "결제 문의".equals(title(new FaqFormRepository().getItemsBySection("1"))));
        // Every faqs request for "ko" must send faqkey "0", showing the fetch began from reset
        // stores rather than from the previous language's key.
        for (Map<String, String> request : server.requests("/elva/api/faqs")) {
            if ("ko".equals(request.get("l"))) {
                assertEquals("0", request.get("faqkey"));
            }
        }
        // Switches back because the SDK's language setting outlives this test.
        ChatServiceSdk.setLanguage(language);
    }

    @Test
    public void heartbeatKeepsAnUpToDateFaqAndFetchesANewOne() throws Exception {
        // initPeriod 1 makes the server ask for repeated inits, which the test waits for as a
        // second init request.
        server.initPeriod = 1;
        init();
        await(() -> ("Report a payment" + tag).equals(title(new FaqFormRepository().getItemsBySection("1"))));
        await(() -> server.requests("/elva/api/init").size() >= 2);
        // A faqs2 request sending faqkey "1", while the stored title stays the same, shows an
        // up-to-date list being kept rather than downloaded again.
        await(() -> {
            for (Map<String, String> request : server.requests("/elva/api/faqs2")) {
                if ("1".equals(request.get("faqkey"))) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("Report a payment" + tag, title(new FaqFormRepository().getItemsBySection("1")));

        server.putFaqs("faqs2", language, faqs("Refund a payment"));
        await(() -> "Refund a payment".equals(title(new FaqFormRepository().getItemsBySection("1"))));
        // Resets the period and inits again before the test ends, as SDK state carries over into
        // the next test.
        server.initPeriod = 0;
        init();
    }

    @Test
    public void initWithoutAnAnsweringServerStoresNothing() throws Exception {
        server.stop();
        // Clears the finished flag and sets a marker host, so any init reply would visibly change
        // one of them.
        ChatManager.getInstance().setInitFinished(false);
        ChatHistory.setServerHost("no-server");
        init();
        // A fixed 3-second wait, since the check is that nothing happens.
        Thread.sleep(3000);
        assertFalse(ChatManager.getInstance().isInitFinished());
        assertEquals("no-server", ChatHistory.getServerHost());
        server = new ChatServer(80);
    }

    /** With no HTTPS answer the init tries its fallback over HTTPS too: its app key and device id go out in no plain HTTP request. */
    @Test
    public void initWithoutAnHttpsAnswerSendsNothingOverPlainHttp() throws Exception {
        server.stop();
        List<String> plain = new CopyOnWriteArrayList<String>();
        // A plain HTTP server on port 80 records every path it sees and answers 404, so any init
        // sent over plain HTTP would show up in the list.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/", exchange -> { plain.add(exchange.getRequestURI().getPath()); exchange.sendResponseHeaders(404, -1); exchange.close(); });
        http.start();
        try {
            ChatManager.getInstance().setInitFinished(false);
            init();
            Thread.sleep(3000);
            assertFalse(plain.contains("/elva/api/init"));
        } finally {
            http.stop(0);
        }
        server = new ChatServer(80);
    }

    /** A FAQ file whose download breaks off is not kept, so the next check downloads it again. */
    @Test
    public void aDownloadCutShortLeavesNoFile() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 is enough for the single download.
        try (ServerSocket cdn = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = cdn.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    // Announces a chunked body, sends one 10-byte chunk ("a" in hex), and then
                    // closes the socket without the terminating chunk, so the download breaks off
                    // partway.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n{\"faqkey\":".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception ignored) {
                }
            }).start();
            File dir = java.nio.file.Files.createTempDirectory("faq").toFile();
            // The three trailing nulls leave the optional arguments unset.
            HttpRequest.downloadToFile("http://127.0.0.1:" + cdn.getLocalPort() + "/FAQ/app1/faq_en_9.json", false, dir, "faq_en_9.json", null, null, null);
            assertFalse(new File(dir, "faq_en_9.json").exists());
        }
    }

    @Test
    public void networkDiagnosisWhenTheReplyAsksForIt() throws Exception {
        server.diagnoseHosts.add("127.0.0.1");
        init();
        // Awaits exactly one diagnosis report and one game request, so a duplicate report would
        // also fail.
        await(() -> server.requests("/nsd/result").size() == 1 && server.requests("/nsd/game").size() == 1);
        Map<String, String> report = server.requests("/nsd/result").get(0);
        assertEquals("127.0.0.1", report.get("host"));
        assertTrue(report.get("result").contains("丢包率0,"));
    }

    @Test
    public void faqListShowsSectionsQuestionsAnswersAndSearchResults() throws Exception {
        Activity host = init();
        await(() -> ("How do I bind my account" + tag).equals(title(new FaqRepository().getAllItems())));

        ChatServiceSdk.showFaqList(new HashMap<String, Object>());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        ListView list = faq.findViewById(R.id.faq_list);
        assertEquals("Account", list.getAdapter().getItem(0));
        // The first click opens section "Account", and the list then holds its questions; the
        // second click opens the first question's answer.
        shadowOf(list).performItemClick(0);
        assertEquals("How do I bind my account" + tag, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        TextView answer = faq.findViewById(R.id.faq_answer);
        // The answer view shows the title, a blank line and the content, with "?" appended by
        // faqs.
        assertEquals("How do I bind my account" + tag + "\n\nHow do I bind my account" + tag + "?", answer.getText().toString());

        ((EditText) faq.findViewById(R.id.faq_search)).setText("BIND");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("How do I bind my account" + tag, ((FaqItem) list.getAdapter().getItem(0)).getTitle());
        Spanned row = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_alert_faq_item)).getText();
        assertEquals("bind", row.subSequence(row.getSpanStart(row.getSpans(0, row.length(), ForegroundColorSpan.class)[0]), 13).toString());
        ((EditText) faq.findViewById(R.id.faq_search)).setText("refund");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void showUrlAndShowQaWebOpenTheirPages() throws Exception {
        Activity host = init();
        // showUrl is set from the init reply, so the test waits until it points at the local
        // server.
        await(() -> ChatManager.getInstance().isInitFinished() && ChatHistory.getShowUrl().startsWith("http://127.0.0.1"));

        ChatServiceSdk.showUrl("http://127.0.0.1/elva/page");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1/elva/page", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        ChatServiceSdk.showQAWeb("u7", "Hero");
        QAWebActivity qa = Robolectric.buildActivity(QAWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The QA page is the init reply's showUrl with uid and nickname appended as query
        // parameters.
        assertEquals(ChatHistory.getShowUrl() + "?uid=u7&nickname=Hero", shadowOf((WebView) qa.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Stores made before the SDK had its host save (and take likes) once it has; a list that breaks off saves nothing and says so. */
    @Test
    public void faqStoresSaveOnceTheHostIsThereAndReportAListThatBreaksOff() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The stores are built while no activity is held, and the activity is set only afterwards;
        // the saves must still succeed.
        ActivityHolder.setActivity(null);
        FaqRepository store = new FaqRepository();
        FaqFormRepository form = new FaqFormRepository();
        FaqYyRepository yy = new FaqYyRepository();
        ActivityHolder.setActivity(host);
        assertTrue(store.saveSummaries(faqs("Saved late")) && form.saveSummaries(faqs("Saved late")) && yy.saveSummaries(faqs("Saved late")));
        store.setHelpFull("11", true);

        // Adds a second section, "2", without sectionName or isValid, so the list breaks off after
        // the first section.
        JSONArray broken = faqs("Never saved").put(new JSONObject().put("sectionId", "2").put("faqs", faqs("No name").getJSONObject(0).getJSONArray("faqs")));
        // Because || stops early, this passes only if each of the three saves returns false in
        // turn.
        assertFalse(new FaqRepository().saveSummaries(broken) || new FaqFormRepository().saveSummaries(broken) || new FaqYyRepository().saveSummaries(broken));
        // The failed save must not overwrite what "Saved late" stored.
        assertEquals("Saved late", title(new FaqRepository().getAllItems()));
    }

    @Test
    public void faqsAndSectionsPassThroughAParcel() {
        FaqItem item = new FaqItem(5, "11", "21", "1", "Bind", "Open the account centre", 1, 3, "12:00", "2024-01-02", "http://127.0.0.1/a.png");
        item.setReadState(1);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.writeParcelable(new FaqSummaryHelpful(2, "1", "Account", 1), 0);
        // Rewinds the parcel so both objects are read back in the order they were written.
        parcel.setDataPosition(0);
        FaqItem back = parcel.readParcelable(FaqItem.class.getClassLoader());
        assertEquals("11 Bind 3 12:00 http://127.0.0.1/a.png 1", back.getFaqId() + " " + back.getTitle() + " " + back.getHelpCount() + " "
                + back.getLastUpdateTime() + " " + back.getImgUrl() + " " + back.getReadState());
        // The helpful summary is read back through its FaqSummary type and must still report
        // isHelpFull.
        assertTrue(((FaqSummary) parcel.readParcelable(FaqSummary.class.getClassLoader())).isHelpFull());
        parcel.recycle();
    }

    @Test
    public void anotherLanguagesStringKeepsTheLocaleDeleteTaskDeletesHandoffSeesItsWelcomeText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Locale before = context.getResources().getConfiguration().locale;
        // Asking for the "ko" text returns the same string as the default here, and the
        // configuration's locale must be unchanged afterwards.
        assertEquals(context.getString(R.string.break_off_remind), ResourceUtils.getLocalizedString(context, "ko", R.string.break_off_remind));
        assertEquals(before, context.getResources().getConfiguration().locale);

        File log = File.createTempFile("chat", ".log");
        // run is called directly, so the delete happens on the test thread before the assertion.
        new DeleteFileTask(context, log).run();
        assertFalse(log.exists());

        HandoffInfo handoff = new HandoffInfo();
        // The welcome text sits under anotherWelcomeText, nested inside hs-custom-metadata.
        handoff.setMetadataJson("{\"hs-custom-metadata\":{\"anotherWelcomeText\":\"Hi\"}}");
        assertTrue(handoff.hasWelcomeText());
    }

    public static String shown(Activity chat) {
        // Idles first so UI updates posted from the MQTT threads are on screen before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) chat.findViewById(R.id.chat_messages)).getText().toString();
    }

    public static boolean received(ChatServer server, String command, String text) {
        // Each recorded command holds its name at index 1 and its payload at index 2, and the
        // payload is matched by substring.
        for (String[] received : server.commands) {
            if (received[1].equals(command) && received[2].contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The chat as the game SDK opens it for the user. */
    private static ChatMainActivity openChat(Activity host, String userId) {
        // The empty strings leave those arguments unset; the user id, here a role id, selects
        // whose chat opens.
        ChatServiceSdk.showChat("", "Hero", userId, "", "s1", "1", new HashMap<String, Object>());
        return Robolectric.buildActivity(ChatMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The MQTT broker on loopback, the chat server stand-in listening on it. */
    public static Server startBroker(ChatServer server) throws Exception {
        Properties settings = new Properties();
        settings.put("host", "127.0.0.1");
        settings.put("port", "1883");
        settings.put("allow_anonymous", "true");
        // Persistence and telemetry are off, so the broker keeps nothing between tests.
        settings.put("persistence_enabled", "false");
        settings.put("telemetry_enabled", "false");
        settings.put("netty.mqtt.message_size", "1048576"); // the first chat message carries the debug log
        Server broker = new Server();
        // The interceptor reports each subscription with its topic filter and clears it with null
        // when a client disconnects or drops, which is how the server knows where to send replies.
        broker.startServer(new MemoryConfig(settings), Collections.singletonList(new AbstractInterceptHandler() {  // tells the chat server who listens
            @Override public String getID() { return "chat-server"; }
            // Session loop errors are ignored, so they do not fail the test.
            @Override public void onSessionLoopError(Throwable error) { }
            @Override public void onSubscribe(InterceptSubscribeMessage message) { server.listening(message.getClientID(), message.getTopicFilter()); }
            @Override public void onDisconnect(InterceptDisconnectMessage message) { server.listening(message.getClientID(), null); }
            @Override public void onConnectionLost(InterceptConnectionLostMessage message) { server.listening(message.getClientID(), null); }
        }));
        // The chat server connects to the broker as a client, after the broker is up.
        server.listen("tcp://127.0.0.1:1883");
        return broker;
    }

    @Test
    public void chatLogsInReplaysHistoryAndTalksToTheBotAndAnAgent() throws Exception {
        Server broker = startBroker(server);
        try {
            // A 320 by 480 dp screen is used so the later layout check tests a narrow display.
            RuntimeEnvironment.setQualifiers("w320dp-h480dp");
            String user = "elva/app1/role7";
            // The history key is the timestamp and agent name joined by "|", the form used for
            // agent lines.
            server.chats.put(user, new JSONObject().put("1700000000000|Anna", "Welcome back" + tag));
            Activity host = init();
            await(() -> ChatHistory.getPendingMessages().contains("Hi, I am the help bot" + tag));

            ChatMainActivity chat = openChat(host, "role7");
            await(() -> shown(chat).contains("agent: Welcome back" + tag));
            assertTrue(shown(chat).contains("bot: Hi, I am the help bot" + tag));
            assertTrue(received(server, "login", "\"gameUid\":\"role7\""));

            ((EditText) chat.findViewById(R.id.chat_input)).setText("How to bind an account?");
            chat.findViewById(R.id.chat_send).performClick();
            await(() -> shown(chat).contains("bot: How do I bind my account" + tag + "?"));

            // A like shows the thanks message and sends alice.faq.like with isLike "1".
            chat.findViewById(R.id.chat_like).performClick();
            await(() -> shown(chat).contains("Thank you for your feedback") && received(server, "alice.faq.like", "\"isLike\":\"1\""));

            // Switching to the agent turns later sends into chat.private commands instead of bot
            // questions.
            chat.findViewById(R.id.chat_agent).performClick();
            ((EditText) chat.findViewById(R.id.chat_input)).setText("My payment failed");
            chat.findViewById(R.id.chat_send).performClick();
            await(() -> received(server, "chat.private", "My payment failed"));
            server.agentReply(user, "Anna", "Let me check" + tag);
            await(() -> shown(chat).contains("agent: Let me check" + tag) && received(server, "alice.chat.read", "time"));
            NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
            // The app counts as foreground at this point, so the agent's reply raises no
            // notification.
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

            // a reply while the app is in the background is also a notification
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(chat.getPackageName(), 1, null);
            // Marks the app's process as IMPORTANCE_CACHED, so the SDK treats it as in the
            // background.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            server.agentReply(user, "Anna", "Are you still there" + tag);
            await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
            Notification notice = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Are you still there" + tag, notice.extras.getString(Notification.EXTRA_TEXT));

            ((RatingBar) chat.findViewById(R.id.chat_rating)).setRating(4);
            chat.findViewById(R.id.chat_rate).performClick();
            await(() -> shown(chat).contains("Thank you for rating 4 stars"));
            View end = chat.findViewById(R.id.chat_end);  // all of it on the 320dp screen
            // The end button must have a width and must end within its parent, so it is not
            // clipped on the narrow screen.
            assertTrue(end.getWidth() > 0 && end.getRight() <= ((View) end.getParent()).getWidth());
            end.performClick();
            // Ending sends logout with type 1 and leaves the status as "disconnect".
            await(() -> received(server, "logout", "\"type\":1") && ChatHistory.getInstance().getStatus().equals("disconnect"));

            // the notification opens the user's chat again, with the reply; the conversation ended, a question goes to the bot
            LocalNotificationIntentService service = Robolectric.buildIntentService(LocalNotificationIntentService.class,
                    shadowOf(notice.contentIntent).getSavedIntent()).create().handleIntent().get();
            ChatMainActivity again = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
            await(() -> shown(again).contains("agent: Are you still there" + tag));
            ((EditText) again.findViewById(R.id.chat_input)).setText("How to bind an account?");
            again.findViewById(R.id.chat_send).performClick();
            // After the conversation ended, the same question is answered by the bot again.
            await(() -> shown(again).contains("bot: How do I bind my account" + tag + "?"));
        } finally {
            broker.stopServer();
        }
    }

    @Test
    public void withoutAConnectionTheOfflineBotAnswers() throws Exception {
        Activity host = init();
        // No broker is started here, so the chat has no MQTT connection.
        await(() -> BotManager.initialized && ChatHistory.getPendingMessages().contains("Hi, I am the help bot" + tag));
        ChatMainActivity chat = openChat(host, "role8");

        ((EditText) chat.findViewById(R.id.chat_input)).setText("I forgot my password again");
        chat.findViewById(R.id.chat_send).performClick();
        assertTrue(shown(chat).contains("me: I forgot my password again\nbot: Reset it in the account centre"));

        chat.findViewById(R.id.chat_agent).performClick();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Anyone there?");
        chat.findViewById(R.id.chat_send).performClick();
        // In agent mode without a connection, the message gets the break_off_remind toast and no
        // bot reply.
        assertEquals(chat.getString(R.string.break_off_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(chat).contains("bot: Reset it in the account centre\nme: Anyone there?\nbot:"));
        // The flag is static, so it is reset to keep later tests out of a conversation.
        ChatMainActivity.isInConversation = false;
    }

    @Test
    public void publicCallsSendAQuestionAReplyAndFeedback() throws Exception {
        Server broker = startBroker(server);
        try {
            Activity host = init();
            await(() -> ChatHistory.getPendingMessages().contains("Hi, I am the help bot" + tag));
            ChatMainActivity chat = openChat(host, "role6");
            // Waits for the login command so the public calls below go to a logged-in chat.
            await(() -> received(server, "login", "\"gameUid\":\"role6\""));

            ChatServiceSdk.sendQuestion("How to bind an account?");
            await(() -> shown(chat).contains("bot: How do I bind my account" + tag + "?"));
            ChatServiceSdk.sendReply("Order 42 is missing");
            await(() -> received(server, "chat.private", "Order 42 is missing"));
            ChatServiceSdk.sendFeedback("Solved, thanks");
            // sendFeedback's text travels in the logout command and ends the session.
            await(() -> received(server, "logout", "Solved, thanks") && ChatHistory.getInstance().getStatus().equals("disconnect"));
        } finally {
            broker.stopServer();
        }
    }

    /** The login reply's history (key "time" for the user's lines, "time|agent" for an agent's) and evaluation menu. */
    @Test
    public void loginHistoryCountsUnreadAgentLinesAndTakesTheEvaluationMenu() throws Exception {
        Activity host = init();
        await(() -> ChatManager.getInstance().isInitFinished() && "127.0.0.1".equals(ChatHistory.getServerHost()));
        ChatMainActivity chat = openChat(host, "role9");
        long read = System.currentTimeMillis();
        // Marks everything up to read as already read; the history's lines sit at read-5, read+1,
        // read+2 (the user's own), read+3 and read+4.
        ChatStorage.getInstance().setChatTimeStamp(Long.toString(read));
        JSONObject history = new JSONObject().put((read - 5) + "|Anna", "Old news").put((read + 1) + "|Anna", "Before your line")
                .put(Long.toString(read + 2), "Mine").put((read + 3) + "|Anna", "One").put((read + 4) + "|Anna", "Two")
                .put("flag", "1").put("storeReview", "yes");
        JSONObject evaluation = new JSONObject().put("detailStar", 3).put("tip", "Rate us").put("like", "Good").put("dislike", "Bad")
                .put("new_cov", "Ask again").put("detail", new JSONArray().put(new JSONObject().put("id", 7).put("msg", "Too slow")));
        // Turned off beforehand so the test can see processMessages turn it back on.
        ChatHistory.trackingEnabled = false;

        IncomingMessageHandler.getInstance().processMessages(new ChatJson(new JSONObject()
                .put("chat_private", history.toString()).put("evaluation", evaluation)), true);
        // Only One and Two count: they come after both the read mark and the user's line at
        // read+2, while the line at read+1 precedes it.
        assertEquals(2, ChatManager.getInstance().getSessionCount());
        assertFalse(chat.isInChat());
        assertTrue(ChatHistory.trackingEnabled && ChatManager.getInstance().isFaqLoading());
        assertTrue(shown(chat).contains("agent: Old news\nagent: Before your line\nme: Mine\nagent: One\nagent: Two"));

        // all read: no unread count, and the newest line being an agent's opens the chat
        ChatStorage.getInstance().setChatTimeStamp(Long.toString(read + 10));
        // With the mark moved past every line, the same history is processed again without an
        // evaluation menu; the session count stays 2.
        IncomingMessageHandler.getInstance().processMessages(new ChatJson(new JSONObject().put("chat_private", history.toString())), true);
        assertEquals(2, ChatManager.getInstance().getSessionCount());
        assertTrue(chat.isInChat());
    }
}

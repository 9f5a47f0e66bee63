// Stand-in for the chat server (the chat SDK's init handshake, FAQ lists, FAQ and AIML files,
// event and diagnosis sinks over HTTP and HTTPS; the chat commands on the MQTT broker's topics), which
// cannot be had here. It listens on loopback only and answers with loopback addresses; the host
// names fixed in the code reach it through the JVM hosts file (stubs/hosts). Its HTTPS side (port 443)
// uses the self-signed key store the build makes, which runs and tests name as their trust store
// (javax.net.ssl.trustStore). The broker is a real one (moquette, started by the tests).
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its state: per FAQ store ("faqs", "faqs1", "faqs2") and language a FAQ list with its version
 * key, the AIML files per language, and the requests it was sent. A FAQ list is sent only to an
 * app whose key differs from the current one ("isrefresh" "0" otherwise).
 */
public class ChatServer {
    private final HttpServer server;
    private final HttpsServer https;
    private final String base;
    private final Map<String, JSONArray> faqs = new HashMap<String, JSONArray>();
    private final Map<String, Integer> faqKeys = new HashMap<String, Integer>();
    private final Map<String, String> aiml = new HashMap<String, String>();
    /** Each request as its path and form fields, in arrival order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    public int brokerPort = 1883;
    public long initPeriod = 0;
    /** Host names the init reply asks the app to diagnose (ping); none when empty. */
    public final List<String> diagnoseHosts = new ArrayList<String>();

    /** Per user topic (elva/appId/userId): the chat as the login replays it (own lines under their time, the agent's under time|name). */
    public final Map<String, JSONObject> chats = new HashMap<String, JSONObject>();
    /** The chat commands received, each as its user topic, command and params. */
    public final List<String[]> commands = new CopyOnWriteArrayList<String[]>();
    /** The topic filters each client listens to, as its broker reports them; a login is answered once its user listens. */
    private final Map<String, List<String>> listening = new HashMap<String, List<String>>();
    private BlockingConnection mqtt;

    public ChatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1" + (port == 80 ? "" : ":" + port);
        server.createContext("/", this::handle);
        server.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
    }

    /** The build's key store (target/chat-server.p12), the one javax.net.ssl.trustStore names. */
    private static SSLContext sslContext() throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        final BlockingConnection connection = mqtt;
        if (connection != null) {
            Thread kill = new Thread(() -> {
                try {
                    connection.kill();
                } catch (Exception ignored) {
                }
            });
            kill.setDaemon(true);
            kill.start();
        }
    }

    /** Answers the app's chat commands (elva/appId/userId/up/command) on the broker. */
    public void listen(String broker) throws Exception {
        MQTT client = new MQTT();
        client.setHost(broker);
        client.setClientId("chat-server");
        client.setReconnectAttemptsMax(0);
        mqtt = client.blockingConnection();
        mqtt.connect();
        mqtt.subscribe(new Topic[]{new Topic("elva/+/+/up/#", QoS.AT_LEAST_ONCE)});
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Message message = mqtt.receive();
                    message.ack();
                    command(message.getTopic(), new JSONObject(new String(message.getPayload(), "UTF-8")));
                }
            } catch (Exception stopped) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized JSONObject chat(String user) {
        if (!chats.containsKey(user)) {
            chats.put(user, new JSONObject());
        }
        return chats.get(user);
    }

    private void command(String topic, JSONObject params) throws Exception {
        String user = topic.substring(0, topic.indexOf("/up/"));
        String cmd = topic.substring(topic.indexOf("/up/") + 4);
        commands.add(new String[]{user, cmd, params.toString()});
        long now = System.currentTimeMillis();
        if (cmd.equals("login")) {
            awaitListener(user + "/down/");
            push(user, "login", new JSONObject().put("re_type", params.optInt("type", 1)).put("chat_private", chat(user).toString()));
        } else if (cmd.equals("chat.private")) {
            chat(user).put(Long.toString(now), params.getString("msg"));
            push(user, "chat.private", new JSONObject().put("time", now));
        } else if (cmd.equals("alice.message.chat")) {
            push(user, cmd, answer(params.getString("msg")).put("timeMillis", now));
        } else if (cmd.equals("alice.chat.evaluate")) {
            push(user, cmd, new JSONObject().put("fb", "Thank you for rating " + params.optInt("star_index") + " stars").put("rateStore", "no"));
        } else if (cmd.equals("alice.faq.like")) {
            push(user, cmd, new JSONObject().put("timeMillis", params.optLong("timeMillis")).put("isLike", params.optString("isLike")).put("feedback", "Thank you for your feedback"));
        } else if (cmd.equals("logout")) {
            push(user, "logout", new JSONObject());
        }
    }

    /** The bot's answer: the first FAQ whose question holds a word (4 letters or more) of the text. */
    private synchronized JSONObject answer(String text) throws Exception {
        for (JSONArray sections : faqs.values()) {
            for (int i = 0; i < sections.length(); i++) {
                JSONArray list = sections.getJSONObject(i).getJSONArray("faqs");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject faq = list.getJSONObject(j);
                    for (String word : text.toLowerCase().split("\\W+")) {
                        if (word.length() >= 4 && faq.getString("question").toLowerCase().contains(word)) {
                            return new JSONObject().put("msg", faq.getString("content"))
                                    .put("alicekm", new JSONObject().put("type", "faq").put("id", faq.getString("kmContentId")));
                        }
                    }
                }
            }
        }
        return new JSONObject().put("msg", "No FAQ answers \"" + text + "\"; tap Agent to ask one of our agents.");
    }

    /** An agent's reply to the user of the topic elva/appId/userId. */
    public void agentReply(String user, String agent, String text) throws Exception {
        long now = System.currentTimeMillis();
        chat(user).put(now + "|" + agent, text);
        push(user, "pushChat", new JSONObject().put("msg", text).put("time", now));
    }

    /** The broker's report: the client listens to the topic filter, or (filter null) has left. */
    public synchronized void listening(String client, String filter) {
        if (filter == null) {
            listening.remove(client);
        } else {
            if (!listening.containsKey(client)) {
                listening.put(client, new ArrayList<String>());
            }
            listening.get(client).add(filter);
        }
        notifyAll();
    }

    /** Waits up to 5 s for a client to listen below the topic: a reply sent before that is lost to it. */
    private synchronized void awaitListener(String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (List<String> filters : listening.values()) {
                for (String filter : filters) {
                    if (filter.startsWith(topic)) {
                        return;
                    }
                }
            }
            wait(100);
        }
    }

    private synchronized void push(String user, String cmd, JSONObject params) throws Exception {
        mqtt.publish(user + "/down/" + cmd, params.toString().getBytes("UTF-8"), QoS.AT_LEAST_ONCE, false);
    }

    /** Sets the FAQ sections of a store and language; each call is a new version. */
    public synchronized void putFaqs(String store, String language, JSONArray sections) {
        faqs.put(store + "/" + language, sections);
        Integer key = faqKeys.get(store + "/" + language);
        faqKeys.put(store + "/" + language, key == null ? 1 : key + 1);
    }

    /** Sets the AIML of a language: "story" (the bot's talk) or "faq". */
    public synchronized void putAiml(String kind, String language, String content) {
        aiml.put(kind + "/" + language, content);
    }

    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : requests) {
            if (request.get("path").equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestBody());
        form.put("path", path);
        requests.add(form);
        int status = 200;
        String answer;
        try {
            if (path.equals("/elva/api/init")) {
                answer = init(form).toString();
            } else if (path.equals("/elva/form/GetFaqFileNames")) {
                answer = files(new JSONObject().put("cdnUrl", base + "/Elva"), form.get("lan")).toString();
            } else if (path.startsWith("/elva/api/faqs")) {
                answer = faqList(path.substring("/elva/api/".length()), form).toString();
            } else if (path.startsWith("/Elva/FAQ/") || path.startsWith("/Elva/AIML/")) {
                answer = file(path.substring(path.lastIndexOf('/') + 1));
            } else {
                answer = "{\"code\":0}";
            }
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            status = 404;
            answer = "";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject init(Map<String, String> form) throws Exception {
        String language = form.get("lan");
        JSONObject reply = new JSONObject();
        reply.put("svrip", "127.0.0.1");
        reply.put("svrport", Integer.toString(brokerPort));
        reply.put("faqdata", base + "/elva/api/faqs");
        reply.put("faqYYdata", base + "/elva/api/faqs1");
        reply.put("faqdataForm", base + "/elva/api/faqs2");
        reply.put("upload", base + "/elva/api/upload");
        reply.put("show_url", base + "/elva/show");
        reply.put("point", base + "/api/point");
        reply.put("initPeriod", initPeriod);
        reply.put("topic", "elva");
        reply.put("cdnUrl", base + "/Elva");
        files(reply, language);
        if (!diagnoseHosts.isEmpty()) {
            reply.put("nsd_result_callbackurl", base + "/nsd/result");
            reply.put("nsd_config", new JSONObject().put("is_open", true).put("is_hit", true).put("app_notify_url", base + "/nsd/game"));
            reply.put("nsd_host", new JSONObject().put("host", new JSONArray(diagnoseHosts)));
        }
        return reply;
    }

    /** The names of the FAQ and AIML files of a language, as the init reply and GetFaqFileNames give them. */
    private JSONObject files(JSONObject reply, String language) throws Exception {
        if (faqs.containsKey("faqs/" + language)) {
            reply.put("faqFileName", "faq_" + language + "_" + faqKeys.get("faqs/" + language) + ".json");
        }
        if (aiml.containsKey("story/" + language)) {
            reply.put("storyAimlFileName", "bot_" + language + "_story" + aiml.get("story/" + language).hashCode() + ".aiml");
        }
        if (aiml.containsKey("faq/" + language)) {
            reply.put("faqAimlFileName", "bot_" + language + "_faq" + aiml.get("faq/" + language).hashCode() + ".aiml");
        }
        return reply;
    }

    private JSONObject faqList(String store, Map<String, String> form) throws Exception {
        String key = store + "/" + form.get("l");
        JSONObject reply = new JSONObject();
        if (!faqs.containsKey(key)) {
            return reply.put("isrefresh", "1").put("faqkey", "0").put("faqlist", new JSONArray());
        }
        String faqKey = Integer.toString(faqKeys.get(key));
        reply.put("faqkey", faqKey);
        if (faqKey.equals(form.get("faqkey"))) {
            return reply.put("isrefresh", "0");
        }
        return reply.put("isrefresh", "1").put("faqlist", faqs.get(key));
    }

    /** The FAQ file faq_&lt;language&gt;_&lt;key&gt;.json or an AIML file bot_&lt;language&gt;_&lt;kind&gt;&lt;hash&gt;.aiml. */
    private String file(String name) throws Exception {
        String[] parts = name.substring(0, name.lastIndexOf('.')).split("_");
        String language = name.substring(name.indexOf('_') + 1, name.lastIndexOf('_'));
        if (name.startsWith("faq_")) {
            String key = "faqs/" + language;
            return faqKeys.containsKey(key) && parts[parts.length - 1].equals(faqKeys.get(key).toString())
                    ? new JSONObject().put("faqkey", faqKeys.get(key).toString()).put("faqlist", faqs.get(key)).toString() : null;
        }
        String kind = parts[parts.length - 1].startsWith("story") ? "story" : "faq";
        return aiml.get(kind + "/" + language);
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

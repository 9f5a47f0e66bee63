/*
 * Parses the server's chat-history payload, shows its entries on the open chat screens, and
 * derives an unread count and a chat status. processMessages first installs any evaluation menu on
 * ChatManager. It then reads chat_private as a JSON object in which bare numeric keys are the
 * user's own messages and "timestamp|name" keys are agent messages. The entries are sorted by time
 * and the newest is compared with the stored local timestamp. The static helpers split image links
 * out of message text so each image shows as its own entry.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.model.ChoiceMenu;
import com.miraro.chatbot.model.TimedNote;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingMessageHandler {

	private static IncomingMessageHandler instance;
	private static String imageExtensions;

	static {
		// Joins ChatConstants.imageExtensions with "|" so the result can be placed in the regex
		// alternation in buildImageMessages; the extensions are inserted as written, without
		// quoting.
		StringBuffer imageExtensionsBuffer = new StringBuffer();
		for (String ext : ChatConstants.imageExtensions) {
			if (imageExtensionsBuffer.length() > 0) {
				imageExtensionsBuffer.append("|");
			}
			imageExtensionsBuffer.append(ext);
		}
		imageExtensions = imageExtensionsBuffer.toString();
	}

	public static IncomingMessageHandler getInstance() {
		if (instance == null) {
			instance = new IncomingMessageHandler();
		}
		return instance;
	}

	/**
	 * Returns the timestamp of the newest entry when that entry is from an agent. It returns 0
	 * when no screen is open, chat_private is missing or empty, there are no usable keys, the
	 * newest entry is the user's own, or parsing fails before the value is set.
	 */
	public long processMessages(ChatJson result, boolean isIncoming) {
		ChatMainActivity chatMainActivity = ActivityHolder.getChatMainActivity();
		ChatWindow chatWindow = ActivityHolder.getChatWindow();

		// The evaluation menu is installed and history tracking is switched on even when no chat
		// screen is open.
		if (result.has("evaluation")) {
			ChatJson evaluation = result.getObject("evaluation");
			int detailStar = evaluation.getInt("detailStar");
			String evaluationTip = evaluation.getString("tip");
			String dislikeTag = evaluation.getString("dislike");
			String likeTag = evaluation.getString("like");
			String newCovTag = evaluation.getString("new_cov");
			ChoiceMenu cm = new ChoiceMenu(evaluationTip, dislikeTag, likeTag,
					newCovTag, detailStar);
			List<ChatJson> detailChoice = evaluation.getArray("detail");
			for (ChatJson detailobj : detailChoice) {
				cm.addItem(detailobj.getInt("id"), detailobj.getString("msg"));
			}
			ChatManager.getInstance().setChoiceMenu(cm);
			ChatHistory.trackingEnabled = true;
		} else {
			DebugLog.logError("elva","not params.containsKey(\"evaluation\")!");
		}
		long lastMsgTimestamp=0;
		if (chatMainActivity!=null||chatWindow!=null) {
			if (!result.has("chat_private")
					|| result.getString("chat_private").equals("")) {

				return lastMsgTimestamp;
			}
			String chatPrivate = result.getString("chat_private");
			DebugLog.getInstance().printIfEnabled("接收消息 1");

			boolean contains_comment = false;
			boolean manualReply = false;
			int mineOrFromOthers = -1;
			int unreadMsgAmount = 0;
			try {
				JSONObject jsonObj = new JSONObject(chatPrivate);
				Iterator<String> ite = jsonObj.keys();
				ArrayList<Long> arKeys = new ArrayList<Long>();
				Map<Long, TimedNote> mapTimedNote = new HashMap<Long, TimedNote>();
				while (ite.hasNext()) {
					String key = ite.next();
					String value;
					// ticketid, flag, evaluation_flag and storeReview are control keys, not
					// messages. flag or evaluation_flag only records that an evaluation refresh is
					// needed, and a storeReview value of "yes" sets manualReply.
					if (key.equals("ticketid")) {// ticketid 不处理
						continue;
					}
					if (key.equals("flag") || key.equals("evaluation_flag")) {
						contains_comment = true;
						continue;
					}
					if (key.equals("storeReview")) {// 如果在这部分添加了内容，请保证using
													// continue at next statement
						value = jsonObj.getString(key);
						if (value.equals("yes")) {
							manualReply = true;
						} else {
							manualReply = false;
						}
						continue;
					}
					
					// A key passes only if it is all digits or if the part before its first "|" is
					// all digits. A key containing two or more "|" passes this check but matches
					// neither branch below, so it is ignored.
					if (!isNumeric(key)) {
						String timestamp = key.split("\\|")[0];
						if (!isNumeric(timestamp)) {
							continue;
						}
					}

					
					String[] arTimestamp_source = key.split("\\|");
					// A bare timestamp is the user's own message and is tagged with the value
					// "-1"; in "timestamp|name" the name becomes the value. If two keys share a
					// timestamp, the map keeps the note read last while arKeys lists the timestamp
					// twice, so that note is shown twice.
					if (arTimestamp_source.length == 1) {// 自己发的消息
						ChatManager.getInstance().initialized = true;
						String msg = jsonObj.getString(key);
						TimedNote note = new TimedNote();
						arKeys.add(Long.parseLong(key));
						note.setTimestamp(Long.parseLong(key));
						note.setLabel(msg);
						note.setValue("-1");// 标记自己发的消息
						mapTimedNote.put(Long.parseLong(key), note);
					}else if (arTimestamp_source.length == 2){// 客服的消息，key 为 时间戳|GM Name
						String msg = jsonObj.getString(key);
						TimedNote note = new TimedNote();
						note.setTimestamp(Long.parseLong(arTimestamp_source[0]));
						note.setLabel(msg);
						note.setValue(arTimestamp_source[1]);// GM Name
						mapTimedNote.put(
								Long.parseLong(arTimestamp_source[0]), note);
						arKeys.add(Long.parseLong(arTimestamp_source[0]));
					}

				}
				DebugLog.getInstance().printIfEnabled("接收消息 2");
				// Sorting in ascending order puts the newest entry last, which both the unread
				// scan and the display order below depend on.
				Collections.sort(arKeys);
				long localTimeStamp = ChatStorage.getInstance()
						.getChatTimeStamp();

				if (arKeys.size() > 0) {
					//当客服回复的消息时间比本地时间最新的时间少的时候，unreadMsgAmount=0
					TimedNote tn = mapTimedNote.get(arKeys.get(arKeys.size()-1));
					if(null!=tn){
						if(!tn.getValue().equals("-1")){// 客服的消息
							mineOrFromOthers=1;
						}else{// 自己发的消息
							mineOrFromOthers=0;
							DebugLog.getInstance().printIfEnabled("最新消息是自己发的！");
						}
					}
					// Counts backwards from the newest entry and stops at the first entry at or
					// before the local timestamp, or at the first own message. Example: local 100
					// with keys 90 agent, 110 own, 120 agent and 130 agent gives lastMsgTimestamp
					// 130 and a count of 2.
					if(mineOrFromOthers!=0){
						lastMsgTimestamp=arKeys.get(arKeys.size()-1);
						if (localTimeStamp < lastMsgTimestamp) { // 统计未读消息数量
							for (int i = arKeys.size() - 1; i > -1; i--) {	
								if (arKeys.get(i) > localTimeStamp// 从新到旧
										&& !mapTimedNote.get(arKeys.get(i))
												.getValue().equals("-1")) {
										DebugLog.getInstance().printIfEnabled(
												"while...." + localTimeStamp
														+ ":" + arKeys.get(i)
														+ ":" + i);
										unreadMsgAmount++;
								} else {
									break;
								}
							}
						}
					}
				}
				// Entries are shown oldest first. An own message may expand into several entries
				// through buildImageMessages, while an agent message becomes a single entry that
				// gets imgFlag when its whole text is an image link.
				if (arKeys.size() != 0) {
					for (int i = 0; i < arKeys.size(); i++) {
						TimedNote note = mapTimedNote.get(arKeys.get(i));
						if (note.getValue().equals("-1")) {// 自己发的消息
							List<Map<String, String>> arChatMsg = buildImageMessages(note.getLabel(),
									note.getTimestamp());
							for (Map<String, String> chatMsg : arChatMsg) {
								if (chatMainActivity != null)
									chatMainActivity.addMessage(0, chatMsg);
								if (chatWindow != null)
									chatWindow.addMessage(0, chatMsg);
							}
						} else {

							Map<String, String> param = new HashMap<String, String>();
							param.put("msg", note.getLabel());
							param.put("timeStamp",
									Long.toString(note.getTimestamp()));

							param.put("GMName", note.getValue());
							if (isImageUrl(note.getLabel())) {
								param.put("imgFlag", "1");
							}
							if (chatMainActivity != null) {
								chatMainActivity.addAgentMessage(param);
							}
							if (chatWindow != null)
								chatWindow.addAgentMessage(param);
						}
					}
				} else {// VIP欢迎语
					if (result.has("vip_wlcm_msg")) {
						String vip_wlcm_msg = result.getString("vip_wlcm_msg");
						if (vip_wlcm_msg != null) {
							Map<String, String> param = new HashMap<String, String>();
							param.put("msg", vip_wlcm_msg);
							param.put("timeStamp",
									Long.toString(System.currentTimeMillis()));
							param.put("GMName", "Maggie");
							if (chatMainActivity != null) {
								chatMainActivity.addAgentMessage(param);
							}
							if (chatWindow != null)
								chatWindow.addAgentMessage(param);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// setFaqLoading follows storeReview only when a flag key was seen; otherwise the
			// loading state is left as it was.
			if (contains_comment) {
				if (manualReply) {
					ChatManager.getInstance().setFaqLoading(true);
				} else {
					ChatManager.getInstance().setFaqLoading(false);
				}
				if (chatMainActivity != null) {
					chatMainActivity.refreshEvaluation();
				}
				if (chatWindow != null)
					chatWindow.refreshEvaluation();
			}

			boolean vip = false;
			if (ChatManager.getInstance().getUserInfo().getVipFlag() != null
					&& ChatManager.getInstance().getUserInfo().getVipFlag()
							.equals("1")) {
				vip = true;
				DebugLog.getInstance().printIfEnabled("接收消息 3  是会员");
			} else {
				DebugLog.getInstance().printIfEnabled("接收消息 3  不是会员");
			}
			// Status 3, together with the session count, applies whenever anything is unread.
			// Otherwise status 1 needs isIncoming plus either a VIP flag of "1" or an agent
			// message as the newest entry, and every other case gives status 0.
			if (unreadMsgAmount != 0) {
				DebugLog.getInstance().printIfEnabled("接收消息 4 回消息了  ");
				DebugLog.getInstance().printIfEnabled("未读消息数目：unreadmsgamount = " + unreadMsgAmount);
				ChatManager.getInstance().setSessionCount(unreadMsgAmount);
				if (chatMainActivity != null)
					chatMainActivity.setChatStatus(3);
				if (chatWindow != null)
					chatWindow.setChatStatus(3);
			} else {
				DebugLog.getInstance().printIfEnabled("接收消息 4 没回消息  ");
				if (isIncoming) {
					if (vip || mineOrFromOthers==1) {
						if (chatMainActivity != null)
							chatMainActivity.setChatStatus(1);
						if (chatWindow != null)
							chatWindow.setChatStatus(1);
					} else {
						if (chatMainActivity != null)
							chatMainActivity.setChatStatus(0);
						if (chatWindow != null)
							chatWindow.setChatStatus(0);
					}
				} else {
					if (chatMainActivity != null) {
						chatMainActivity.setChatStatus(0);
					}
					if (chatWindow != null)
						chatWindow.setChatStatus(0);
				}
			}
		}
		return lastMsgTimestamp;
	}

	/**
	 * Any text that starts with "http" (which also covers "https") and ends in "." plus a listed
	 * extension counts as an image link. The check is case-sensitive and treats the whole string
	 * as one link.
	 */
	public static boolean isImageUrl(String msg) {
		return (msg.startsWith("http") || msg.startsWith("https"))
				&& hasImageExtension(msg);
	}

	private static boolean hasImageExtension(String str) {
		for (String ext : ChatConstants.imageExtensions) {
			if (str.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	public static List<Map<String, String>> buildImageMessages(String msg,
			long timeStamp) {
		List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
		Map<String, String> parent = new HashMap<String, String>();
		messageList.add(parent);
		parent.put("timeStamp", Long.toString(timeStamp));
		if (isImageUrl(msg)) {
			parent.put("imgFlag", "1");
		} else {
			Pattern pattern = Pattern
					.compile("(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.\\|,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+\\|#])?\\.("
							+ imageExtensions + ")");
			Matcher matcher = pattern.matcher(msg);
			int i = 1;
			while (matcher.find()) {
				String text = matcher.group();
				Map<String, String> child = new HashMap<String, String>();
				child.put("msg", text);
				child.put("timeStamp",
						String.valueOf(i + timeStamp));
				child.put("imgFlag", "1");
				i++;
				// The matcher runs over the original string, so a link repeated in the text yields
				// one entry per occurrence, while the first replace already swaps every copy.
				msg = msg.replace(text, "[image]");
				messageList.add(child);
			}
		}
		parent.put("msg", msg);
		return messageList;
	}

	/**
	 * Matches only non-empty strings made entirely of digits, so a sign or spaces fail. There is
	 * no length limit, so an over-long digit key still reaches Long.parseLong, which throws on
	 * overflow.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[\\d]+$");
		return pattern.matcher(str).matches();
	}
}

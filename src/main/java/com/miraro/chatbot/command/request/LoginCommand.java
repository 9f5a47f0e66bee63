/*
 * Sends the login request and, on the reply, either restores an ongoing conversation or replays
 * the message list into whichever chat screens are open. The reply's re_type picks the path. Type
 * 2 enters the conversation and lets IncomingMessageHandler load the history. Type 1, also used
 * when re_type is absent, turns each entry of msgs into a question message and an answer message,
 * each a map of strings. After the type 1 replay, a ready ChatManager opens the conversation view
 * and stores the timestamp returned by processMessages. The main activity and the chat window both
 * receive every call when both exist.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginCommand extends ChatRequest
{
    /**
     * The caller's map becomes the params as is, with no copy, so later changes to it reach this
     * request.
     */
    public LoginCommand(Map<String, Object> params)
    {
        super();
        this.params = params;
        action = "login";
    }
  
    @Override
    public void handleResponse(ChatJson response)
    {
        int type = 0;
        // A missing re_type, read as null, falls back to type 1. Any value other than 1 or 2 makes
        // handleResponse do nothing after logging.
        if (response.getInt("re_type") != null)
        {
            type = response.getInt("re_type");
        }
        else
        {
            type = 1;
        }
      
        ChatMainActivity activity = ActivityHolder.getChatMainActivity();
        ChatWindow chatWindow = ActivityHolder.getChatWindow();
      
        DebugLog.getInstance().printIfEnabled("CBLoginCommand收到回复 ，type=" + type);
        if (type == 2)
        {
            // The static isInConversation flags stop a second enterConversation on a screen that
            // is already in a conversation.
            if (activity != null && !ChatMainActivity.isInConversation)
            {
                activity.enterConversation();
            }
            if(chatWindow != null && !ChatWindow.isInConversation)
            {
                chatWindow.enterConversation();
            }
            // The history is processed after entering the conversation and before onHistoryLoaded.
            // The screens therefore see the conversation first, then the messages, then the loaded
            // signal.
            IncomingMessageHandler.getInstance().processMessages(response, false);
            if (activity != null)
            {
                activity.onHistoryLoaded();
            }
            if(chatWindow != null)
            {
                chatWindow.onHistoryLoaded();
            }
        }
        else if (type == 1)
        {
            // Processing runs even without msgs. The returned time is saved as the chat timestamp
            // further down when ChatManager is ready.
            long timeMillis = IncomingMessageHandler.getInstance().processMessages(response, true);
            // The list is replayed only when msgs is present and ChatHistory is not connecting;
            // otherwise only the ready check below runs.
            if (response.has("msgs") && !ChatHistory.isConnecting())
            {
                // The raw msgs text is kept as pending messages when it is non-empty. The same key
                // is then read again as a list of objects.
                String msgs = response.getString("msgs");
                if (msgs.length() > 0)
                {
                    ChatHistory.setPendingMessages(msgs);
                }
                List<ChatJson> msgArray = response.getArray("msgs");
                for (int i=0;i<msgArray.size();i++)
                {
                    ChatJson item = msgArray.get(i);
                    // Null entries are skipped. An entry can yield a question, an answer, both, or
                    // nothing when both fields are missing or empty.
                    if (item != null)
                    {
                        if (item.has("question") && !item.getString("question").equals(""))
                        {
                            String question = item.getString("question");
                            Map<String, String> aMessage = new HashMap<String, String>();
                            aMessage.put("msg", question);
                            // Any imgFlag key, whatever its value, marks the question with imgFlag
                            // "1".
                            if (item.has("imgFlag"))
                            {
                                aMessage.put("imgFlag", "1");
                            }
                            if (activity != null)
                            {
                                activity.addQuestionMessage(aMessage);
                            }
                            if(chatWindow != null)
                            {
                                chatWindow.addQuestionMessage(aMessage);
                            }
                        }
  
                        if (item.has("msg") && !item.getString("msg").equals(""))
                        {
                            String msg = item.getString("msg");
                            // An entry without timeMillis gets the current time, so every replayed
                            // answer carries a timestamp.
                            Long messageTimestamp = item.getLong("timeMillis");
  
                            if (messageTimestamp == null)
                            {
                                messageTimestamp = System.currentTimeMillis();
                            }
                          
                            // "0" no rating, "1" FAQ not rated, "2" liked, "3" disliked
                            String hasFeedback = "0";
                            // alicekm {type:"faq", isLike:"1"} gives "2" and isLike "2" gives "3".
                            // Any other isLike, or none, gives "1". A type other than "faq" gives
                            // "0", and without alicekm or its type the value stays "0".
                            if (item.has("alicekm"))
                            {
                                ChatJson feedback = item.getObject("alicekm");
                                if (feedback.has("type"))
                                {
                                    if (feedback.getString("type").equals("faq"))
                                    {
                                        if (feedback.has("isLike"))
                                        {
                                            String isLike = feedback.getString("isLike");
                                            if (isLike.equals("1"))
                                            {
                                                hasFeedback = "2";
                                            }
                                            else
                                            {
                                                if (isLike.equals("2"))
                                                {
                                                    hasFeedback = "3";
                                                }
                                                else
                                                {
                                                    hasFeedback = "1";
                                                }
                                            }
                                        }
                                        else
                                        {
                                            hasFeedback = "1";
                                        }
                                    }
                                    else
                                    {
                                        hasFeedback = "0";
                                    }
                                }
                            }
                          
                            // Link and card fields default to empty strings, so every answer map
                            // has the same keys whether or not url and url2 are present.
                            String urlTitle = "";
                            String urlContent = "";
                          
                            String url2Title = "";
                            String url2Content = "";
                            String url2Type = "";
                            String url2Id = "";   
                          
                            ChatJson url = item.getObject("url");
                            if (url != null)
                            {
                                urlTitle = url.getString("title");
                                urlContent = url.getString("content");
                            }
                            ChatJson url2 = item.getObject("url2");
                            if (url2 != null)
                            {
                                url2Title = url2.getString("title");
                                url2Content = url2.getString("content");
                                url2Type = url2.getString("type");
                                url2Id = url2.getString("id");
                            }

                          
                            // Actions are flattened into two parallel strings joined by |. For
                            // actions [{action:"a",reply:"x"},{action:"b",reply:"y"}], actionStr
                            // is "a|b" and replyStr is "x|y", so their positions line up.
                            StringBuilder actionStrBuilder = new StringBuilder();
                            StringBuilder replyStrBuilder = new StringBuilder();
                            List<ChatJson> actions = item.getArray("actions");
                            // Without an actions array both strings stay empty.
                            if (actions != null)
                            {
                                 for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++)
                                 {
                                     ChatJson actionJson = actions.get(actionIndex);
                                     if (actionJson != null)
                                     {
                                         actionStrBuilder.append(actionJson.getString("action"));
                                         if (actionIndex != actions.size()-1)
                                         {
                                             actionStrBuilder.append("|");
                                         }
                                         replyStrBuilder.append(actionJson.getString("reply"));
                                         if (actionIndex != actions.size()-1)
                                         {
                                             replyStrBuilder.append("|");
                                         }
                                     }
                                 }
                            }
                            String actionStr = actionStrBuilder.toString();
                            String replyStr = replyStrBuilder.toString();

                            // Each answer is passed on as a map of strings, so the timestamp is
                            // converted with Long.toString, and commentStatus holds the code
                            // computed above.
                            Map<String, String> aMessage = new HashMap<String, String>();
                            aMessage.put("timeStamp", Long.toString(messageTimestamp));
                            aMessage.put("msg", msg);
                            aMessage.put("commentStatus", hasFeedback);
                          
                            aMessage.put("urlTitle", urlTitle);
                            aMessage.put("urlContent", urlContent);
                          
                            aMessage.put("url2Title", url2Title);
                            aMessage.put("url2Content", url2Content);
                            aMessage.put("url2Type", url2Type);
                            aMessage.put("url2Id", url2Id);
                          
                            aMessage.put("actionStr", actionStr);
                            aMessage.put("replyStr", replyStr);
                          
                            if (activity != null)
                            {
                                activity.addAnswerMessage(aMessage);
                            }
                            if(chatWindow != null)
                            {
                                chatWindow.addAnswerMessage(aMessage);
                            }
                        }
                    }
                }
            }
            // This check runs after the replay whether or not msgs was processed.
            if (ChatManager.getInstance().isReady())
            {
                if (activity != null)
                {
                    // The flag is set on each screen first, then the timestamp is stored, then
                    // onConversationShowClick is called with a null view.
                    activity.autoShowConversation = true;
                }
                if(chatWindow != null)
                {
                    chatWindow.autoShowConversation = true;
                }
                ChatStorage storage = ChatStorage.getInstance();
                // The stored value is the time returned by processMessages at the start of this
                // branch.
                storage.setChatTimeStamp(Long.toString(timeMillis));
                if (activity != null)
                {
                    activity.onConversationShowClick(null);
                }
                if(chatWindow != null)
                {
                    chatWindow.onConversationShowClick(null);
                }
            }
        }
    }
}

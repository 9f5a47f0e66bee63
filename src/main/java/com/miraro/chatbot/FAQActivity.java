/*
 * Browses the local FAQ store in one ListView. It starts with the summaries, and tapping an entry
 * that is not a FaqItem lists its section's items. Tapping a FaqItem swaps the list for its answer
 * and the like/dislike bar. shown always mirrors the list's rows, so a click position maps to its
 * BaseFaq. Typing filters by title with highlighting, clearing the text brings back the summaries,
 * and back steps up to the summaries before leaving.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miraro.chatbot.alert.AlertAdapter;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.db.model.BaseFaq;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ list screen (ChatServiceSdk.showFaqList) on the local FAQ store: its sections, a
 * section's questions, a question's answer (which the user can like or dislike), and the questions
 * whose title holds the search text. With showConversationFlag it offers the chat screen.
 */
public class FAQActivity extends Activity {
    /**
     * A single repository serves the activity's whole life.
     */
    private final FaqRepository repository = new FaqRepository();
    private ListView list;
    private TextView answer;
    private View rating;
    /** The question whose answer is shown. */
    private FaqItem current;
    /**
     * Starts empty, so onBackPressed works before the first show.
     */
    private List<? extends BaseFaq> shown = new ArrayList<BaseFaq>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_list);
        list = findViewById(R.id.faq_list);
        answer = findViewById(R.id.faq_answer);
        rating = findViewById(R.id.faq_rating);
        // The chat button stays hidden unless this extra is true.
        if (getIntent().getBooleanExtra("showConversationFlag", false)) {
            View chat = findViewById(R.id.faq_chat);
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Passes only customData with no userId, so the chat keeps the user the SDK
                    // already holds.
                    startActivity(new Intent(FAQActivity.this, ChatMainActivity.class)
                            .putExtra("customData", getIntent().getStringExtra("customData")));
                }
            });
        }
        findViewById(R.id.faq_like).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rate(true);
            }
        });
        findViewById(R.id.faq_dislike).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rate(false);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shown, which must match the adapter's rows.
                BaseFaq faq = shown.get(position);
                if (faq instanceof FaqItem) {
                    // The item is looked up again by id. The rating bar only becomes visible here,
                    // after current is set, so rate always has a question.
                    current = repository.getItemById(((FaqItem) faq).getFaqId());
                    answer.setText(current.getTitle() + "\n\n" + current.getContent());
                    answer.setVisibility(View.VISIBLE);
                    rating.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    // Any non-FaqItem entry is treated as a section, and its items replace the
                    // list.
                    show(repository.getItemsBySection(faq.getSectionId()));
                }
            }
        });
        ((EditText) findViewById(R.id.faq_search)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                // Empty text brings back the summaries.
                if (text.length() == 0) {
                    show(repository.getAllSummaries());
                } else {
                    showFound(text.toString());
                }
            }
        });
        show(repository.getAllSummaries());
    }

    private void show(List<? extends BaseFaq> faqs) {
        // A null result becomes an empty list, so clicks and back still work.
        shown = faqs == null ? new ArrayList<BaseFaq>() : faqs;
        List<String> titles = new ArrayList<String>();
        for (BaseFaq faq : shown) {
            titles.add(faq.getTitle());
        }
        // A plain adapter of titles, whose rows follow the order of shown.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setVisibility(View.VISIBLE);
        // Every call hides the answer and the rating bar.
        answer.setVisibility(View.GONE);
        rating.setVisibility(View.GONE);
    }

    /** The user's like or dislike of the shown answer: stored with the FAQ and reported as an FAQ event. */
    private void rate(final boolean helpful) {
        // Captured as a final local for the background thread.
        final String faqId = current.getFaqId();
        // Stored on the main thread, then reported on a new thread as "1" for like and "2" for
        // dislike.
        repository.setHelpFull(faqId, helpful);
        new Thread(new Runnable() {
            public void run() {
                EventReporter.reportEvent(faqId, helpful ? "1" : "2");
            }
        }).start();
    }

    /** The questions whose title holds the search text, the text highlighted in each. */
    private void showFound(String keyword) {
        List<FaqItem> found = repository.getItemsByTitle(keyword);
        // show sets shown and the visibility first. Its plain adapter is then replaced by the
        // highlighting one over the same items, so positions still match.
        show(found);
        // This is a static field, so the highlight applies to every AlertAdapter until it is set
        // again.
        AlertAdapter.highlightKeyword = keyword;
        AlertAdapter adapter = new AlertAdapter(this);
        adapter.setItems(found);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||. Back returns to the summaries when an answer is open or when
        // the list holds items (its first row is a FaqItem). At the summaries it leaves the
        // screen.
        if (answer.getVisibility() == View.VISIBLE || !shown.isEmpty() && shown.get(0) instanceof FaqItem) {
            show(repository.getAllSummaries());
        } else {
            super.onBackPressed();
        }
    }
}

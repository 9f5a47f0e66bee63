/*
 * Backs a list view with FAQ items, drawing each row as the item's title with matches of a keyword
 * highlighted. setItems replaces the whole list and asks the view to redraw, and getView then
 * reuses recycled rows through the ViewHolder kept in each row's tag. The keyword is one static
 * field shared by every adapter instance, so a change affects all of them but only shows after the
 * next redraw.
 */
package com.miraro.chatbot.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends BaseAdapter {
    private List<FaqItem> items = new ArrayList<FaqItem>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read on every getView call; set it before calling setItems, or before another
     * notifyDataSetChanged, so the new highlighting is drawn.
     */
    public static String highlightKeyword = "";

    public AlertAdapter(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            // The layout and view id are looked up by name at runtime, so the resource names must
            // match these strings.
            view = inflater.inflate(ResourceUtils.getLayoutId(context, "ab_alertlistviewitem_view"), null);
            holder.text = view.findViewById(ResourceUtils.getResourceId(context,"id", "tv_alert_faq_item"));
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(ChatUtils.highlightMatches(items.get(position).getTitle(), highlightKeyword));
        return view;
    }

    public void setItems(List<FaqItem> items) {
        this.items.clear();
        // Null or empty input leaves the list empty but still triggers a redraw.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView text;
    }
}

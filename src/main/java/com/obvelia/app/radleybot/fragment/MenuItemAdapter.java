/*
 * List adapter for the side menu: each row shows one map from the list, with its "image" resource
 * as the icon background and its "title" string as the text. Rows are reused, with a
 * MenuItemViewHolder kept in each row's tag, so the two child views are looked up only when a row
 * is first inflated.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelia.app.longyi.R;

import java.util.List;
import java.util.Map;

final class MenuItemAdapter extends BaseAdapter {
    final MenuLeftFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public MenuItemAdapter(MenuLeftFragment fragment, Context context, List<Map<String, Object>> items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Always null; click handling reads fragment.menuItems directly instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;
        if (convertView == null) {
            holder = new MenuItemViewHolder(fragment);
            convertView = this.inflater.inflate(R.layout.item_left_menu, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_left_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_left_txt);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) convertView.getTag();
        }
        // Each map must hold an Integer under "image" and a String under "title"; a missing image
        // key ends in a NullPointerException on unboxing.
        holder.icon.setBackgroundResource(((Integer) ((Map) items.get(position)).get("image")).intValue());
        holder.title.setText((String) ((Map) items.get(position)).get("title"));

        return convertView;
    }
}

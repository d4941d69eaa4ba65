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
    private List listDate;

    public MenuItemAdapter(MenuLeftFragment fragment, Context context, List<Map<String, Object>> listDate) {
        this.fragment = fragment;
        this.context = context;
        this.listDate = listDate;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return listDate.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int arg0, View arg1, ViewGroup arg2) {
        MenuItemViewHolder mh;
        if (arg1 == null) {
            mh = new MenuItemViewHolder(fragment);
            arg1 = this.inflater.inflate(R.layout.item_left_menu, null);
            mh.icon = (ImageView) arg1.findViewById(R.id.item_left_img);
            mh.title = (TextView) arg1.findViewById(R.id.item_left_txt);
            arg1.setTag(mh);
        } else {
            mh = (MenuItemViewHolder) arg1.getTag();
        }
        mh.icon.setBackgroundResource(((Integer) ((Map) listDate.get(arg0)).get("image")).intValue());
        mh.title.setText((String) ((Map) listDate.get(arg0)).get("title"));

        return arg1;
    }
}

/*
 * Lists color choices for LightActivity. Each item is a map holding a name string and a color
 * resource id. setItems replaces the whole list and notifies the view, and getView fills recycled
 * rows through a ColorItemHolder stored as the row's tag.
 */
package com.obvelia.app.radleybot.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelia.app.longyi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TailColorAdapter extends BaseAdapter {

	final LightActivity activity;
	private Context context = null;
	private LayoutInflater inflater;
	List items = new ArrayList();

	public TailColorAdapter(final LightActivity lightActivity, Context context) {
		super();
		this.activity = lightActivity;
		Log.d("LightActivity", "TailColorAdapter");
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setItems(List list) {
		// A null list is ignored and keeps the current items. An empty list clears them.
		if (list != null) {
			this.items.clear();
			this.items.addAll(list);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ColorItemHolder colorItemHolder;
		// The framework asks for views only at positions below getCount, which is 0 when the list
		// is empty.
		if (this.items.size() != 0) {
			if (convertView == null) {
				colorItemHolder = new ColorItemHolder(activity);
				convertView = this.inflater.inflate(R.layout.list_item_color, null);

				colorItemHolder.label = ((TextView) convertView.findViewById(R.id.name));
				colorItemHolder.icon = ((ImageView) convertView.findViewById(R.id.tail_color));
				convertView.setTag(colorItemHolder);
			} else {
				colorItemHolder = (ColorItemHolder) convertView.getTag();
			}
			// Each item must be a Map whose name is a String and whose color is an Integer
			// resource id; otherwise the casts throw ClassCastException.
			Map map = (Map) this.items.get(position);

			colorItemHolder.label.setText((String) map.get("name"));

			// The black resource is not resolved. The icon gets color 0 instead, which is fully
			// transparent, so a map carrying R.color.black shows an empty icon.
			if (R.color.black != ((Integer) map.get("color")).intValue()) {
				colorItemHolder.icon.setBackgroundColor(activity.getResources().getColor(((Integer) map.get("color")).intValue()));
			} else {
				colorItemHolder.icon.setBackgroundColor(0);
			}
		}
		return convertView;
	}
}

/*
 * Keeps one menu row's title and icon views, stored in the row's tag.
 */
package com.obvelia.app.radleybot.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuItemViewHolder {
    TextView title;
    ImageView icon;

    MenuItemViewHolder(MenuLeftFragment fragment) {}
}

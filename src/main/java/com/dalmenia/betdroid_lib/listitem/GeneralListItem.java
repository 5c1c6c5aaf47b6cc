/*
 * Contract of a list row: its view type, a view built from a recyclable convertView, an id and a
 * divider flag.
 */
package com.dalmenia.betdroid_lib.listitem;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of the app's lists.
 */
public interface GeneralListItem {

    ListItemViewType getViewType();

    View getView(View convertView, ViewGroup parent, boolean showDivider);

    int getId();

    boolean isSectionDivider();
}

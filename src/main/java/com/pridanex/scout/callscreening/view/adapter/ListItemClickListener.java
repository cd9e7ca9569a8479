package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

/**
 * Receives clicks from the list adapters in this package; the shown adapters call only
 * onItemClick.
 */
public interface ListItemClickListener {
    void onItemClickWithText(View view, int position, String title);

    void onItemClick(View view, int position);
}

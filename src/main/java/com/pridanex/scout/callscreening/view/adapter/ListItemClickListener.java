package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

/**
 * Receives clicks from the list adapters in this package; the conversation and group lists also
 * report focus and selection changes through onItemClickWithText.
 */
public interface ListItemClickListener {
    void onItemClickWithText(View view, int position, String title);

    void onItemClick(View view, int position);
}

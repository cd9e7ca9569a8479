package com.pridanex.scout.callscreening.view;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.pridanex.scout.callscreening.R;

/**
 * Selection bar shown inside a multi-select action mode: a button with the "N selected" title and
 * an expand arrow, both opening a popup with one choice (id 1) that reads "Select all" or
 * "Deselect all".
 */
public class ConversationToolbar implements View.OnClickListener {

    public interface OnItemSelectedListener {
        boolean onItemSelected(int itemId);
    }

    private final Context context;
    private final Button titleButton;
    private final OnItemSelectedListener listener;
    private boolean allSelected;
    private PopupMenu popup;

    public ConversationToolbar(Context context, Button titleButton, OnItemSelectedListener listener, ImageView expandView) {
        this.context = context;
        this.titleButton = titleButton;
        this.listener = listener;
        titleButton.setOnClickListener(this);
        if (expandView != null) {
            expandView.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        titleButton.setText(title);
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * Refreshes the choice label of an open popup after the selection changed.
     */
    public void update() {
        if (popup != null) {
            popup.getMenu().findItem(1).setTitle(allSelected ? R.string.deselect_all : R.string.select_all);
        }
    }

    @Override
    public void onClick(View v) {
        popup = new PopupMenu(context, titleButton);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, allSelected ? R.string.deselect_all : R.string.select_all);
        popup.setOnMenuItemClickListener(item -> listener.onItemSelected(item.getItemId()));
        popup.setOnDismissListener(menu -> popup = null);
        popup.show();
    }
}

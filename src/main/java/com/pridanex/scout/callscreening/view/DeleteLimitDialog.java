package com.pridanex.scout.callscreening.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.pridanex.scout.callscreening.R;

/**
 * Lets the user pick a per-thread message limit between min and max; OK hands the value to the
 * listener.
 */
public class DeleteLimitDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Receives the limit chosen with OK.
     */
    public interface Listener {
        void onLimitSet(int limit);
    }

    private final Listener listener;
    private final NumberPicker numberPicker;

    public DeleteLimitDialog(Context context, Listener listener, int current, int min, int max,
                             String title) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.delete_limit_dialog, null);
        numberPicker = view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        numberPicker.setValue(current);
        setView(view);
        setTitle(title);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A value typed into the picker is taken over only when it loses focus.
        numberPicker.clearFocus();
        listener.onLimitSet(numberPicker.getValue());
    }
}

/*
 * Shows the SMS and MMS message counts and their combined storage size in an alert dialog.
 * onCreateDialog gets the repository from the application, starts LoadUsageTask and binds the
 * three text views. The task queries both storage stats off the main thread and stores them, with
 * the formatted total, in this dialog's fields. Its onPostExecute then copies those fields into
 * the text views.
 */
package com.pridanex.scout.callscreening.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.StorageUsage;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.text.DecimalFormat;

public class MemoryStatusDialog extends AppCompatDialogFragment {

    private MessageRepository repository;

    private StorageUsage smsUsage;
    private StorageUsage mmsUsage;

    private TextView smsText;
    private TextView mmsText;
    private TextView totalText;
    private String totalUsageText;

    public MemoryStatusDialog() {
        super();
    }

    /**
     * Its String parameter and result carry nothing; all data passes through the outer dialog's
     * fields.
     */
    private class LoadUsageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The size field of each StorageUsage holds the size in bytes that is summed
            // below.
            smsUsage = repository.getSmsStorageStats();
            mmsUsage = repository.getMmsStorageStats();

            long totalSize = smsUsage.getSize() + mmsUsage.getSize();
            totalUsageText = formatSize(totalSize);

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if (MemoryStatusDialog.this.smsUsage != null)
                smsText.setText(String.valueOf(smsUsage.getCount()));

            if (MemoryStatusDialog.this.mmsUsage != null)
                mmsText.setText(String.valueOf(mmsUsage.getCount()));

            if (MemoryStatusDialog.this.totalUsageText != null)
                totalText.setText(totalUsageText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.memory_status_dialog, null);

        repository = ((CallScreeningApp)getActivity().getApplicationContext()).getMessageRepository();

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(getString(R.string.memory_status_title));
        alertDialogBuilder.setPositiveButton("OK", new OkClickListener(this));
        // The task reads repository, set just above, and its onPostExecute writes to text views
        // assigned below; that order works because onPostExecute runs on the main thread only
        // after this method has returned.
        new LoadUsageTask().execute();

        smsText = view.findViewById(R.id.sms_used);
        // These checks fill the views only when the fields already hold values from an earlier
        // load; otherwise onPostExecute fills them.
        if (smsUsage != null) {
            smsText.setText(String.valueOf(smsUsage.getCount()));
        }

        mmsText = view.findViewById(R.id.mms_used);
        if (mmsUsage != null) {
            mmsText.setText(String.valueOf(mmsUsage.getCount()));
        }

        totalText = view.findViewById(R.id.total_mem_used);
        if (totalUsageText != null) {
            totalText.setText(totalUsageText);
        }

        return alertDialogBuilder.create();
    }

    // Formats a byte count as B, KB or MB; MB values also show the KB amount
    public String formatSize(long size) {
        String suffix = " B";
        boolean isInMB = false;
        String sizeInKb = null;

        String finalSize;

        DecimalFormat decimalFormat = new DecimalFormat();

        // Each step uses integer division, so fractions are dropped. Example: 3,500,000 bytes
        // gives 3417 KB and then 3 MB, formatted as "3 MB (3,417 KB)" with the default locale's
        // grouping separator; 500 gives "500 B" and 2048 gives "2 KB".
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            sizeInKb = decimalFormat.format(size);
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                isInMB = true;
            }
        }

        decimalFormat.setGroupingSize(3);

        finalSize = decimalFormat.format(size);

        if (isInMB && sizeInKb != null) {
            finalSize += suffix + " (" + sizeInKb + " KB" + ")";
        } else {
            finalSize += suffix;
        }
        return finalSize;
    }
}

package com.pridanex.scout.callscreening.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Message times: the list shows the time for today, the date for this year and the date with the
 * year otherwise; a message bubble shows date and time.
 */
public class DateFormatter {

    public static CharSequence formatTimestamp(long when, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        int flags = DateUtils.FORMAT_ABBREV_ALL;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    public static CharSequence formatDate(long when, Context context) {
        return DateUtils.formatDateTime(context, when,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }
}

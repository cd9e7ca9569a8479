/*
 * Stores the given service and context unchanged in package-private fields for use within this
 * package.
 */
package app.sms.messages;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class MessageHelper {
    Context context;
    SpccServiceInterface service;

    public MessageHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}

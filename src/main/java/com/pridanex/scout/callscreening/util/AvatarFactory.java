package com.pridanex.scout.callscreening.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.model.CallerId;
import com.pridanex.scout.callscreening.model.ContactDetails;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.LetterTileDrawable;

/**
 * @hide
 */

public class AvatarFactory {

    private static MessageRepository repository;

    /**
     * The name becomes the display name (empty becomes null) and the number becomes the
     * identifier; with a null callerId both are passed as null.
     */
    public static Drawable createAvatar(Context context, CallerId callerId) {
        LetterTileDrawable drawable = new LetterTileDrawable(context, context.getResources());
        // The cast fails unless the application object is a CallScreeningApp.
        repository = ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();

        String displayName = null;
        String identifier = null;

        if (callerId != null) {
            displayName = repository.nullIfEmpty(callerId.getName());
            identifier = callerId.getNumber();
        }
        drawable.setContactInfo(displayName, identifier);
        drawable.setContactType(1);
        drawable.setScale(1.0f);
        drawable.setIsCircle(true);

        return drawable;
    }
    /**
     * Conversation rows keep the display name in number and the sender numbers in name, so the
     * number is the display name and the name the identifier.
     */
    public  static Drawable createAvatar(Context context, ContactDetails contactDetails) {
        LetterTileDrawable drawable = new LetterTileDrawable(context, context.getResources());
        repository = ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();

        String displayName = null;
        String identifier = null;

        if (contactDetails != null) {
            displayName = repository.nullIfEmpty(contactDetails.getNumber());
            identifier = contactDetails.getName();
        }
        drawable.setContactInfo(displayName, identifier);
        drawable.getColor();

        drawable.setContactType(1);
        drawable.setScale(1.0f);
        drawable.setIsCircle(true);

        return drawable;
    }
}

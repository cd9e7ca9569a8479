package com.pridanex.scout.callscreening.model;

/**
 * A cached contact: display name, number and photo URI (the photo URI may be the text "null").
 */
public class CallerId {
    private String name;
    private String number;
    private String photoUri;

    public CallerId(String name, String number, String photoUri) {
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}

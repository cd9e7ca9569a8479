/*
 * Single-method test that decides whether a phone number matches.
 */
package com.pridanex.scout.callscreening.blacklist;

/**
 * @hide
 */

public interface ContactMatcher {

    public boolean matches(String phoneNumber);
}

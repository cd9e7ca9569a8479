/*
 * Declares one no-argument refresh method for implementing classes.
 */
package com.pridanex.scout.callscreening.view.adapter;

public interface Refreshable {
  public void refresh();
}

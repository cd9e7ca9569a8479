package com.pridanex.scout.callscreening.view.adapter;

/**
 * Reports whether selection of list items is currently allowed.
 */
public interface SelectionChecker {
  boolean isSelectionEnabled();
}

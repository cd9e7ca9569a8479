package com.pridanex.scout.callscreening.view.adapter;

/**
 * Clears an active selection of the screen, returning true when there was one to clear.
 */
public interface SelectionChecker {
  boolean clearActiveSelection();
}

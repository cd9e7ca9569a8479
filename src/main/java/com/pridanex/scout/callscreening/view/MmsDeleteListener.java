package com.pridanex.scout.callscreening.view;

/**
 * Saves the MMS per-thread limit chosen in the settings dialog and shows it.
 */
class MmsDeleteListener implements DeleteLimitDialog.Listener {
    final SettingsFragment owner;

    MmsDeleteListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLimitSet(int limit) {
        owner.mmsCleaner.setMaxMessages(owner.getActivity(), limit);
        owner.updateMmsLimitSummary();
    }
}

package com.pridanex.scout.callscreening.view;

/**
 * Saves the SMS per-thread limit chosen in the settings dialog and shows it.
 */
class SmsDeleteListener implements DeleteLimitDialog.Listener {
    final SettingsFragment owner;

    SmsDeleteListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLimitSet(int limit) {
        owner.smsCleaner.setMaxMessages(owner.getActivity(), limit);
        owner.updateSmsLimitSummary();
    }
}

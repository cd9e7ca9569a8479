/*
 * Runs CallScreeningUtils.refresh against the shared repository instance, read at the moment the
 * thread runs.
 */
package com.pridanex.scout.callscreening.repository;

import com.pridanex.scout.callscreening.util.CallScreeningUtils;

final class RefreshRunnable implements Runnable {
    @Override
    public void run() {
        CallScreeningUtils.refresh(LocalRepository.instance);
    }
}

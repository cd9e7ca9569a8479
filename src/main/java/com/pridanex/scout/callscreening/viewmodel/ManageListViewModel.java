package com.pridanex.scout.callscreening.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.util.List;

public class ManageListViewModel extends AndroidViewModel {

    private final MessageRepository repository;
    private LiveData<List<CallDetails>> listData;

    public ManageListViewModel(Application application) {
        super(application);

        repository = ((CallScreeningApp) application).getMessageRepository();
    }

    // listMode: 0 = white list, 1 = black list
    public LiveData<List<CallDetails>> loadList(int listMode) {
        if (listMode == 0) {
            listData = repository.getWhitelistLiveData();
        } else if (listMode == 1) {
            listData = repository.getBlacklistLiveData();
        }
        return listData;
    }

    public void updateItem(CallDetails item, int listMode) {
            // The list mode is passed unchanged, so it uses the same 0 and 1 values as loadList.
            repository.scheduleEntrySync(item, listMode);
    }

    /**
     * Returns an empty string for any list mode other than 0 or 1.
     */
    public String getSummary(int listMode) {
        if (listMode == 0) {
            return getApplication().getString(R.string.summary_whitelist);
        } else if (listMode == 1) {
            return getApplication().getString(R.string.summary_blacklist);
        } else {
            return "";
        }
    }

    /**
     * Returns an empty string for any list mode other than 0 or 1.
     */
    public String getTitle(int listMode) {
        if (listMode == 0) {
            return getApplication().getString(R.string.manage_white_list_caps);
        } else if (listMode == 1) {
            return getApplication().getString(R.string.manage_black_list_caps);
        } else {
            return "";
        }
    }
}

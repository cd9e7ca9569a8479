/*
 * Inflates the about layout and fills in the app name from resources. It reads the installed
 * versionName from the package manager and sets the activity title.
 */
package com.pridanex.scout.callscreening.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {
    private static final String TAG = "AboutFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        // Starts empty so the version line still renders, with a blank version, if the package
        // lookup throws.
        String version = "";
        try {
            // Looks up this app's own package with flags 0, which asks only for basic package
            // info.
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        ((TextView) view.findViewById(R.id.tv_app_version)).setText(getString(R.string.about_version, version));
        getActivity().setTitle(R.string.about);
        return view;
    }
}

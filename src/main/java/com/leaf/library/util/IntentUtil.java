package com.leaf.library.util;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {
    /** Starts activityName of the installed app packageName. */
    public static Intent getLaunchAppIntent(String packageName, String activityName) {
        // ACTION_MAIN with CATEGORY_LAUNCHER starts the activity as the launcher would.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, activityName));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Installs the package file at address (a file: URI). */
    public static Intent getInstallIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type is what makes the system package installer take the intent.
        intent.setDataAndType(Uri.parse(address), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets it be started from a context that is not an Activity.
        return intent;
    }
}

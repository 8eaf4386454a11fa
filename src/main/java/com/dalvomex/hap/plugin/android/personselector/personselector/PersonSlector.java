/*
 * All four entry points differ only in the screen they start. Each puts the options map in the
 * intent under AbsBaseSelectorActivity.OPTIONS and starts the screen for a result with the same
 * request code, so the caller cannot tell from the code alone which picker answered.
 */
package com.dalvomex.hap.plugin.android.personselector.personselector;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.hap.plugin.android.personselector.activity.AbsBaseSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiPersonSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SingleOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SinglePersonSelectorActivity;

import java.util.HashMap;

/**
 * Opens the pickers for request 100; each answers result 101 with "keyData" (a JSON array).
 */
public class PersonSlector {
    /**
     * Shared by all four pickers.
     */
    private static final int REQUEST_CODE = 100;

    public static void openSinglePersonSlector(Activity activity, HashMap options) {
        open(activity, SinglePersonSelectorActivity.class, options);
    }

    public static void openMultiPersonSlector(Activity activity, HashMap options) {
        open(activity, MultiPersonSelectorActivity.class, options);
    }

    public static void openSingleOrgSlector(Activity activity, HashMap options) {
        open(activity, SingleOrgSelectorActivity.class, options);
    }

    public static void openMultiOrgSlector(Activity activity, HashMap options) {
        open(activity, MultiOrgSelectorActivity.class, options);
    }

    private static void open(Activity activity, Class<? extends Activity> screen, HashMap options) {
        // A HashMap is Serializable, so it goes through the putExtra(String, Serializable)
        // overload; its keys and values must be serializable too.
        activity.startActivityForResult(new Intent(activity, screen).putExtra(AbsBaseSelectorActivity.OPTIONS, options), REQUEST_CODE);
    }
}

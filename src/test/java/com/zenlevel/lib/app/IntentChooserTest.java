/*
 * Drives IntentChooser against a shadow package manager that resolves an image/jpeg GET_CONTENT
 * intent to three made-up activities, then inspects and clicks the AlertDialog it shows. Each
 * chooser adds one extra activity and removes one resolved component, so the list shows the extra
 * first, then the remaining resolved entries sorted by label. Listener events go into heard, and
 * launches are checked through the shadow activity; the static helpers are also used by
 * QtActivityHelperTest.
 */
package com.zenlevel.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;
import android.widget.Adapter;
import android.widget.TextView;

import com.zenlevel.lib.LibraryTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IntentChooserTest extends LibraryTestCase {
    private final List<String> heard = new ArrayList<String>();
    private Activity activity;

    /** An activity of another app, labelled as given. */
    public static ActivityInfo activityInfo(String label) {
        ActivityInfo info = new ActivityInfo();
        // Names come from the lowercased label, e.g. "Alpha" gives package com.example.alpha and
        // class com.example.alpha.PickActivity; the application label is "<label> app", distinct
        // from the activity label.
        info.packageName = "com.example." + label.toLowerCase();
        info.name = info.packageName + ".PickActivity";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label + " app";
        return info;
    }

    /** Makes the package manager resolve the intent to activities with these labels. */
    public static void resolve(Activity activity, Intent intent, String... labels) {
        // Adds one ResolveInfo per label for this intent; repeated calls add to what is already
        // registered.
        for (String label : labels) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = activityInfo(label);
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        }
    }

    @Before
    public void setUpChooser() {
        activity = startActivity();
        // "Gone" is registered only so that the chooser's removal of it can be checked.
        resolve(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"), "Zeta", "Alpha", "Gone");
    }

    private AlertDialog show(ActivityStarter starter) {
        IntentChooser chooser = new IntentChooser(activity, "Pick", Intent.ACTION_GET_CONTENT, "image/jpeg");
        chooser.addExtraActivity(activityInfo("Extra"));
        // Matches the component that activityInfo("Gone") produces, so that entry drops out of the
        // list.
        chooser.removeComponent(new ComponentName("com.example.gone", "com.example.gone.PickActivity"));
        chooser.addListener(new IntentChooserListener() {
            public void intentChosen(ActivityInfo info, Intent intent) { heard.add("chosen " + intent.getComponent().getClassName()); }
            public void chooserCancelled() { heard.add("cancelled"); }
        });
        chooser.startActivity(starter);
        // The dialog is taken as the latest shown AlertDialog, so it is the one this chooser just
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resolvedActivitiesAreSortedUnderTheExtrasAndChoosingLaunches() {
        AlertDialog dialog = show(null);

        Adapter adapter = shadowOf(dialog).getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is a TextView holding the label; the FrameLayout only serves as a
            // parent for building the view.
            labels.add(((TextView) adapter.getView(i, null, new FrameLayout(activity))).getText().toString());
        }
        assertEquals(Arrays.asList("Extra", "Alpha", "Zeta"), labels);

        // Row 0 is Extra, so row 1 is Alpha, and the launched intent targets Alpha's component
        // while keeping the jpeg type.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Arrays.asList("chosen com.example.alpha.PickActivity"), heard);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha.PickActivity", launched.getComponent().getClassName());
        assertEquals("image/jpeg", launched.getType());
    }

    @Test
    public void choosingForResultPassesTheRequestCodeAndCancelIsHeard() {
        // Row 0 is the extra activity; ResultActivityStarter(9) makes the launch go through
        // startActivityForResult with request code 9.
        shadowOf(show(new ResultActivityStarter(9))).clickOnItem(0);
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        show(SimpleActivityStarter.INSTANCE).cancel();
        // Running queued main-thread work lets the dialog's cancel callback reach the listener
        // before heard is checked.
        idle();
        assertEquals(Arrays.asList("chosen com.example.extra.PickActivity", "cancelled"), heard);
    }
}

/*
 * Resolves the manifest's launcher activity, builds it, then builds the activity it started next,
 * and prints both class names and the hub's three button labels. It asserts nothing and serves as
 * a start-up run.
 */
package com.elvovik.mypictamil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start, under Robolectric: launches the manifest's launcher activity,
 * follows it to the hub and prints the hub's buttons. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // An intent limited to this package with the launcher category resolves to the manifest's
        // launcher entry.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The intent the splash started names the next activity, which is built with that same
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Started " + launcher.activityInfo.name + " -> " + hub.getClass().getName());
        // Prints each of the hub's three buttons with its label in brackets.
        for (int id : new int[] {R.id.btn_snack, R.id.btn_status, R.id.btn_privacy}) {
            System.out.println("  [" + ((Button) hub.findViewById(id)).getText() + "]");
        }
    }
}

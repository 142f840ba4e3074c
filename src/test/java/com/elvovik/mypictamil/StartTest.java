/*
 * Robolectric tests of start-up. The splash must start the hub and finish, and the installer
 * package decides PSI_Splash.isFromPlayStore. The hub's three buttons and back must each start
 * their own screen. The static flag is reset after every test so an app-store run does not carry
 * over into the next test.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvovik.snackvideo.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the hub, the hub opens each part, back asks through the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHubAndFinishes() {
        Activity splash = Robolectric.buildActivity(PSI_Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PSI_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No installer is set by default, so the splash leaves the flag false.
        assertFalse(PSI_Splash.isFromPlayStore);
    }

    @Test
    public void appStoreInstallTurnsAdsOn() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // com.android.vending is the Play Store's installer package, which makes the splash count
        // this run as an app-store install.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        Robolectric.buildActivity(PSI_Splash.class).setup();
        assertTrue(PSI_Splash.isFromPlayStore);
        // the app-open ad is asked for as an activity starts; the stand-in has none to show
        Robolectric.buildActivity(PSI_MainActivity.class).setup();
    }

    @After
    public void notFromAppStore() {
        // The flag is static, so it would otherwise stay true for later tests.
        PSI_Splash.isFromPlayStore = false;
    }

    @Test
    public void hubButtonsOpenTheirScreensAndBackOpensExit() {
        PSI_MainActivity hub = Robolectric.buildActivity(PSI_MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_snack, R.id.btn_status, R.id.btn_privacy};
        // buttons and screens are matched by index.
        Class<?>[] screens = {MainActivity.class, PSI_Video_List.class, PSI_WebActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes each intent as it returns it, so every click is
            // checked against its own start.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        hub.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Back only opens the exit screen, and the hub stays open behind it.
        assertFalse(hub.isFinishing());
    }
}

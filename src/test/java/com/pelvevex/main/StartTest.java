/*
 * Drives the launch path under Robolectric. With the media permission allowed, Host.launch ends on
 * MainActivity with its tabs, a filled database and the first-launch flag cleared. With it denied,
 * HomeActivity answers the request by opening the app's settings page and showing a toast.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.material.tabs.TabLayout;
import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for the media permission, prepares the database and opens the library. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void allowedPermissionOpensTheLibraryWithItsEightTabs() {
        // Host.launch returns the activity the launch ends on.
        Activity activity = Host.launch();

        assertTrue(activity instanceof MainActivity);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertNotNull(activity.findViewById(R.id.imgMenu));
        assertNotNull(activity.findViewById(R.id.tvName));
        // Launching leaves the database filled, the first-launch flag off and DECODER true.
        assertTrue(Globals.getInstance().mDatabase.isDataExist());
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Utils.getFirstTimeLauch(app));
        assertTrue(Utils.getBooleanPreferences(app, "DECODER"));
    }

    @Test
    public void deniedPermissionSendsTheUserToTheAppSettings() {
        // setup runs onCreate through onResume, so by then the permission request must already
        // have been made.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);

        // Answers that same request, with the same code and permissions, as denied.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // The denial must start the settings page for this app.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals(home.getString(R.string.please_allow_all_permissions), ShadowToast.getTextOfLatestToast());
    }
}

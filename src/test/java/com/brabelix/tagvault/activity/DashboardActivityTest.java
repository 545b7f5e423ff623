/*
 * Drives the dashboard tiles and the main screen's navigation drawer and home action, checking
 * which screen each tap starts. Before each test the static app state is reset and a finished
 * setup with no lock is written, so no lock screen comes first. The helpers tap a view and, where
 * needed, take the started intent from the shadow, which LockScreens.open can then build into the
 * following screen.
 */
package com.brabelix.tagvault.activity;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.locks.LockScreens;
import com.brabelix.tagvault.activity.settings.SettingActivity;
import com.brabelix.tagvault.applocker.AppLockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brabelix.tagvault.activity.locks.LockScreens.next;
import static com.brabelix.tagvault.activity.locks.LockScreens.nextName;
import static com.brabelix.tagvault.activity.locks.LockScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void setUp() {
        // Clears the static counters and flags earlier tests left and makes AsyncTasks run inline,
        // so each test begins like a fresh process.
        LockScreens.resetAppState();
        // Marks all four setup steps done and writes no lock keys.
        LockScreens.setUpVault(null, null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the tile and returns the intent it started, or null if none; reading it takes it off
     * the shadow's queue, so a later call sees only later starts.
     */
    private static Intent tapTile(DashboardActivity dashboard, int tileId) {
        dashboard.findViewById(tileId).performClick();
        return next(dashboard);
    }

    /**
     * Runs the menu item's action the way tapping it would, without the drawer being opened.
     */
    private static void tapDrawerItem(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigationViewMain)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Job 9: the tiles open the contacts and media sections and the app locker. */
    @Test
    public void tilesOpenSectionsAndAppLocker() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Each pair is a tile view id and the section index its intent must carry: contacts 0,
        // media and files 1; the default -1 makes a missing extra fail.
        for (int[] tile : new int[][]{{R.id.llDashboardContact, 0}, {R.id.llDashboardMediaAndFiles, 1}}) {
            Intent section = tapTile(dashboard, tile[0]);
            assertEquals(tile[1], section.getIntExtra(DashboardActivity.SELECTED_SECTION_INDEX, -1));
            MainActivity main = open(section);
            assertTrue(main.findViewById(R.id.viewpagerMain).isShown());
        }
        Intent locker = tapTile(dashboard, R.id.llDashboardAppLocker);
        assertEquals(AppLockerActivity.class.getName(), locker.getComponent().getClassName());
        // Only checks that the locker screen builds and resumes without throwing.
        open(locker);
    }

    /** The drawer switches sections and opens settings and premium; home returns to the Dashboard. */
    @Test
    public void drawerSwitchesSectionsAndHomeReturns() {
        MainActivity contacts = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tapDrawerItem(contacts, R.id.menuNavigationItemMedia);
        Intent media = next(contacts);
        assertEquals(1, media.getIntExtra(DashboardActivity.SELECTED_SECTION_INDEX, -1));
        // Switching section hands over to a new MainActivity and finishes this one.
        assertTrue(contacts.isFinishing());

        MainActivity main = open(media);
        tapDrawerItem(main, R.id.menuNavigationItemSetting);
        // Each nextName call consumes one started intent, so every assertion below sees only the
        // screen its own drawer item started.
        assertEquals(SettingActivity.class.getName(), nextName(main));
        tapDrawerItem(main, R.id.menuNavigationItemPremiumFeature);
        assertEquals(PremiumFeatureActivity.class.getName(), nextName(main));
        tapDrawerItem(main, R.id.menuNavigationItemAppLocker);
        assertEquals(AppLockerActivity.class.getName(), nextName(main));

        main = open(media);
        shadowOf(main).clickMenuItem(R.id.actionHome);
        assertTrue(main.isFinishing());
    }
}

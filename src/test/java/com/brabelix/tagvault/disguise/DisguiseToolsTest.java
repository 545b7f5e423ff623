/*
 * Robolectric tests for the disguise screens. FlashLight shows its hint once, asks for the camera
 * permission before turning on the torch, and releases the camera when switched off or destroyed.
 * A long press on either toolbar starts the vault lock chain and finishes the disguise. TaskKiller
 * lists running apps that have an installed package, leaves out com.android.systemui, and kills
 * the ticked ones. tap sends real touch events, torch reads the camera field by reflection, and
 * process registers a fake running app.
 */
package com.brabelix.tagvault.disguise;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.GetRecoveryEmailActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;
import com.brabelix.tagvault.activity.appicon.FlashLight;
import com.brabelix.tagvault.activity.appicon.TaskKiller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisguiseToolsTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The killed-process record is static, so it is cleared before each test.
        ShadowProcess.clearKilledProcesses();
    }

    /** A finger tap on the view, as the touch screen delivers it. */
    private static void tap(View view) {
        // Sends a down then an up at (2, 2), 50 ms apart, and idles the looper so handlers posted
        // by the touch run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Camera torch(FlashLight activity) throws Exception {
        // Reads the activity's private "cam" field; it is null while no camera is held.
        Field cam = FlashLight.class.getDeclaredField("cam");
        cam.setAccessible(true);
        return (Camera) cam.get(activity);
    }

    @Test
    public void flashLightTurnsTheTorchOnAndOffAndShowsItsHintOnce() throws Exception {
        // Registers a back-facing camera at id 0 and the flash feature, so the flashlight finds a
        // camera with flash.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<FlashLight> screen = Robolectric.buildActivity(FlashLight.class).setup();
        FlashLight activity = screen.get();

        // Sleeps 1.3 s of real time and idles so the delayed hint can appear; isShowHint is then
        // false, so later launches skip it.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popMessage).getVisibility());
        assertFalse(prefs.getBoolean("isShowHint", true));

        tap(activity.findViewById(R.id.switchFlashLight));
        // The first tap only requests the permission; the torch turns on in the grant callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Camera cam = torch(activity);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        assertTrue(shadowOf(cam).isPreviewing());

        // The second tap releases the camera and clears the field.
        tap(activity.findViewById(R.id.switchFlashLight));
        assertTrue(shadowOf(cam).isReleased());
        assertNull(torch(activity));

        // Leaving the screen with the torch on frees the camera.
        tap(activity.findViewById(R.id.switchFlashLight));
        cam = torch(activity);
        // Destroying the screen with the torch on must still release the camera taken by the third
        // tap.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(cam).isReleased());
    }

    @Test
    public void toolbarLongPressOpensTheVaultLockChain() {
        // Without isPinLockEnabled the long press leads to GetRecoveryEmailActivity; once it is
        // set, it leads to HSLockPinActivity.
        FlashLight flashLight = Robolectric.buildActivity(FlashLight.class).setup().get();
        flashLight.findViewById(R.id.toolbarAppIconFlashLight).performLongClick();
        assertEquals(GetRecoveryEmailActivity.class.getName(),
                shadowOf(flashLight).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flashLight.isFinishing());

        prefs.edit().putBoolean("isPinLockEnabled", true).apply();
        TaskKiller taskKiller = Robolectric.buildActivity(TaskKiller.class).setup().get();
        taskKiller.findViewById(R.id.toolbarAppIconTaskKiller).performLongClick();
        assertEquals(HSLockPinActivity.class.getName(),
                shadowOf(taskKiller).getNextStartedActivity().getComponent().getClassName());
        assertTrue(taskKiller.isFinishing());
    }

    /**
     * Installs a package so the package manager knows it, then returns a process that lists that
     * package alone.
     */
    private RunningAppProcessInfo process(String name, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        return new RunningAppProcessInfo(name, pid, new String[]{name});
    }

    @Test
    public void taskKillerListsRunningAppsButReservedOnesAndKillsTheSelected() {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.example.game", 4001));
        processes.add(process("com.example.mail", 4002));
        processes.add(process("com.android.systemui", 4003));
        // A ":remote" process with no packages and no installed package of its own name.
        processes.add(new RunningAppProcessInfo("com.example.game:remote", 4004, new String[0]));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);

        TaskKiller activity = Robolectric.buildActivity(TaskKiller.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Only the game and mail rows are listed; com.android.systemui and the package-less
        // process are not.
        assertEquals(2, list.getAdapter().getCount());
        // The user unticks the mail app and kills the rest.
        list.getAdapter().getView(1, null, list).performClick();
        activity.findViewById(R.id.btnKillApps).performClick();

        // Only pid 4001, the game, is killed, and its package is the one passed to the background
        // kill.
        assertTrue(ShadowProcess.wasKilled(4001));
        assertFalse(ShadowProcess.wasKilled(4002));
        assertFalse(ShadowProcess.wasKilled(4003));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }
}

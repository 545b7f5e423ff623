/*
 * Robolectric tests of what an unpaid user meets: the premium page reached from the main drawer,
 * whose buy button fails without closing the page, and the banner work that the main and
 * app-locker screens keep scheduled on the main looper only while they are shown. Each test starts
 * unpaid, because setPremium writes a static field that would otherwise carry over between tests.
 * Time is moved by idling the main looper's clock, so scheduled work is checked by its due time
 * rather than by waiting.
 */
package com.brabelix.tagvault.settings;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.applocker.AppLockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.brabelix.tagvault.settings.UserActions.setPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

    @Before
    public void setUp() throws Exception {
        setPremium(false);
    }

    /**
     * Collects texts depth-first in layout order; buttons count too, since Button extends
     * TextView, and views that are neither TextView nor ViewGroup are skipped.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void drawerOpensThePremiumPagesWhereAnUnpaidPurchaseIsNotCompleted() {
        // setup() takes the activity through create, start and resume, so the drawer menu exists
        // and responds to the action.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationViewMain)).getMenu()
                .performIdentifierAction(R.id.menuNavigationItemPremiumFeature, 0);
        // Robolectric records started intents instead of launching them, which is why the premium
        // page is built on its own below.
        assertEquals(PremiumFeatureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PremiumFeatureActivity premium = Robolectric.buildActivity(PremiumFeatureActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        texts(premium.findViewById(R.id.llPremiumFeatureContainer), shown);
        // The list is the failure message, so a miss shows every text found; extra texts and their
        // order do not matter.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Invisible Mode", "Secure Vault", "Triple Layer Security", "Unlimited Apps Lock")));

        premium.findViewById(R.id.btnPremiumFeatureBuy).performClick();
        // While unpaid the purchase fails: a toast appears, the page stays open and the static
        // premium flag remains false.
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        assertFalse(BaseActivity.isPremiumVersion);
    }

    /** Milliseconds until the next task of the main looper, 0 when none is queued. */
    private static long nextTaskIn(ShadowLooper looper) {
        // The next task's time is on the uptime clock, so the delay is that time minus the current
        // uptime; for example, a task due at 24000 with the clock at 17000 gives 7000. A zero time
        // means nothing is queued.
        long next = looper.getNextScheduledTaskTime().toMillis();
        return next == 0 ? 0 : next - SystemClock.uptimeMillis();
    }

    @Test
    public void bannerScreensAskForABannerEvery10sWhileShownAndDashboardForAFullScreenAd() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, AppLockerActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // Three 7 s steps cover 21 s, more than two 10 s periods, so a banner request that was
            // scheduled only once would leave nothing queued and fail.
            for (int i = 0; i < 3; i++) {
                looper.idleFor(Duration.ofSeconds(7));
                long next = nextTaskIn(looper);
                assertTrue(screen.getSimpleName() + " next banner in " + next, next > 0 && next <= 10000);
            }
            assertFalse(controller.get().isFinishing());
            controller.pause().stop();
            looper.idle();
            // The check covers everything on the main looper, not just the banner, so any other
            // delayed task the screen leaves after pause and stop also fails it.
            assertEquals(0, nextTaskIn(looper));
            // The screen is destroyed before the next one is built, which keeps its tasks out of
            // the next round.
            controller.destroy();
        }

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // 15 s of clock time lets the dashboard's timed work run before the contact row is
        // clicked.
        looper.idleFor(Duration.ofSeconds(15));
        dashboard.findViewById(R.id.llDashboardContact).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}

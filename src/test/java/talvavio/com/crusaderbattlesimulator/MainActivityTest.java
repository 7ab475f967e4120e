/*
 * Tests MainActivity's menu under Robolectric, using a billing binder that reports no purchases
 * unless a test overrides it. The tests cover music following the lifecycle, the No Armies toast,
 * the upgrade request for full_version, and restored and newly completed purchases, which hide the
 * upgrade button and banner and store "upgraded" in preferences. They also check the store icons'
 * intents. start binds billing before building the activity, then idles so posted work finishes
 * before assertions.
 */
package talvavio.com.crusaderbattlesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // isUpgraded is static, so it is reset to keep one test's purchase from leaking into the
        // next.
        MainActivity.isUpgraded = false;
    }

    private MainActivity start(UnpaidBillingService billing) {
        Host.prepare(RuntimeEnvironment.getApplication(), billing);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean upgradedStored(Activity activity) {
        return activity.getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE).getBoolean("upgraded", false);
    }

    @Test
    public void menuPlaysMusicOnResumeAndPausesOnPause() {
        Host.prepare(RuntimeEnvironment.getApplication(), new UnpaidBillingService());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int id : new int[]{R.id.createArmyButton, R.id.viewArmyButton, R.id.battleButton, R.id.campaignButton,
                R.id.tutorialButton, R.id.upgradeButton, R.id.mainActivityBanner})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // player is the activity's MediaPlayer; the shadow reports STARTED once setup has resumed
        // the activity.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.player).getState());
    }

    @Test
    public void battleAndViewArmiesWithoutArmiesSayNoArmies() {
        MainActivity activity = start(new UnpaidBillingService());
        activity.findViewById(R.id.battleButton).performClick();
        assertEquals("No Armies", ShadowToast.getTextOfLatestToast());
        // Reset so the second check reads the toast from the View Armies click, not the one from
        // Battle.
        ShadowToast.reset();
        activity.findViewById(R.id.viewArmyButton).performClick();
        assertEquals("No Armies", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No armies means neither the VIEW nor the BATTLE_OPTIONS dialog fragment is added.
        assertNull(activity.getFragmentManager().findFragmentByTag("VIEW"));
        assertNull(activity.getFragmentManager().findFragmentByTag("BATTLE_OPTIONS"));
    }

    @Test
    public void upgradeFromTheUnpaidServiceUnlocksNothing() {
        final ArrayList<String> asked = new ArrayList<>();
        // Records each SKU the activity asks to buy, then defers to the unpaid behaviour, which
        // grants nothing.
        MainActivity activity = start(new UnpaidBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                asked.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        });
        activity.findViewById(R.id.upgradeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("full_version"), asked);
        assertFalse(MainActivity.isUpgraded);
        assertFalse(upgradedStored(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainActivityBanner).getVisibility());
    }

    @Test
    public void purchasesUpgradeTheApp() {
        // A restored full_version purchase reported by the test's own binder
        MainActivity activity = start(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                // An item list containing full_version makes the purchase owned, which the
                // activity reads while starting.
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("full_version")));
                return owned;
            }
        });
        assertTrue(MainActivity.isUpgraded);
        assertTrue(upgradedStored(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainActivityBanner).getVisibility());

        // A purchase completed in the store's buy flow
        MainActivity.isUpgraded = false;
        // Clearing the preferences as well as the static flag makes the second start begin from a
        // non-upgraded state.
        activity.getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE).edit().clear().commit();
        activity = start(new UnpaidBillingService());
        // Request code 1001, RESULT_OK and purchase data with productId full_version stand for the
        // store returning a completed buy.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full_version\"}"));
        assertTrue(upgradedStored(activity));
        assertEquals("App Upgraded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeIconsOpenTheirStorePages() {
        MainActivity activity = start(new UnpaidBillingService());
        // Each icon, in order, opens the store page for the matching app suffix.
        String[] apps = {"fantasybattles", "romanbattles", "greekbattles"};
        int[] icons = {R.id.fantasyIcon, R.id.romeIcon, R.id.greekIcon};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("com.android.vending", intent.getPackage());
            // The data URI must end with the full package id of the app.
            assertTrue(intent.getDataString().endsWith("id=talvavio.com." + apps[i]));
        }
    }
}

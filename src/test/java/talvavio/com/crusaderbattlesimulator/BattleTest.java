/*
 * Runs the Battle activity under Robolectric. One test starts a full battle from the menu's Battle
 * button, checks that GameThread starts, pauses, resumes and stops with the surface, then steps
 * frames by hand until one side has no soldiers alive. Other tests check the nearest-enemy search,
 * an arrow hitting at the end of its path, a tap giving orders to a company, and that the battle
 * ends once. Armies are passed either as saved JSON files plus the CRUSADER_ARMIES count, or
 * directly as intent extras. picture does nothing here; BattlePictures overrides it to save
 * frames.
 */
package talvavio.com.crusaderbattlesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import talvavio.com.crusaderbattlesimulator.activities.Battle;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.CoordinateMap;
import talvavio.com.crusaderbattlesimulator.model.CoordinateThread;
import talvavio.com.crusaderbattlesimulator.model.RangeBase;
import talvavio.com.crusaderbattlesimulator.model.RangeProjectile;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    /** Saves a picture of the battle; BattlePictures, run with real graphics, does. */
    void picture(Battle.BattlePanel panel, String fileName) {
    }

    /**
     * Runs the main looper's posted tasks so dialogs and their results are in place before
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stamps the file number into the army, then writes it as Army<n>.json. The CRUSADER_ARMIES
     * count must be set separately, as the first test does.
     */
    private static void save(Context context, int fileNum, Army army) throws Exception {
        army.setArmyFileNum((short) fileNum);
        try (OutputStream out = context.openFileOutput("Army" + fileNum + ".json", Context.MODE_PRIVATE)) {
            out.write(army.toJSON().toString().getBytes());
        }
    }

    /**
     * Builds Battle directly from the two army extras, skipping the menu's pickers.
     */
    private static Battle battle(Army player, Army enemy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Battle.class)
                .putExtra("playerArmy", player).putExtra("enemyArmy", enemy);
        return Robolectric.buildActivity(Battle.class, intent).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void battleFromTheBattleButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        save(context, 1, Army.buildArmyOfSize("Acre", Army.ARMY_TYPES.TEMPLAR, 0));
        save(context, 2, Army.buildArmyOfSize("Hattin", Army.ARMY_TYPES.SARACEN, 0));
        // Tells the menu that two armies are saved, so its picker lists files 1 and 2 by name.
        context.getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE).edit().putInt("CRUSADER_ARMIES", 2).commit();
        Host.prepare(RuntimeEnvironment.getApplication(), new UnpaidBillingService());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.battleButton).performClick();
        idle();
        assertEquals(Arrays.asList("Acre", "Hattin"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // The first pick chooses the player's army. The second, shown after idle, chooses the
        // enemy and starts Battle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Battle> controller = Robolectric.buildActivity(Battle.class, intent).setup();
        Battle.BattlePanel panel = controller.get().panel;
        assertEquals("Acre", panel.playerArmy.armyName);
        assertEquals("Hattin", panel.enemyArmy.armyName);
        picture(panel, "battle-start.png");

        // Frames through GameThread: it starts 2 s after the surface comes
        SoldierBase enemy = panel.enemyArmy.getHonurGuardCompany().getCompanySoldiers().get(0);
        // The starting x is recorded to detect movement; the enemy's first step lowers x.
        float enemyX = enemy.x;
        Host.CanvasHolder holder = new Host.CanvasHolder();
        // surfaceCreated starts GameThread. The loop waits at most 100 × 100 ms = 10 s for the
        // first move, well past the 2 s start delay.
        panel.surfaceCreated(holder);
        for (int i = 0; i < 100 && enemy.x == enemyX; i++) Thread.sleep(100);
        assertTrue(enemy.x < enemyX);
        assertNotNull(enemy.bitmap);
        // Pausing must stop the thread within 2 s and resuming must start it again.
        // surfaceDestroyed then stops it, so the manual loop below never runs at the same time as
        // the thread.
        controller.pause();
        panel.thread.join(2000);
        assertFalse(panel.thread.isAlive());
        controller.resume();
        assertTrue(panel.thread.isAlive());
        panel.surfaceDestroyed(holder);
        assertFalse(panel.thread.isAlive());

        // total is the number of soldiers alive at the start. The mid picture is taken the first
        // time fewer than 90% remain; for 200 soldiers the integer threshold is 180.
        int total = panel.playerArmy.getArmySizeAlive() + panel.enemyArmy.getArmySizeAlive();
        boolean pictured = false;
        // Capped at 20000 updates. It renders every tenth frame into the CanvasHolder bitmap to
        // exercise drawing without paying for it on every step.
        for (int i = 0; i < 20000 && panel.playerArmy.getArmySizeAlive() > 0 && panel.enemyArmy.getArmySizeAlive() > 0; i++) {
            panel.update();
            if (i % 10 == 0) panel.render(holder.lockCanvas());
            if (!pictured && panel.playerArmy.getArmySizeAlive() + panel.enemyArmy.getArmySizeAlive() < total * 9 / 10) {
                picture(panel, "battle-mid.png");
                pictured = true;
            }
        }
        // The end dialog is posted to the main looper, so idle comes before reading it.
        idle();
        boolean won = panel.playerArmy.getArmySizeAlive() > 0;
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(won ? "Victory! Acre has won the battle." : "Defeat! Hattin has won the battle.", message(end));
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        // The default is the opposite of won, so a missing extra fails the assertion.
        assertEquals(won, shadowOf(controller.get()).getResultIntent().getBooleanExtra("playerWon", !won));
    }

    /**
     * Builds a Templar melee soldier of the first melee sub type and places it at (x, y) on the
     * chosen side.
     */
    private static SoldierBase soldier(boolean userArmy, float x, float y) {
        SoldierBase soldier = Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, Company.subTypes(SoldierBase.SOLDIER_TYPE.MELEE, Army.ARMY_TYPES.TEMPLAR).get(0));
        soldier.userArmy = userArmy;
        soldier.x = x;
        soldier.y = y;
        return soldier;
    }

    @Test
    public void nearestLivingEnemyWithinTheRadius() {
        // The friend is nearest, and a dead enemy at distance 5 is nearer than any live enemy.
        // near is 50 away (a 30-40-50 triangle) and far is 100 away.
        SoldierBase me = soldier(true, 0, 0), friend = soldier(true, 1, 0), fallen = soldier(false, 5, 0);
        SoldierBase near = soldier(false, 30, 40), far = soldier(false, 100, 0);
        fallen.dead = true;
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        map.update(Arrays.asList(me, friend, fallen, near, far));
        assertSame(near, map.getClosestEnemyUnit(me));
        // Radius 50 finds near at exactly distance 50 and radius 49 does not, so the bound is
        // inclusive.
        assertSame(near, CoordinateThread.getClosestSoldierForSoldier(me, map, 50));
        assertNull(CoordinateThread.getClosestSoldierForSoldier(me, map, 49));
    }

    @Test
    public void arrowStrikesTheEnemyAtTheEndOfItsPath() {
        Army player = Army.emptyArmy(Army.ARMY_TYPES.TEMPLAR);
        RangeBase archer = new RangeBase(RangeBase.RANGE_TYPES.TEMPLAR_ARCHER);
        player.getHonurGuardCompany().getCompanySoldiers().add(archer);
        Battle.BattlePanel panel = battle(player, Army.emptyArmy(Army.ARMY_TYPES.SARACEN)).panel;
        // HOLD keeps the enemy still, so only the test moves it.
        panel.enemyArmy.getHonurGuardCompany().setCurrentOrder(Company.CompanyOrder.HOLD);
        SoldierBase enemy = panel.enemyArmy.getArmyCommander();
        // out of range long enough that a counting cooldown would wrap
        enemy.x = archer.x + 1000;
        enemy.y = archer.y;
        for (int i = 0; i < 150; i++) panel.update();
        // Moves the enemy into range, 250 away, and allows up to 40 frames for the first arrow to
        // be fired.
        enemy.x = archer.x + 250;
        for (int i = 0; i < 40 && panel.projectiles.isEmpty(); i++) panel.update();
        RangeProjectile arrow = panel.projectiles.get(0);
        // Puts the target on the path's final point, index steps, so the path arrays hold steps +
        // 1 points and the arrow lands on the enemy.
        enemy.x = arrow.path[0][RangeProjectile.steps];
        enemy.y = arrow.path[1][RangeProjectile.steps];
        short health = enemy.health;
        while (arrow.currentStep < RangeProjectile.steps - 1) panel.update();
        assertEquals(health, enemy.health);
        panel.update();
        assertFalse(panel.projectiles.contains(arrow));
        assertEquals(health - 40, enemy.health);
    }

    @Test
    public void tapOnASoldierOrdersItsCompany() {
        Battle battle = battle(Army.emptyArmy(Army.ARMY_TYPES.TEMPLAR), Army.emptyArmy(Army.ARMY_TYPES.SARACEN));
        Battle.BattlePanel panel = battle.panel;
        SoldierBase commander = panel.playerArmy.getArmyCommander();
        // Converts world coordinates to screen pixels by scaling with the panel size over
        // WORLD_WIDTH and WORLD_HEIGHT. A tap 5 pixels to the right still hits the commander.
        float x = commander.x * panel.getWidth() / Battle.WORLD_WIDTH, y = commander.y * panel.getHeight() / Battle.WORLD_HEIGHT;
        panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 5, y, 0));
        idle();
        ShadowAlertDialog orders = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Honour Guard", orders.getTitle());
        assertEquals(Arrays.asList("HOLD", "ADVANCE"), Arrays.asList(orders.getItems()));
        orders.clickOnItem(1);
        assertEquals(Company.CompanyOrder.ADVANCE, panel.playerArmy.getHonurGuardCompany().getCurrentOrder());
        float before = commander.x;
        // One update under ADVANCE moves the player's commander toward higher x.
        panel.update();
        assertTrue(commander.x > before);
    }

    @Test
    public void battleEndsOnceWhenOneSideHasNoneAlive() {
        Battle battle = battle(Army.buildArmyOfSize("Acre", Army.ARMY_TYPES.TEMPLAR, 0), Army.buildArmyOfSize("Hattin", Army.ARMY_TYPES.SARACEN, 0));
        Battle.BattlePanel panel = battle.panel;
        panel.surfaceCreated(new Host.CanvasHolder());
        // Marks every player soldier dead so the next update ends the battle. The second update
        // checks that the end is handled only once, which the single shown dialog confirms.
        for (SoldierBase soldier : panel.playerArmy.getWholeArmy()) soldier.dead = true;
        panel.update();
        panel.update();
        idle();
        assertFalse(panel.thread.running);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Defeat! Hattin has won the battle.", message(end));
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(battle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(battle).getResultCode());
        Intent result = shadowOf(battle).getResultIntent();
        assertFalse(result.getBooleanExtra("playerWon", true));
        // The result carries the panel's own army objects, so the caller sees each soldier's final
        // state.
        assertSame(panel.playerArmy, result.getSerializableExtra("playerArmy"));
        assertSame(panel.enemyArmy, result.getSerializableExtra("enemyArmy"));
    }
}

/*
 * Drives the campaign map screen through Robolectric: each test builds a Campaign activity, acts
 * on it with touch events, dialog clicks and direct calls to panel.update(), then checks the
 * CampaignHolder state, toasts and drawn text. The helpers turn map coordinates into screen
 * touches, fetch dialogs by fragment tag and collect the strings the panel draws. Pay timing is a
 * static field, so every test starts with it pushed out of reach and sets it to 0 only when it
 * wants one pay to fall due. Some tests destroy the activity and open a new one to see what a
 * fresh Campaign starts from.
 */
package talvavio.com.crusaderbattlesimulator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import talvavio.com.crusaderbattlesimulator.MainActivity;
import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.activities.Battle;
import talvavio.com.crusaderbattlesimulator.activities.Campaign;
import talvavio.com.crusaderbattlesimulator.model.Fortification.FortState;
import talvavio.com.crusaderbattlesimulator.view_model.MapArmy;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * lastMoneyDeposit is static, so without this reset one test's pay timer would carry over into
     * the next test.
     */
    @Before
    public void noPayYet() {
        // the next pay comes when a test sets 0
        CampaignHolder.lastMoneyDeposit = Long.MAX_VALUE;
    }

    /**
     * Dialogs, toasts and started activities appear only after the posted main-looper work has
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Campaign open() {
        return Robolectric.buildActivity(Campaign.class).setup().get();
    }

    // A finger put down and lifted at a map point
    private static void tap(Campaign campaign, float x, float y) {
        CampaignHolder h = campaign.holder;
        // Map to screen is map * scaleFactor + pan, so it follows any earlier drag; at scale 1
        // with pan (60, 30), map point (40, 125) is touched at screen (100, 155).
        float sx = x * h.scaleFactor + h.mPosX, sy = y * h.scaleFactor + h.mPosY;
        // Down at 0 ms and up at 10 ms at the same point, so it counts as a tap rather than a
        // drag.
        campaign.panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
        campaign.panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, sx, sy, 0));
        idle();
    }

    private static Dialog dialog(Campaign campaign, String tag) {
        // A tag with no fragment gives a NullPointerException here, so the dialog must already be
        // shown and the looper idled.
        return ((DialogFragment) campaign.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    // Selects the player's army (which opens its menu) and sends it to a map point
    private static void send(Campaign campaign, MapArmy army, float x, float y) {
        tap(campaign, army.x, army.y);
        ((DialogFragment) campaign.getFragmentManager().findFragmentByTag("ARMY_MENU")).dismiss();
        idle();
        // The army stays selected after its menu closes, so this second tap sets its destination.
        tap(campaign, x, y);
    }

    // Picks the first Templar soldier in the open soldier selection
    private static void pickTemplar(Campaign campaign, String tag) {
        Dialog selection = dialog(campaign, tag);
        selection.findViewById(R.id.templarCreateChoice).performClick();
        ListView list = selection.findViewById(R.id.unitSelectList);
        // This builds a fresh row view and clicks it directly, so it works only if the adapter
        // puts a click listener on the row itself; the ListView's item-click path is never used.
        list.getAdapter().getView(0, null, list).performClick();
        idle();
    }

    private static List<String> texts(Campaign campaign) {
        List<String> texts = new ArrayList<>();
        // Only this drawText overload is caught, so text the panel draws through any other
        // overload is not collected.
        campaign.panel.render(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void campaignButtonOpensTheMapAndGoldGrowsByThePay() {
        // Builds Campaign from the intent the menu button started, not from a fresh one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.campaignButton).performClick();
        Campaign campaign = Robolectric.buildActivity(Campaign.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CampaignHolder h = campaign.holder;
        assertEquals(1, Fortification.getForticiationCount(h.fortifications, FortState.USER));
        assertEquals(2, Fortification.getForticiationCount(h.fortifications, FortState.ENEMY));
        assertEquals(3, Fortification.getForticiationCount(h.fortifications, FortState.NEUTRAL));
        assertEquals(1, h.userArmies.size());
        assertEquals(1, h.userArmies.get(0).army.getArmySize());
        assertEquals(2, h.enemyArmies.size());
        assertTrue(texts(campaign).contains("Gold: 500"));

        // Setting 0 makes the next update pay. The second update checks that the pay is not given
        // again right away. The expected numbers fit 100 gold per fort minus 10 per army: player
        // 500 + 100 - 10 = 590, enemy 500 + 200 - 20 = 680.
        CampaignHolder.lastMoneyDeposit = 0;
        campaign.panel.update();
        campaign.panel.update();
        // once: 1 fort and 1 army for the player, 2 and 2 for the enemy
        assertEquals(590, h.userGold);
        assertEquals(680, h.enemyGold);
        assertTrue(texts(campaign).contains("Gold: 590"));
    }

    @Test
    public void tappingThePlayersArmyPausesTheMapUntilItsMenuCloses() {
        Campaign campaign = open();
        MapArmy army = campaign.holder.userArmies.get(0), enemy = campaign.holder.enemyArmies.get(0);
        // a drag pans the map
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            campaign.panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 100 : 160, action == 0 ? 100 : 130, 0));
        assertEquals(60, campaign.holder.mPosX, 0);
        assertEquals(30, campaign.holder.mPosY, 0);
        // Tapping 3 units off the army's centre still selects it, and tap() accounts for the pan
        // made just before.
        tap(campaign, army.x + 3, army.y);
        assertSame(army, campaign.selected);
        assertEquals("1 Crusaders", ((TextView) dialog(campaign, "ARMY_MENU").findViewById(R.id.size)).getText().toString());
        float x = enemy.x;
        // The enemy must not move while the army menu is open.
        campaign.panel.update();
        assertEquals(x, enemy.x, 0);

        dialog(campaign, "ARMY_MENU").cancel();
        idle();
        campaign.panel.update();
        // it marches for the nearest fort not its own
        assertEquals(250, enemy.destX, 0);
        // The enemy starts east of x = 250, so marching there lowers its x.
        assertTrue(enemy.x < x);
    }

    @Test
    public void buyingACompanyTakes50Gold() {
        Campaign campaign = open();
        Army army = campaign.holder.userArmies.get(0).army;
        // (40, 125) is where the player's army stands at the start, since tapping there opens its
        // menu.
        tap(campaign, 40, 125);
        View buy = dialog(campaign, "ARMY_MENU").findViewById(R.id.addCompanyLayout);
        // With 49 gold the purchase is refused and the price is shown in a toast.
        campaign.holder.userGold = 49;
        buy.performClick();
        assertEquals("Company - 50 Gold", ShadowToast.getTextOfLatestToast());

        campaign.holder.userGold = 60;
        buy.performClick();
        idle();
        pickTemplar(campaign, "PURCHASE_COMPANY");
        // From 60 gold the 50-gold company leaves 10.
        assertEquals(10, campaign.holder.userGold);
        Company bought = army.getArmyComapanies().get(0);
        assertEquals(Army.ARMY_TYPES.TEMPLAR, bought.getCompanyCommander().subType.getArmyType());
        // the commander is the company's first soldier
        assertSame(bought.getCompanyCommander(), bought.getCompanySoldiers().get(0));
        assertEquals(1, bought.getSize());

        campaign.holder.userGold = 500;
        while (army.getArmyComapanies().size() < 10) army.getArmyComapanies().add(new Company(Army.ARMY_TYPES.TEMPLAR));
        buy.performClick();
        assertEquals("Max companies reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingSoldiersInACompanyTakesTheirGold() {
        Campaign campaign = open();
        Army army = campaign.holder.userArmies.get(0).army;
        tap(campaign, 40, 125);
        ListView rows = dialog(campaign, "ARMY_MENU").findViewById(R.id.viewArmyList);
        // Row 0 of the army list opens the honour guard's company dialog, checked through
        // getHonurGuardCompany() below.
        rows.getAdapter().getView(0, null, rows).performClick();
        idle();
        // 5 soldiers: first with 4 gold, then with 10
        for (int gold : new int[]{4, 10}) {
            campaign.holder.userGold = gold;
            dialog(campaign, "company").findViewById(R.id.addCompanyLayout).performClick();
            idle();
            pickTemplar(campaign, "PURCHASE_SOLDIERS");
            AlertDialog slider = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) slider.findViewById(R.id.seekBar)).setProgress(4);
            slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Soldier 1 Gold - Not enough gold for 5", ShadowToast.getTextOfLatestToast());
        assertEquals(5, campaign.holder.userGold);
        // The guard started with 1 soldier and got the 5 bought, making 6. The open army menu
        // shows the new size too.
        assertEquals(6, army.getHonurGuardCompany().getSize());
        assertEquals("6 Crusaders", ((TextView) dialog(campaign, "ARMY_MENU").findViewById(R.id.size)).getText().toString());

        dialog(campaign, "company").findViewById(R.id.addCompanyLayout).performClick();
        idle();
        pickTemplar(campaign, "PURCHASE_SOLDIERS");
        // At 6 soldiers this company counts as full, so the purchase is refused before the slider
        // opens.
        assertEquals("Company Full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArmySentToANeutralFortTakesItAndIsPaidForIt() {
        Campaign campaign = open();
        Fortification fort = campaign.holder.fortifications.get(1);
        assertEquals(FortState.NEUTRAL, fort.state);
        send(campaign, campaign.holder.userArmies.get(0), fort.x, fort.y);
        // Up to 400 frames let the army reach the fort, and the loop stops as soon as it is taken;
        // a fort that never turns fails the next assert rather than looping forever.
        for (int i = 0; i < 400 && fort.state == FortState.NEUTRAL; i++) campaign.panel.update();
        assertEquals(FortState.USER, fort.state);

        CampaignHolder.lastMoneyDeposit = 0;
        campaign.panel.update();
        // Two forts now and still one army: 500 + 2 * 100 - 10.
        assertEquals(500 + 200 - 10, campaign.holder.userGold);
    }

    @Test
    public void armiesThatMeetFightOnTheBattleScreenAndOnlyTheWinnerStays() {
        ActivityController<Campaign> controller = Robolectric.buildActivity(Campaign.class).setup();
        Campaign campaign = controller.get();
        CampaignHolder h = campaign.holder;
        MapArmy army = h.userArmies.get(0);
        // An extra Templar company gives this army soldiers at index 1 and beyond.
        army.army.getArmyComapanies().add(new Company(Army.ARMY_TYPES.TEMPLAR));
        // Sends the army to x = 250, where the enemy armies march for the nearest fort, so the two
        // sides meet there.
        send(campaign, army, 250, 125);
        // The campaign pauses when it starts a battle, so the loop stops at the first meeting, at
        // most 600 frames on.
        for (int i = 0; i < 600 && !campaign.paused; i++) campaign.panel.update();
        Intent battle = shadowOf(campaign).getNextStartedActivityForResult().intent;
        assertEquals(Battle.class.getName(), battle.getComponent().getClassName());
        // meeting() puts the player's army first and the enemy second.
        MapArmy[] fight = campaign.meeting();
        assertSame(army, fight[0]);
        assertSame(army.army, battle.getSerializableExtra("playerArmy"));
        assertSame(fight[1].army, battle.getSerializableExtra("enemyArmy"));

        // the player wins and loses one soldier
        int size = army.army.getArmySize();
        // Index 1, not 0, is killed because index 0 is the company commander. The size check below
        // shows that dead soldiers no longer count.
        army.army.getArmyComapanies().get(0).getCompanySoldiers().get(1).dead = true;
        fight[1].army.forEverySoldierExecute(soldier -> soldier.dead = true);
        Intent result = new Intent().putExtra("playerWon", true).putExtra("playerArmy", army.army).putExtra("enemyArmy", fight[1].army);
        // Battle's result is fed back as if the Battle screen had ended with it.
        shadowOf(campaign).receiveResult(battle, Activity.RESULT_OK, result);
        idle();
        assertFalse(h.enemyArmies.contains(fight[1]));
        assertEquals(size - 1, army.army.getArmySize());
        assertFalse(campaign.paused);

        // the other enemy army stands there too: the next frame fights it, and it wins
        campaign.panel.update();
        battle = shadowOf(campaign).getNextStartedActivityForResult().intent;
        MapArmy enemy = h.enemyArmies.get(0);
        size = enemy.army.getArmySize();
        // The enemy wins but loses one soldier, past its commander at index 0.
        enemy.army.getArmyComapanies().get(0).getCompanySoldiers().get(2).dead = true;
        result = new Intent().putExtra("playerWon", false).putExtra("playerArmy", army.army).putExtra("enemyArmy", enemy.army);
        shadowOf(campaign).receiveResult(battle, Activity.RESULT_OK, result);
        idle();
        assertTrue(h.userArmies.isEmpty());
        assertEquals(size - 1, enemy.army.getArmySize());

        // with no army left the campaign is lost, and the next one starts anew
        assertEquals("Campaign lost - all your armies have fallen", ShadowToast.getTextOfLatestToast());
        assertTrue(campaign.isFinishing());
        // The lost campaign is destroyed so the next open() starts a new one with the starting
        // armies and 500 gold.
        controller.pause().stop().destroy();
        CampaignHolder next = open().holder;
        assertEquals(1, next.userArmies.size());
        assertEquals(2, next.enemyArmies.size());
        assertEquals(500, next.userGold);
    }

    @Test
    public void leavingAndComingBackShowsTheSameCampaign() throws Exception {
        ActivityController<Campaign> controller = Robolectric.buildActivity(Campaign.class).setup();
        CampaignHolder h = controller.get().holder;
        // Pay falls due once during these 300 frames, giving 590 as in the first test.
        CampaignHolder.lastMoneyDeposit = 0;
        for (int i = 0; i < 300; i++) controller.get().panel.update();
        // the enemy armies took the middle fort
        assertEquals(3, Fortification.getForticiationCount(h.fortifications, FortState.ENEMY));
        // The JSON text is the whole campaign state, so an equal string after reopening means
        // nothing was lost.
        String before = h.toJSON().toString();
        controller.pause().stop().destroy();

        Campaign again = open();
        // A new holder object with equal content shows the state was restored rather than the same
        // object kept.
        assertNotSame(h, again.holder);
        assertEquals(before, again.holder.toJSON().toString());
        assertTrue(texts(again).contains("Gold: 590"));
    }
}

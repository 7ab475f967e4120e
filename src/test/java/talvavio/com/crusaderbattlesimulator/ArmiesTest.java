/*
 * Drives MainActivity's main menu under Robolectric through its dialogs. One test creates armies
 * through the faction, name and size dialogs, then checks the saved files with Battle.readArmy and
 * the CRUSADER_ARMIES count in the CRUSADER1 preferences. Another lists the armies in the VIEW
 * dialog and follows one into ViewArmyActivity, down to a company's soldiers. Further tests cover
 * the locked Saracen faction and the tutorial dialog. setUp resets the static upgrade flag and
 * binds billing before each activity is built.
 */
package talvavio.com.crusaderbattlesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvavio.com.crusaderbattlesimulator.activities.Battle;
import talvavio.com.crusaderbattlesimulator.activities.ViewArmyActivity;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;

/** Create Army, View Armies and Tutorial, through the main menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ArmiesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // isUpgraded is static and would carry over from another test; false keeps Saracen locked,
        // which lockedFactionShowsTheGateAndSavesNothing depends on.
        MainActivity.isUpgraded = false;
        // Runs before the activity is built, so the media player and the billing binding exist
        // while setup() takes the activity through its lifecycle.
        Host.prepare(RuntimeEnvironment.getApplication(), new UnpaidBillingService());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so a dialog shown after a click exists before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the view itself
     * before its children; returns null when there is none. A view that is not a ViewGroup ends
     * the loop at once because the instanceof test fails.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private DialogFragment clickForDialog(int button, String tag) {
        // The click only schedules the fragment transaction; executePendingTransactions commits it
        // now, so findFragmentByTag can find the dialog instead of returning null.
        activity.findViewById(button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Goes through three dialogs in order: the faction choice, the name dialog and the size
     * dialog. The size SeekBar is zero-based, so asking for 3 companies sets progress 2.
     */
    private void createArmy(int factionButton, String name, int companies) {
        clickForDialog(R.id.createArmyButton, "CREATE_OPTIONS").getDialog().findViewById(factionButton).performClick();
        idle();
        // getLatestDialog returns the most recently shown dialog, so the idle() before each lookup
        // is needed for the next dialog to be the latest.
        android.support.v7.app.AlertDialog nameDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(nameDialog.getWindow().getDecorView(), EditText.class).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog sizeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) sizeDialog.findViewById(R.id.seekBar)).setProgress(companies - 1);
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * File numbers start at 1 and follow creation order, so the first army created is read as 1
     * and the second as 2.
     */
    private Army readArmy(int fileNum) throws Exception {
        return Battle.readArmy(activity, fileNum);
    }

    private int armiesSaved() {
        // Reads the count of saved armies, which is 0 before anything is saved.
        return activity.getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE).getInt("CRUSADER_ARMIES", 0);
    }

    @Test
    public void createdArmiesAreSavedWithTheirNameFactionAndSize() throws Exception {
        createArmy(R.id.templarCreateChoice, "Alpha", 3);
        createArmy(R.id.hospitallerCreateChoice, "Beta", 6);
        assertEquals(2, armiesSaved());
        Army alpha = readArmy(1), beta = readArmy(2);
        assertEquals("Alpha", alpha.armyName);
        assertEquals(3, alpha.getArmyComapanies().size());
        // For Alpha only the commander's faction is checked; for Beta every soldier's faction is
        // checked.
        assertEquals(Army.ARMY_TYPES.TEMPLAR, alpha.getArmyCommander().subType.getArmyType());
        assertEquals("Beta", beta.armyName);
        assertEquals(6, beta.getArmyComapanies().size());
        for (SoldierBase soldier : beta.getWholeArmy())
            assertEquals(Army.ARMY_TYPES.HOSPITALLER, soldier.subType.getArmyType());
    }

    @Test
    public void viewArmiesListsThemAndShowsCompaniesAndSoldiers() throws Exception {
        createArmy(R.id.templarCreateChoice, "Alpha", 2);
        createArmy(R.id.jerusalemCreateChoice, "Beta", 4);
        // The VIEW dialog's list adapter holds the army names in save order.
        ListView armies = clickForDialog(R.id.viewArmyButton, "VIEW").getView().findViewById(R.id.genericList);
        assertEquals(2, armies.getAdapter().getCount());
        assertEquals("Alpha", armies.getAdapter().getItem(0));
        // Clicks position 1, the second army. The started intent carries whichArmy 2, so file
        // numbers are one more than list positions.
        armies.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("whichArmy", 0));

        Army beta = readArmy(2);
        // Built from the captured intent, so the activity shows army file 2.
        ViewArmyActivity view = Robolectric.buildActivity(ViewArmyActivity.class, intent).setup().get();
        assertEquals("Beta", ((TextView) view.findViewById(R.id.txtArmyName)).getText().toString());
        assertEquals(beta.getArmySize() + " Crusaders", ((TextView) view.findViewById(R.id.size)).getText().toString());
        ListView companies = view.findViewById(R.id.viewArmyList);
        ListAdapter adapter = companies.getAdapter();
        // Beta has 4 companies, and the Honour Guard comes first as its own row, which makes 5
        // rows.
        assertEquals(5, adapter.getCount());
        View guard = adapter.getView(0, null, companies);
        assertEquals("Honour Guard", ((TextView) guard.findViewById(R.id.txtDisplayItemHeader)).getText().toString());
        assertEquals("6 Crusaders", ((TextView) guard.findViewById(R.id.txtCompanySoldiers)).getText().toString());
        // Adapter row 1 maps to logical company 1, the first ordinary company after the Honour
        // Guard.
        Company first = beta.getLogicalCompany(1);
        View row = adapter.getView(1, null, companies);
        assertEquals(first.getSize() + " Crusaders", ((TextView) row.findViewById(R.id.txtCompanySoldiers)).getText().toString());

        // Clicking a company row opens a dialog fragment tagged "company" that lists that
        // company's soldiers, with the add-company controls hidden.
        row.performClick();
        view.getFragmentManager().executePendingTransactions();
        View screen = ((DialogFragment) view.getFragmentManager().findFragmentByTag("company")).getView();
        assertEquals(View.GONE, screen.findViewById(R.id.addCompanyLayout).getVisibility());
        ListView soldiers = screen.findViewById(R.id.viewArmyList);
        assertEquals(first.getSize(), soldiers.getAdapter().getCount());
        View soldier = soldiers.getAdapter().getView(0, null, soldiers);
        assertEquals(first.getCompanySoldiers().get(0).getName(), ((TextView) soldier.findViewById(R.id.txtDisplayItem)).getText().toString());
        // A non-null drawable shows that a sprite was found for the soldier's type.
        assertNotNull(((ImageView) soldier.findViewById(R.id.displayImage)).getDrawable());
    }

    @Test
    public void lockedFactionShowsTheGateAndSavesNothing() {
        DialogFragment create = clickForDialog(R.id.createArmyButton, "CREATE_OPTIONS");
        create.getDialog().findViewById(R.id.saracenCreateChoice).performClick();
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Upgrade to start creating Saracen armies", message.getText().toString());
        assertTrue(create.getDialog().isShowing());
        assertEquals(0, armiesSaved());
    }

    @Test
    public void tutorialOpensAndCloses() {
        AlertDialog tutorial = (AlertDialog) clickForDialog(R.id.tutorialButton, "TUTORIAL").getDialog();
        assertTrue(tutorial.isShowing());
        // The positive button dismisses the dialog; idle lets the dismissal finish before the
        // check.
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(tutorial.isShowing());
    }
}

/*
 * Shows a fixed help text in an AlertDialog themed like the app's other dialogs; it keeps no
 * state.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import talvavio.com.crusaderbattlesimulator.R;

/**
 * Explains how to play.
 */
public class TutorialDialog extends DialogFragment {

    /**
     * No arguments are needed, since nothing in the dialog varies.
     */
    public static TutorialDialog newInstance() {
        return new TutorialDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text is built into the code. The positive button has no listener, so tapping it only
        // dismisses the dialog, as AlertDialog buttons do.
        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle("How To Play")
                .setMessage("Create Army: pick a faction, name your army and choose how many companies it has.\n\n"
                        + "View Armies: open a saved army to see its companies, then a company to see its soldiers.\n\n"
                        + "Battle: pick the army you lead and the army you face. Tap one of your soldiers to order "
                        + "his company to hold or advance. The battle ends when one side has no soldier left.\n\n"
                        + "Campaign: forts pay gold, armies cost it. Tap your army to buy companies and soldiers, "
                        + "tap the map to send it there. Take forts and defeat the enemy armies.")
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

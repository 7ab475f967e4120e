package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.activities.Battle;

/**
 * Lists the saved armies: the first pick is the army the player leads, the second (the same one
 * may be picked again) the opposing army; then the battle starts.
 */
public class BattleOptions extends DialogFragment {

    public static BattleOptions newInstance() {
        return newInstance(0);
    }

    // playerArmyFile 0 asks for the player's army, any other (1-based) file number for the enemy
    private static BattleOptions newInstance(int playerArmyFile) {
        BattleOptions fragment = new BattleOptions();
        Bundle args = new Bundle();
        args.putInt("playerArmyFile", playerArmyFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int playerArmyFile = getArguments().getInt("playerArmyFile");
        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(playerArmyFile == 0 ? "Choose your army" : "Choose the enemy army")
                .setItems(readArmyNames(), (dialog, which) -> {
                    if (playerArmyFile == 0) {
                        newInstance(which + 1).show(getFragmentManager(), "BATTLE_OPTIONS");
                    } else {
                        Intent battle = new Intent(getActivity(), Battle.class);
                        battle.putExtra("playerArmyFile", playerArmyFile);
                        battle.putExtra("enemyArmyFile", which + 1);
                        startActivity(battle);
                    }
                })
                .create();
    }

    // Stops at the first army that cannot be read, as MainActivity does
    private String[] readArmyNames() {
        int count = getActivity().getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE).getInt("CRUSADER_ARMIES", 0);
        List<String> names = new ArrayList<>();
        for (int fileNum = 1; fileNum <= count; fileNum++) {
            try {
                names.add(Battle.readArmy(getActivity(), fileNum).armyName);
            } catch (Exception ex) {
                break;
            }
        }
        return names.toArray(new String[0]);
    }
}

/*
 * Walks the player through making a new army in three dialogs: a faction picker, a name prompt
 * from UiHelper, and a slider for the number of companies. The army is built by
 * Army.buildArmyOfSize, given the next file number, and written as JSON to the app's private
 * files; only after that is it counted in the CRUSADER1 preferences, where BattleOptions later
 * finds it. The later steps are static and take the Activity captured at the faction pick, since
 * the fragment itself is dismissed by then.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

import talvavio.com.crusaderbattlesimulator.MainActivity;
import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.UiHelper;
import talvavio.com.crusaderbattlesimulator.Utils;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.GeneralCallback;

/**
 * Creates a random army: the player picks its faction, names it and picks how many companies it
 * has; it is saved as Army<n>.json and counted in CRUSADER_ARMIES.
 */
public class CreateOptions extends DialogFragment implements View.OnClickListener {

    public static CreateOptions newInstance() {
        return new CreateOptions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_manual_army_layout, null, false);
        ((TextView) view.findViewById(R.id.manualCreateHeader)).setText("Choose Faction");
        view.findViewById(R.id.templarCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.jerusalemCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.hospitallerCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.saracenCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.teutonicCreateChoice).setOnClickListener(this);

        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setView(view)
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        final Army.ARMY_TYPES armyType;
        // Templar has no case of its own: any id not listed, including templarCreateChoice, falls
        // to the default.
        switch (v.getId()) {
            case R.id.jerusalemCreateChoice:
                armyType = Army.ARMY_TYPES.JERUSALEM;
                break;
            case R.id.hospitallerCreateChoice:
                armyType = Army.ARMY_TYPES.HOSPITALLER;
                break;
            case R.id.saracenCreateChoice:
                // A locked faction shows the upgrade message and returns before dismiss, so the
                // faction picker stays open.
                if (!MainActivity.isUpgraded && !MainActivity.saracenUpgrade) {
                    Utils.upgradeGate(activity, "Upgrade to start creating Saracen armies", Army.ARMY_TYPES.SARACEN);
                    return;
                }
                armyType = Army.ARMY_TYPES.SARACEN;
                break;
            case R.id.teutonicCreateChoice:
                if (!MainActivity.isUpgraded && !MainActivity.teutonicUpgrade) {
                    Utils.upgradeGate(activity, "Upgrade to start creating Teutonic Order armies", Army.ARMY_TYPES.TEUTONIC);
                    return;
                }
                armyType = Army.ARMY_TYPES.TEUTONIC;
                break;
            default:
                armyType = Army.ARMY_TYPES.TEMPLAR;
        }
        // Dismissed before naming; the Activity was read first because a dismissed fragment can
        // lose it.
        dismiss();
        UiHelper.showMessageWithName(activity, "Name your army", new GeneralCallback<String>() {
            @Override
            public void onResponse(String name) {
                chooseSize(activity, name, armyType);
            }
        });
    }

    // The slider picks 1 to 10 companies besides the honour guard
    private static void chooseSize(final Activity activity, final String name, final Army.ARMY_TYPES armyType) {
        View sliderView = LayoutInflater.from(activity).inflate(R.layout.number_seekbar, null);
        final TextView text = (TextView) sliderView.findViewById(R.id.seekText);
        final SeekBar seek = (SeekBar) sliderView.findViewById(R.id.seekBar);
        // Progress runs 0 to 9 and the label shows progress plus one, so progress 4 reads "5
        // Companies"; the raw progress is what buildArmyOfSize receives.
        seek.setMax(9);
        text.setText("1 Companies");
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text.setText((i + 1) + " Companies");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setTitle("Army Size")
                .setView(sliderView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveArmy(activity, Army.buildArmyOfSize(name, armyType, seek.getProgress()));
                    }
                })
                .show();
    }

    private static void saveArmy(Context context, Army army) {
        SharedPreferences records = context.getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE);
        // The new file number is one past the stored count: with three armies saved, the new one
        // is Army4.json.
        int fileNum = records.getInt("CRUSADER_ARMIES", 0) + 1;
        army.setArmyFileNum((short) fileNum);
        // try-with-resources closes the stream whether or not the write throws.
        try (FileOutputStream out = context.openFileOutput(String.format("Army%d.json", fileNum), Context.MODE_PRIVATE)) {
            out.write(army.toJSON().toString().getBytes("UTF-8"));
            // The count is written only after the file, so a failed write leaves it unchanged and
            // the next army reuses the number; commit writes it synchronously.
            records.edit().putInt("CRUSADER_ARMIES", fileNum).commit();
            Toast.makeText(context, army.armyName + " created", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            // Any failure, including the JSON conversion or encoding, ends here with a toast and
            // no change to the count.
            Toast.makeText(context, "Could not save the army", Toast.LENGTH_SHORT).show();
        }
    }
}

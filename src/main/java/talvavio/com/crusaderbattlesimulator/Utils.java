package talvavio.com.crusaderbattlesimulator;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;
import talvavio.com.crusaderbattlesimulator.model.SubSoldierType;

public class Utils {

    public static void playerPause(MediaPlayer player, Context context) {
        if (player != null && player.isPlaying()) player.pause();
    }

    /**
     * Loops the music, creating the player when there is none; a player that cannot be created
     * stays null.
     */
    public static MediaPlayer playerResume(MediaPlayer player, Context context, int musicId) {
        if (player == null) player = MediaPlayer.create(context, musicId);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return player;
    }

    // The JSON object of one army file
    public static JSONObject readArmy(BufferedReader reader) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) text.append(line);
        return new JSONObject(text.toString());
    }

    /**
     * One soldier of every sub type of the faction, base type by base type.
     */
    public static List<SoldierBase> createFullTypedSoldierList(Army.ARMY_TYPES army_type) {
        List<SoldierBase> soldiers = new ArrayList<>();
        for (SoldierBase.SOLDIER_TYPE base : SoldierBase.SOLDIER_TYPE.values()) {
            for (SubSoldierType subType : Company.subTypes(base, army_type)) {
                soldiers.add(Company.createSoldier(base, subType));
            }
        }
        return soldiers;
    }

    // Tells the player that the faction needs the upgrade; it unlocks nothing
    public static void upgradeGate(Context context, String message, Army.ARMY_TYPES army_type) {
        UiHelper.showMessageDialogWithCallbackWithPOSCallback(context, true, message, "OK", null);
    }
}

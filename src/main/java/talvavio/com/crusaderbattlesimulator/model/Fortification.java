/*
 * Holds one fort's position and owner, and converts them to and from JSON under the keys x, y and
 * state. The static helper counts the forts in a list that have one owner.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fort on the campaign map and the side that holds it.
 */
public class Fortification implements Serializable {

    public enum FortState {
        USER,
        ENEMY,
        NEUTRAL
    }

    /**
     * The fields are public and mutable, so a fort can change owner in place.
     */
    public float x, y;
    public FortState state;

    public Fortification(float x, float y, FortState state) {
        this.x = x;
        this.y = y;
        this.state = state;
    }

    public Fortification(JSONObject jsonObject) throws JSONException {
        // JSON numbers are read as double and narrowed back to float.
        x = (float) jsonObject.getDouble("x");
        y = (float) jsonObject.getDouble("y");
        // The state must be the exact name of a FortState constant, or valueOf throws
        // IllegalArgumentException.
        state = FortState.valueOf(jsonObject.getString("state"));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("x", x);
        result.put("y", y);
        result.put("state", state.name());
        return result;
    }

    /**
     * Matches by reference on the enum, so an empty list gives 0, and a null state counts the
     * forts whose state is null.
     */
    public static int getForticiationCount(List<Fortification> fortifications, FortState state) {
        int count = 0;
        for (Fortification fort : fortifications) {
            if (fort.state == state) count++;
        }
        return count;
    }
}

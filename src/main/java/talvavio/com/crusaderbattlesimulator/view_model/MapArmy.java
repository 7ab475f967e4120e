/*
 * Holds one army's position on the campaign map and the point it is heading for. It converts both
 * to and from JSON so a saved map can be rebuilt. toJSON writes the same keys the JSON constructor
 * reads, with the army nested under "army".
 */
package talvavio.com.crusaderbattlesimulator.view_model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.crusaderbattlesimulator.model.Army;

/**
 * An army on the campaign map: where it stands and where it is heading.
 */
public class MapArmy implements Serializable {
    public Army army;
    public float x, y;
    public float destX, destY;

    public MapArmy(Army army, float x, float y) {
        this.army = army;
        // A new army starts at rest, with its destination equal to its position.
        this.x = destX = x;
        this.y = destY = y;
    }

    public MapArmy(JSONObject jsonObject) throws JSONException {
        army = new Army(jsonObject.getJSONObject("army"));
        // getDouble throws JSONException when a key is missing or not numeric.
        x = (float) jsonObject.getDouble("x");
        y = (float) jsonObject.getDouble("y");
        destX = (float) jsonObject.getDouble("dest_x");
        destY = (float) jsonObject.getDouble("dest_y");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("army", army.toJSON());
        result.put("x", x);
        result.put("y", y);
        result.put("dest_x", destX);
        result.put("dest_y", destY);
        return result;
    }
}

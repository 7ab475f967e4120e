/*
 * Holds the campaign map position, both sides' gold, their armies and the fortifications, and
 * converts all of these to and from a JSONObject. The constructor and toJSON must keep their keys
 * in step. goldUpdate is meant to be called repeatedly; it pays out at most once per ten seconds,
 * timed by a static timestamp that every instance shares.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.crusaderbattlesimulator.view_model.MapArmy;

// Holder for the campaign data so it can be serialized

public class CampaignHolder implements Serializable{
    public volatile float mPosX, mPosY;
    public long userGold,enemyGold;
    /**
     * Because this field is static, one timer serves all holders and is not part of the serialized
     * or JSON state. It starts at class load, so the first payout comes ten seconds after that.
     */
    static long lastMoneyDeposit = System.currentTimeMillis();
    /**
     * Neither toJSON nor the JSON constructor touches this field, so a holder rebuilt from JSON
     * keeps the default of 4.
     */
    public float scaleFactor = 4;
    public List<MapArmy> userArmies = new ArrayList<MapArmy>();
    public List<MapArmy> enemyArmies = new ArrayList<MapArmy>();
    public List<Fortification> fortifications = new ArrayList<Fortification>();

    public CampaignHolder(){}

    /**
     * Each getter throws JSONException when its key is missing, so every key that toJSON writes is
     * required here. The loops append to the empty lists that the field initializers create.
     */
    public CampaignHolder(JSONObject jsonObject) throws JSONException {
        this.mPosX = (float) jsonObject.getDouble("mPosX");
        this.mPosY = (float) jsonObject.getDouble("mPosY");
        this.userGold = jsonObject.getLong("userGold");
        this.enemyGold = jsonObject.getLong("enemyGold");
        JSONArray tempArray = jsonObject.getJSONArray("user_armies");
        for(int i = 0;i < tempArray.length();i++){
            this.userArmies.add(new MapArmy(tempArray.getJSONObject(i)));
        }
        tempArray = jsonObject.getJSONArray("enemy_armies");
        for(int i = 0 ; i< tempArray.length();i++){
            this.enemyArmies.add(new MapArmy(tempArray.getJSONObject(i)));
        }
        tempArray = jsonObject.getJSONArray("fortifications");
        for(int i = 0; i < tempArray.length();i++){
            this.fortifications.add(new Fortification(tempArray.getJSONObject(i)));
        }
    }
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mPosX",this.mPosX);
        jsonObject.put("mPosY", this.mPosY);
        jsonObject.put("userGold", this.userGold);
        jsonObject.put("enemyGold", this.enemyGold);
        JSONArray tempArray = new JSONArray();

        for(MapArmy army: userArmies){
            tempArray.put(army.toJSON());
        }
        jsonObject.put("user_armies",tempArray);
        tempArray = new JSONArray();
        for(MapArmy army: enemyArmies){
            tempArray.put(army.toJSON());
        }
        jsonObject.put("enemy_armies",tempArray);
        tempArray = new JSONArray();
        for(Fortification fort: fortifications){
            tempArray.put(fort.toJSON());
        }
        jsonObject.put("fortifications",tempArray);
        return jsonObject;
    }

    public void goldUpdate() {
        // One payout per call: even if 25 seconds have passed, this adds a single round and
        // restarts the timer from now. Example: 3 user forts and 5 user armies give 3*100 - 5*10 =
        // +250, and each side's gold is then floored at -500.
        if(System.currentTimeMillis() - lastMoneyDeposit >= 10000){
            lastMoneyDeposit = System.currentTimeMillis();
            this.userGold += Fortification.getForticiationCount(this.fortifications, Fortification.FortState.USER)*100;
            this.userGold -= this.userArmies.size() * 10;
            this.enemyGold += Fortification.getForticiationCount(this.fortifications, Fortification.FortState.ENEMY)*100;
            this.enemyGold -= this.enemyArmies.size() * 10;
            if(this.enemyGold < - 500) this.enemyGold = -500;
            if(this.userGold < -500) this.userGold = -500;
        }
    }
}

/*
 * Models one side's forces: a list of regular companies plus an honour guard company whose first
 * member and commander is the army commander. An army is built at random for a faction by the
 * typed constructor, cut down by buildArmyOfSize, started with only a commander by emptyArmy, or
 * restored from the JSON that toJSON writes. During battle, update hands the shared map, enemy
 * army, death effect list and projectile list to every regular company and then to the honour
 * guard. Companies are addressed by a logical number: 0 is the honour guard and 1..n are the
 * regular companies in list order. After a campaign battle, reinitalizeAfterCampaignBattle revives
 * commanders and drops dead soldiers.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Army implements Serializable {

    /**
     * Regular companies only; the honour guard is kept apart, so a company at index i has logical
     * number i+1.
     */
    private List<Company> armyComapanies = new ArrayList<>();

    public String armyName;

    public enum ARMY_TYPES {
        TEMPLAR,
        JERUSALEM,
        HOSPITALLER,
        SARACEN,
        TEUTONIC
    }

    /**
     * Same object as the first soldier and commander of honurGuardCompany whenever this class
     * builds that company, so it is also visited by the honour guard loops.
     */
    private SoldierBase armyCommander;

    /**
     * Logical company 0. Stays null after Army(String) until emptyArmy or createArmyCommander sets
     * it, and after loading JSON that has no "honour_company" key.
     */
    private Company honurGuardCompany;

    /**
     * Only stored, set and carried through toJSON and the JSON constructor; no other method here
     * reads it.
     */
    private short armyFileNum;

    /**
     * Builds 10 regular companies of the given faction, then an honour guard of 6: the random
     * commander followed by 5 random guards.
     */
    public Army(String name, ARMY_TYPES army_type) {
        armyName = name;
        for (int i=0;i<10;i++) {
            armyComapanies.add(new Company(army_type));
        }
        List<SoldierBase> soldiersForHonurGuard = new ArrayList<>();
        armyCommander = createCommander(army_type);
        soldiersForHonurGuard.add(armyCommander);
        for (int i=0;i<5;i++) {
            soldiersForHonurGuard.add(createHonourGuard(army_type));
        }
        honurGuardCompany = new Company(armyCommander, soldiersForHonurGuard);
    }

    /**
     * Leaves the company list empty and the commander and honour guard unset; emptyArmy relies on
     * this and fills the last two itself.
     */
    public Army(String name){
        armyName = name;
    }


    /**
     * Reads the shape toJSON writes. "army_file_num" defaults to 0 when absent, and the army
     * commander is not stored on its own but taken back from the honour company's commander.
     */
    public Army(JSONObject jsonObject) throws JSONException {
        armyName = jsonObject.getString("army_name");
        armyFileNum = (short) jsonObject.optInt("army_file_num", 0);
        armyComapanies = Company.fromJSON(jsonObject.getJSONArray("companies"));
        if (jsonObject.has("honour_company")) {
            honurGuardCompany = Company.fromJSON(jsonObject.getJSONObject("honour_company"));
        }else{
            honurGuardCompany = null;
        }
        // With no honour company there is no commander either, so both stay null.
        armyCommander = honurGuardCompany == null ? null : honurGuardCompany.getCompanyCommander();
    }

    public JSONObject toJSON() throws JSONException{
        JSONObject result = new JSONObject();
        // A null name is written as an empty string, so "army_name" is always present for
        // getString on reload.
        result.put("army_name", this.armyName == null ? "" : this.armyName);
        result.put("army_file_num", this.armyFileNum);
        JSONArray companies = new JSONArray();
        for (Company c: this.armyComapanies){
            companies.put(c.toJSON());
        }
        result.put("companies", companies);
        // putOpt skips a null value, so an army without an honour guard simply lacks the key,
        // which is the case the JSON constructor tests with has().
        result.putOpt("honour_company", this.honurGuardCompany == null ? null : this.honurGuardCompany.toJSON());
        return result;
    }


    /**
     * Replaces the whole honour guard with a new company holding only this commander, so any
     * earlier guards are dropped.
     */
    public void createArmyCommander(SoldierBase commander) {
        this.armyCommander = commander;
        List<SoldierBase> soldiersForHonurGuard = new ArrayList<>();
        soldiersForHonurGuard.add(armyCommander);
        honurGuardCompany = new Company(armyCommander, soldiersForHonurGuard);
    }

    /**
     * Changes only the field; the honour guard company and its commander are left as they were.
     */
    public void setArmyCommander(SoldierBase commander){
        this.armyCommander = commander;
    }

    private static SoldierBase createCommander(ARMY_TYPES army_type) {
        byte soilderWeapon;
        // Math.random() is in [0,1), so times 2 and cast gives 0 or 1, and the increment makes 1
        // (melee master) or 2 (mounted master); for example 0.7 gives 1.4, then 1, then 2, a
        // cavalry commander.
        soilderWeapon = (byte)(Math.random() * 2);
        soilderWeapon++;

        switch(army_type) {
            case HOSPITALLER:
                if (soilderWeapon == 1) {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HOSPITALLER_MASTER);
                } else {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.HOSPITALLER_MOUNTED_MASTER);
                }
            case TEMPLAR:
                if (soilderWeapon == 1) {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE,MeleeBase.MELEE_TYPES.TEMPLAR_MASTER);
                } else {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.TEMPLAR_MOUNTED_MASTER);
                }
            case JERUSALEM:
                if (soilderWeapon == 1) {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.JERUSALEM_MARSHALL);
                } else {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.JERUSALEM_MOUNTED_MARSHALL);
                }
            case SARACEN:
                if (soilderWeapon == 1) {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE,MeleeBase.MELEE_TYPES.SULTAN);
                } else {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.SARACEN_MOUNTED_SULTAN);
                }
            case TEUTONIC:
                if (soilderWeapon == 1) {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.TEUTONIC_MASTER);
                } else {
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.TEUTONIC_MOUNTED_MASTER);
                }

        }

        // Reached only if the switch matches no case.
        return null;
    }

    private static SoldierBase createHonourGuard(ARMY_TYPES army_type) {
        byte soilderWeapon;
        // Picks a soldier type uniformly: with N types the value is 1..N and index soilderWeapon -
        // 1 is 0..N-1.
        soilderWeapon = (byte)(Math.random() * SoldierBase.SOLDIER_TYPE.values().length);
        soilderWeapon++;

        byte subWeapon;

        switch(army_type) {
            case HOSPITALLER:
                // Any type other than RANGE or CAV falls to default and becomes melee.
                switch(SoldierBase.SOLDIER_TYPE.values()[soilderWeapon - 1]){
                    case RANGE:
                        // The faction's sub-type collection is copied into an ArrayList so a
                        // position can be picked with get; for size 3, a random 0.7 gives 2.1,
                        // then 2, plus one is 3, which selects get(2). Which sub-type that is
                        // follows the collection's iteration order. The same pattern repeats in
                        // every case below.
                        subWeapon = (byte)(Math.random() * RangeBase.HOSPITALLER_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<SubSoldierType>(RangeBase.HOSPITALLER_TYPES).get(subWeapon - 1));
                    case CAV:
                        subWeapon = (byte)(Math.random()*CavBase.HOSPITALLER_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<SubSoldierType>(CavBase.HOSPITALLER_TYPES).get(subWeapon - 1));
                    default:
                        subWeapon = (byte)(Math.random()*MeleeBase.HOSPITALLER_MELEE_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<SubSoldierType>(MeleeBase.HOSPITALLER_MELEE_TYPES).get(subWeapon - 1));

                }

            case TEMPLAR:
                switch(SoldierBase.SOLDIER_TYPE.values()[soilderWeapon - 1]){
                    case RANGE:
                        subWeapon = (byte)(Math.random() * RangeBase.TEMPLAR_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<SubSoldierType>(RangeBase.TEMPLAR_TYPES).get(subWeapon - 1));
                    case CAV:
                        subWeapon = (byte)(Math.random() * CavBase.TEMPLAR_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<SubSoldierType>(CavBase.TEMPLAR_TYPES).get(subWeapon - 1));
                    default:
                        subWeapon = (byte)(Math.random()*MeleeBase.TEMPLAR_MELEE_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<SubSoldierType>(MeleeBase.TEMPLAR_MELEE_TYPES).get(subWeapon - 1));

                }

            case JERUSALEM:
                switch(SoldierBase.SOLDIER_TYPE.values()[soilderWeapon - 1]){
                    case RANGE:
                        subWeapon = (byte)(Math.random() * RangeBase.JERUSALEM_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<SubSoldierType>(RangeBase.JERUSALEM_TYPES).get(subWeapon - 1));
                    case CAV:
                        subWeapon = (byte)(Math.random() * CavBase.JERUSALEM_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<SubSoldierType>(CavBase.JERUSALEM_TYPES).get(subWeapon - 1));
                    default:
                        subWeapon = (byte)(Math.random()*MeleeBase.JERUSALEM_MELEETYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<SubSoldierType>(MeleeBase.JERUSALEM_MELEETYPES).get(subWeapon - 1));

                }

            case SARACEN:
                switch(SoldierBase.SOLDIER_TYPE.values()[soilderWeapon - 1]){
                    case RANGE:
                        subWeapon = (byte)(Math.random() * RangeBase.SARACEN_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<SubSoldierType>(RangeBase.SARACEN_TYPES).get(subWeapon - 1));
                    case CAV:
                        subWeapon = (byte)(Math.random() * CavBase.SARACEN_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<SubSoldierType>(CavBase.SARACEN_TYPES).get(subWeapon - 1));
                    default:
                        subWeapon = (byte)(Math.random()*MeleeBase.SARACEN_MELEE_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<SubSoldierType>(MeleeBase.SARACEN_MELEE_TYPES).get(subWeapon - 1));

                }

            case TEUTONIC:
                switch(SoldierBase.SOLDIER_TYPE.values()[soilderWeapon - 1]){
                    case RANGE:
                        subWeapon = (byte)(Math.random()*RangeBase.TEUTONIC_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<SubSoldierType>(RangeBase.TEUTONIC_TYPES).get(subWeapon - 1));
                    case CAV:
                        subWeapon = (byte)(Math.random()*CavBase.TEUTONIC_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<SubSoldierType>(CavBase.TEUTONIC_TYPES).get(subWeapon - 1));
                    default:
                        subWeapon = (byte)(Math.random()*MeleeBase.TEUTONIC_MELEE_TYPES.size());
                        subWeapon++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<SubSoldierType>(MeleeBase.TEUTONIC_MELEE_TYPES).get(subWeapon - 1));

                }

        }


        // Reached only if the switch matches no faction case.
        return null;
    }


    public void setArmyFileNum(short fileNum) {
        this.armyFileNum = fileNum;
    }

    /**
     * Total head count including dead soldiers and the honour guard; needs honurGuardCompany to be
     * set.
     */
    public int getArmySize() {
        int size = 0;
        for(Company r : armyComapanies) {
            size += r.getSize();
        }
        size += honurGuardCompany.getSize();
        return size;
    }

    /**
     * Counts only soldiers whose dead flag is false, in regular companies and the honour guard
     * alike.
     */
    public int getArmySizeAlive() {
        int size = 0;
        for (Company company: armyComapanies){
            for (SoldierBase soldier: company.getCompanySoldiers()){
                if (!soldier.dead){
                    size++;
                }
            }
        }

        for (SoldierBase soldier: honurGuardCompany.getCompanySoldiers()){
            if (!soldier.dead){
                size++;
            }
        }
        return size;
    }

    public SoldierBase getArmyCommander() {
        return armyCommander;
    }

    public List<Company> getArmyComapanies() {
        return armyComapanies;
    }

    /**
     * Visits the honour guard first, then each regular company in list order; getWholeArmy uses
     * the opposite order.
     */
    public void forEverySoldierExecute(SoldierCallback callback) {
        forEveryHonourGuardExecute(callback);
        for (Company c : armyComapanies){
            for (SoldierBase soldier: c.getCompanySoldiers()){
                callback.execute(soldier);
            }
        }
    }

    public void forEveryHonourGuardExecute(SoldierCallback callback) {
        for (SoldierBase soldier: honurGuardCompany.getCompanySoldiers()){
            callback.execute(soldier);
        }
    }


    /**
     * Calls back the army commander, then each regular company's commander, skipping nulls. The
     * honour guard's commander is reached only as the army commander, so it is not visited twice.
     */
    public void forEveryCommanderExecute(SoldierCallback callback) {
        if (getArmyCommander() != null) {
            callback.execute(getArmyCommander());
        }
        for(Company company : armyComapanies) {
            if (company.getCompanyCommander() != null) {
                callback.execute(company.getCompanyCommander());
            }
        }
    }

    public void forEveryCompanyExecute(CompanyCallback callback) {
        for(Company r : armyComapanies) {
            callback.execute(r);
        }
    }

    /**
     * Like getArmySize but leaves out the honour guard.
     */
    public int getSoldiersInCompanies() {
        int size = 0;
        for (Company company : armyComapanies) {
            size += company.getSize();
        }
        return size;
    }

    /**
     * Matches by reference against the army commander and the members of the regular companies.
     * Other honour guard members are not searched.
     */
    public static boolean armyContainsSoldier(SoldierBase soldier, Army army) {
        if (soldier == army.armyCommander) {
            return true;
        }
        for (Company company : army.armyComapanies) {
            for (SoldierBase soldierCompare : company.getCompanySoldiers()) {
                if (soldier == soldierCompare) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the company a soldier commands: a regular company if the soldier heads one, the
     * honour guard if the soldier is the army commander, otherwise null. Regular companies are
     * checked first.
     */
    public static Company getCommanderCompany(SoldierBase soldier, Army army) {
        for (Company company : army.armyComapanies) {
            if (soldier == company.getCompanyCommander()) {
                return company;
            }
        }
        if (soldier == army.armyCommander) {
            return army.getHonurGuardCompany();
        }
        return null;
    }

    /**
     * The honour guard updates after all regular companies, with the same shared map and effect
     * lists.
     */
    public void update(boolean enemyTeam, CoordinateMap<SoldierBase> allMapObjects, int worldWidth, int worldHeight, Army enemyArmy, List<DeathUnit> deathEffects, List<RangeProjectile> projectiles) {
        for (Company company : armyComapanies) {
            company.update(enemyTeam, allMapObjects, worldWidth, worldHeight, enemyArmy, deathEffects, projectiles);
        }
        honurGuardCompany.update(enemyTeam, allMapObjects, worldWidth, worldHeight, enemyArmy, deathEffects, projectiles);
    }

    /**
     * Logical id 0 is the honour guard and id k is regular company k-1, so valid ids run from 0 to
     * getLogicalCompanyNumber() - 1; anything else makes get throw.
     */
    public Company getLogicalCompany(int id) {
        if (id == 0) {
            return honurGuardCompany;
        } else {
            return armyComapanies.get(id-1);
        }
    }


    /**
     * Inverse of getLogicalCompany by reference equality; returns -1 for a company that belongs to
     * neither part of this army.
     */
    public int getLogicalArmyCompanyNum(Company company) {
        if (company == honurGuardCompany) {
            return 0;
        }
        for(int i=0; i<armyComapanies.size(); i++) {
            if (company == armyComapanies.get(i)) {
                return i+1;
            }
        }

        return -1;
    }

    /**
     * The number of logical ids: every regular company plus one for the honour guard.
     */
    public int getLogicalCompanyNumber() {
        return armyComapanies.size() + 1;
    }

    public Company getHonurGuardCompany() {
        return honurGuardCompany;
    }

    /**
     * Builds a new list, regular companies first and the honour guard last, so adding to or
     * removing from it leaves the companies unchanged.
     */
    public List<SoldierBase> getWholeArmy() {
        List<SoldierBase> army = new ArrayList<>();
        for (Company company : armyComapanies) {
            army.addAll(company.getCompanySoldiers());
        }
        army.addAll(honurGuardCompany.getCompanySoldiers());
        return army;
    }

    /**
     * The army always starts with 10 companies at indices 0..9. The loop removes from the end,
     * which keeps the remaining indices valid, and stops once index wantedSize is reached, so
     * wantedSize + 1 companies remain. For wantedSize 3 it removes indices 9 down to 4 and leaves
     * 4 companies; a wantedSize of 9 or more removes none.
     */
    public static Army buildArmyOfSize(String name, ARMY_TYPES army_type, int wantedSize) {
        Army army = new Army(name, army_type);
        for (int i=9; i > wantedSize; i--) {
            army.getArmyComapanies().remove(i);
        }
        return army;
    }

    /**
     * Gives an army with no regular companies whose honour guard holds only a random commander of
     * the faction. It sets the private fields directly because Army(String) leaves them unset.
     */
    public static Army emptyArmy(ARMY_TYPES army_type) {
        Army army = new Army("Player Army");
        army.armyCommander = createCommander(army_type);

        List<SoldierBase> soldiersForHonurGuard = new ArrayList<>();

        soldiersForHonurGuard.add(army.armyCommander);
        army.honurGuardCompany = new Company(army.armyCommander, soldiersForHonurGuard);
        return army;
    }

    public void reinitalizeAfterCampaignBattle() {
        // Commanders are revived first so that the sweep below keeps them. That covers the army
        // commander in the honour guard and every company commander.
        forEveryCommanderExecute(new SoldierCallback() {
            @Override
            public void execute(SoldierBase object) {
                object.dead = false;
            }
        });
        for (Company company : getArmyComapanies() ) {
            // Each company goes back to HOLD before its dead are removed.
            company.setCurrentOrder(Company.CompanyOrder.HOLD);
            // Removal goes through the iterator, because removing inside a for-each over the same
            // list would throw ConcurrentModificationException.
            Iterator<SoldierBase> iterator = company.getCompanySoldiers().iterator();
            while(iterator.hasNext()) {
                SoldierBase soldier = iterator.next();
                if (soldier.dead) {
                    iterator.remove();
                }
            }
        }

        // Same sweep for the honour guard; its commander was revived above, so only fallen guards
        // are dropped.
        Iterator<SoldierBase> iterator = honurGuardCompany.getCompanySoldiers().iterator();
        honurGuardCompany.setCurrentOrder(Company.CompanyOrder.HOLD);
        while(iterator.hasNext()) {
            SoldierBase soldier = iterator.next();
            if (soldier.dead) {
                iterator.remove();
            }
        }
    }
}

/*
 * Holds a commander and a list of soldiers, and builds, stores, reloads and moves them. The random
 * constructor picks a captain for the faction, then fills the ranks from subTypes, filtered to
 * RANK_AND_FILE, and createSoldier. toJSON and fromJSON store each soldier's base type, sub type,
 * health and dead flag, and reload them. The commander is stored as an index into the soldiers
 * where possible. During a battle, update is called for each frame. It moves every living soldier
 * using a CoordinateMap that must already hold that frame's positions.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A commander and the soldiers under him. A company built here keeps its commander at index 0 of
 * its soldiers.
 */
public class Company implements Serializable {

    /**
     * Only update reads the order: under HOLD a soldier that is not attacking stands, and under
     * ADVANCE it walks toward the nearest enemy.
     */
    public enum CompanyOrder {
        HOLD,
        ADVANCE
    }

    /**
     * The types a random company draws its soldiers from; captains, masters and the like lead.
     */
    private static final Set<SubSoldierType> RANK_AND_FILE = new HashSet<>();

    static {
        // All range and spear types of every faction count as rank and file. For melee and
        // cavalry, only the types in the listed faction sets do.
        for (Army.ARMY_TYPES army : Army.ARMY_TYPES.values()) {
            RANK_AND_FILE.addAll(subTypes(SoldierBase.SOLDIER_TYPE.RANGE, army));
            RANK_AND_FILE.addAll(subTypes(SoldierBase.SOLDIER_TYPE.SPEAR, army));
        }
        RANK_AND_FILE.addAll(MeleeBase.TEMPLAR_MELEE_TYPES);
        RANK_AND_FILE.addAll(MeleeBase.JERUSALEM_MELEETYPES);
        RANK_AND_FILE.addAll(MeleeBase.HOSPITALLER_MELEE_TYPES);
        RANK_AND_FILE.addAll(MeleeBase.SARACEN_MELEE_TYPES);
        RANK_AND_FILE.addAll(MeleeBase.TEUTONIC_MELEE_TYPES);
        RANK_AND_FILE.addAll(CavBase.TEMPLAR_TYPES);
        RANK_AND_FILE.addAll(CavBase.JERUSALEM_TYPES);
        RANK_AND_FILE.addAll(CavBase.HOSPITALLER_TYPES);
        RANK_AND_FILE.addAll(CavBase.SARACEN_TYPES);
        RANK_AND_FILE.addAll(CavBase.TEUTONIC_TYPES);
    }

    /**
     * The second constructor stores the given list without copying it, and getCompanySoldiers
     * hands out that same live list.
     */
    private List<SoldierBase> companySoldiers;
    /**
     * Can be null, or a soldier who is not in companySoldiers, when the company comes from the
     * second constructor or from fromJSON.
     */
    private SoldierBase companyCommander;
    private CompanyOrder currentOrder = CompanyOrder.HOLD;

    /**
     * A random company of the faction: a captain on foot or mounted, then 10 to 20 soldiers.
     */
    public Company(Army.ARMY_TYPES army_type) {
        companySoldiers = new ArrayList<>();
        // Each company has an even chance of getting a mounted captain.
        companyCommander = createCaptain(army_type, Math.random() < 0.5);
        companySoldiers.add(companyCommander);
        // Math.random() times 11 truncates to 0 through 10, so 10 to 20 soldiers are added, making
        // 11 to 21 with the captain.
        int size = 10 + (int) (Math.random() * 11);
        for (int i = 0; i < size; i++) {
            // The base type is drawn uniformly from every SOLDIER_TYPE value.
            SoldierBase.SOLDIER_TYPE base = SoldierBase.SOLDIER_TYPE.values()[(int) (Math.random() * SoldierBase.SOLDIER_TYPE.values().length)];
            List<SubSoldierType> pool = subTypes(base, army_type);
            // subTypes returns a new list, so it can be trimmed here. The trimmed pool must not be
            // empty for any faction and base type, or pool.get throws.
            pool.retainAll(RANK_AND_FILE);
            companySoldiers.add(createSoldier(base, pool.get((int) (Math.random() * pool.size()))));
        }
    }

    /**
     * The commander is not added to the list here; he is only at index 0 if the caller put him
     * there.
     */
    public Company(SoldierBase commander, List<SoldierBase> soldiers) {
        companyCommander = commander;
        companySoldiers = soldiers;
    }

    /**
     * Any faction not named in the cases, such as TEUTONIC, gets the Teutonic captain.
     */
    private static SoldierBase createCaptain(Army.ARMY_TYPES army_type, boolean mounted) {
        switch (army_type) {
            case TEMPLAR:
                return mounted ? createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.TEMPLAR_MOUNTED_CAPTAIN)
                        : createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.TEMPLAR_CAPTAIN);
            case JERUSALEM:
                return mounted ? createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.JERUSALEM_MOUNTED_CAPTAIN)
                        : createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.JERUSALEM_KNIGHT_CAPTAIN);
            case HOSPITALLER:
                return mounted ? createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.HOSPITALLER_MOUNTED_CAPTAIN)
                        : createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HOSPITALLER_CAPTAIN);
            case SARACEN:
                return mounted ? createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.SARACEN_MOUNTED_EMIR)
                        : createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.SARACEN_EMIIR);
            default:
                return mounted ? createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.TEUTONIC_MOUNTED_CAPTAIN)
                        : createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.TEUTON_CAPTAIN);
        }
    }

    /**
     * Every sub type of the base type that belongs to the faction, in declaration order.
     */
    public static List<SubSoldierType> subTypes(SoldierBase.SOLDIER_TYPE base, Army.ARMY_TYPES army_type) {
        // The enum is chosen by base type, and CAV falls to the default. Each type in it is then
        // kept only if its faction matches.
        SubSoldierType[] all;
        switch (base) {
            case MELEE:
                all = MeleeBase.MELEE_TYPES.values();
                break;
            case RANGE:
                all = RangeBase.RANGE_TYPES.values();
                break;
            case SPEAR:
                all = SpearBase.SPEAR_TYPES.values();
                break;
            default:
                all = CavBase.CAV_TYPES.values();
        }
        // A new list is built on every call, so callers may change it without touching the enums.
        List<SubSoldierType> result = new ArrayList<>();
        for (SubSoldierType type : all) {
            if (type.getArmyType() == army_type) result.add(type);
        }
        return result;
    }

    /**
     * Base types not named in the cases, such as MELEE, become MeleeBase.
     */
    public static SoldierBase createSoldier(SoldierBase.SOLDIER_TYPE base, SubSoldierType subType) {
        switch (base) {
            case RANGE:
                return new RangeBase(subType);
            case SPEAR:
                return new SpearBase(subType);
            case CAV:
                return new CavBase(subType);
            default:
                return new MeleeBase(subType);
        }
    }

    /**
     * valueOf throws IllegalArgumentException when the name is not a constant of the chosen enum.
     */
    private static SubSoldierType subTypeOf(SoldierBase.SOLDIER_TYPE base, String name) {
        switch (base) {
            case RANGE:
                return RangeBase.RANGE_TYPES.valueOf(name);
            case SPEAR:
                return SpearBase.SPEAR_TYPES.valueOf(name);
            case CAV:
                return CavBase.CAV_TYPES.valueOf(name);
            default:
                return MeleeBase.MELEE_TYPES.valueOf(name);
        }
    }

    private static JSONObject soldierToJSON(SoldierBase soldier) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("base_type", soldier.baseType.name());
        // subTypeOf reads this string back with valueOf. A save only reloads if getSubType returns
        // the enum constant's name.
        result.put("sub_type", soldier.subType.getSubType());
        result.put("health", soldier.health);
        result.put("dead", soldier.dead);
        return result;
    }

    private static SoldierBase soldierFromJSON(JSONObject jsonObject) throws JSONException {
        SoldierBase.SOLDIER_TYPE base = SoldierBase.SOLDIER_TYPE.valueOf(jsonObject.getString("base_type"));
        SoldierBase soldier = createSoldier(base, subTypeOf(base, jsonObject.getString("sub_type")));
        // Health is stored as an int in JSON and cast back to short here.
        soldier.health = (short) jsonObject.getInt("health");
        soldier.dead = jsonObject.getBoolean("dead");
        return soldier;
    }

    /**
     * A commander who is one of the soldiers is stored as his index, so he comes back as that
     * same object; any other commander is stored on his own.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray soldiers = new JSONArray();
        for (SoldierBase soldier : companySoldiers) {
            soldiers.put(soldierToJSON(soldier));
        }
        result.put("soldiers", soldiers);
        // indexOf gives -1 when the commander is not in the list, including when he is null.
        int commanderIndex = companySoldiers.indexOf(companyCommander);
        result.put("commander_index", commanderIndex);
        // A null commander writes no "commander" key, so fromJSON rebuilds him as null.
        if (commanderIndex < 0 && companyCommander != null) {
            result.put("commander", soldierToJSON(companyCommander));
        }
        return result;
    }

    public static Company fromJSON(JSONObject jsonObject) throws JSONException {
        List<SoldierBase> soldiers = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("soldiers");
        for (int i = 0; i < array.length(); i++) {
            soldiers.add(soldierFromJSON(array.getJSONObject(i)));
        }
        int commanderIndex = jsonObject.getInt("commander_index");
        // For example, commander_index 0 makes the commander the very object at soldiers[0]. An
        // index at or past the soldier count throws IndexOutOfBoundsException.
        SoldierBase commander = commanderIndex >= 0 ? soldiers.get(commanderIndex)
                : jsonObject.has("commander") ? soldierFromJSON(jsonObject.getJSONObject("commander")) : null;
        return new Company(commander, soldiers);
    }

    /**
     * The companies come back in the same order as the array.
     */
    public static List<Company> fromJSON(JSONArray jsonArray) throws JSONException {
        List<Company> companies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            companies.add(fromJSON(jsonArray.getJSONObject(i)));
        }
        return companies;
    }

    /**
     * Logical number 0 is the honour guard; the others are numbered from 1.
     */
    public static String getName(Company company, int logicalNumber) {
        // For example, logical number 3 gives "Company 3".
        if (logicalNumber == 0) return "Honour Guard";
        return "Company " + logicalNumber;
    }

    public int getSize() {
        return companySoldiers.size();
    }

    public List<SoldierBase> getCompanySoldiers() {
        return companySoldiers;
    }

    public SoldierBase getCompanyCommander() {
        return companyCommander;
    }

    public void setCompanyCommander(SoldierBase commander) {
        companyCommander = commander;
    }

    public CompanyOrder getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(CompanyOrder order) {
        currentOrder = order;
    }

    /**
     * Every living soldier attacks what it can reach; one that does not attack steps toward its
     * nearest enemy while the company advances (cavalry twice as fast), else stands.
     */
    public void update(boolean enemyTeam, CoordinateMap<SoldierBase> allMapObjects, int worldWidth, int worldHeight, Army enemyArmy, List<DeathUnit> deathEffects, List<RangeProjectile> projectiles) {
        // Dead soldiers are skipped entirely: they neither attack nor move.
        for (SoldierBase soldier : companySoldiers) {
            if (soldier.dead) continue;
            soldier.attack(enemyArmy, allMapObjects, deathEffects, projectiles);
            // A soldier that is attacking this frame does not move.
            if (soldier.attacking) continue;
            // Under HOLD the target is null and distance stays 0, so the soldier goes to the
            // standing branch.
            SoldierBase target = currentOrder == CompanyOrder.ADVANCE ? allMapObjects.getClosestEnemyUnit(soldier) : null;
            float distance = target == null ? 0 : CoordinateMap.distance(target, soldier);
            // A target less than 1 unit away also counts as reached, which avoids dividing by a
            // near-zero distance below.
            if (distance < 1) {
                SoldierBase.assignAnimation(soldier, !soldier.directionRight, SoldierBase.ANIMATION_STATE.STANDING);
                continue;
            }
            // The step is capped at the distance so a soldier never passes its target. For
            // example, a foot soldier 30 units away moves 6 along the unit vector (dx/30, dy/30),
            // while cavalry moves 12.
            float step = Math.min(distance, soldier.baseType == SoldierBase.SOLDIER_TYPE.CAV ? 12 : 6);
            soldier.directionRight = target.x >= soldier.x;
            // The new position is clamped to 0..worldWidth, and the next line clamps to
            // 0..worldHeight, so soldiers cannot leave the field.
            soldier.x = Math.max(0, Math.min(worldWidth, soldier.x + (target.x - soldier.x) / distance * step));
            soldier.y = Math.max(0, Math.min(worldHeight, soldier.y + (target.y - soldier.y) / distance * step));
            SoldierBase.assignAnimation(soldier, !soldier.directionRight, SoldierBase.ANIMATION_STATE.MOVING);
        }
    }
}

package talvavio.com.crusaderbattlesimulator.model;

/**
 * Looks up targets for soldiers in the current frame's CoordinateMap.
 */
public class CoordinateThread {

    // The nearest enemy of the soldier within radius, or null
    public static SoldierBase getClosestSoldierForSoldier(SoldierBase soldier, CoordinateMap<SoldierBase> map, float radius) {
        SoldierBase closest = map.getClosestEnemyUnit(soldier);
        if (closest != null && CoordinateMap.distance(closest, soldier) <= radius)
            return closest;
        return null;
    }
}

package talvavio.com.crusaderbattlesimulator.model;

import talvavio.com.crusaderbattlesimulator.model.interfaces.MappableCoordinate;

/**
 * Looks up targets for soldiers in the current frame's CoordinateMap.
 */
public class CoordinateThread {

    // The nearest enemy of the soldier (or of a projectile's side) within radius, or null
    public static SoldierBase getClosestSoldierForSoldier(MappableCoordinate soldier, CoordinateMap<SoldierBase> map, float radius) {
        SoldierBase closest = map.getClosestEnemyUnit(soldier);
        if (closest != null && CoordinateMap.distance(closest, soldier) <= radius)
            return closest;
        return null;
    }
}

package talvavio.com.crusaderbattlesimulator.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import talvavio.com.crusaderbattlesimulator.model.interfaces.MappableCoordinate;

/**
 * The places of everything that can be struck on the battlefield, refreshed once a frame.
 */
public class CoordinateMap<T extends MappableCoordinate> {
    private final List<T> units = new ArrayList<>();

    public void update(Collection<? extends T> all) {
        units.clear();
        for (T unit : all) {
            if (unit.canCountCoordinates()) units.add(unit);
        }
    }

    // The nearest unit of the other side that is still counted, or null when there is none
    public T getClosestEnemyUnit(MappableCoordinate unit) {
        T closest = null;
        float closestDistance = Float.MAX_VALUE;
        for (T other : units) {
            if (other.isUserArmyForMappable() == unit.isUserArmyForMappable() || !other.canCountCoordinates())
                continue;
            float d = distance(other, unit);
            if (d < closestDistance) {
                closestDistance = d;
                closest = other;
            }
        }
        return closest;
    }

    public static float distance(MappableCoordinate a, MappableCoordinate b) {
        return (float) Math.hypot(a.getMappableX() - b.getMappableX(), a.getMappableY() - b.getMappableY());
    }
}

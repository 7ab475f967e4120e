package talvavio.com.crusaderbattlesimulator.model.interfaces;

/**
 * Anything with a place on the battlefield that a CoordinateMap can search.
 */
public interface MappableCoordinate {
    boolean canCountCoordinates();
    int getMappableX();
    int getMappableY();
    boolean isUserArmyForMappable();
}

package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;

/**
 * A soldier's sub type: one constant of MELEE_TYPES, RANGE_TYPES, SPEAR_TYPES or CAV_TYPES.
 */
public interface SubSoldierType extends Serializable {
    String getSubType();
    String getTypeName();
    int getSubOrdinal();
    Army.ARMY_TYPES getArmyType();
}

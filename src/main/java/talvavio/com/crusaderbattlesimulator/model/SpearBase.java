/*
 * Spearman model: SpearBase fights through the melee code it inherits, but tags itself SPEAR and
 * deals spear damage, 45 from getAttack per unit of strength. After each hit it passes the enemy
 * to isUnitKilled, so an enemy at 0 health or less dies once and adds one DeathUnit. SPEAR_TYPES
 * lists the faction variants, each with a display name and its army faction.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.util.List;

/**
 * Spearman. It fights as melee but sets baseType to SPEAR, so BitmapManager picks its sprites
 * from SPEAR_TYPES.
 */
public class SpearBase extends MeleeBase {

    /**
     * Evaluated once when the class loads; getAttack(SPEAR) yields 45.
     */
    static byte SPEAR_ATTACK = getAttack(SOLDIER_TYPE.SPEAR);

    public SpearBase() {
    }

    public SpearBase(SubSoldierType type) {
        super(type);
        // Assigned after super(type), so SPEAR replaces any baseType the parent constructor set.
        baseType = SOLDIER_TYPE.SPEAR;
    }

    @Override
    public void attack(SoldierBase enemyUnit, List<DeathUnit> deadUnits, byte strength) {
        // The int product is narrowed back to short by the compound assignment; with strength 2
        // the enemy loses 90.
        enemyUnit.health -= SPEAR_ATTACK * strength;
        isUnitKilled(deadUnits, enemyUnit);
    }

    public enum SPEAR_TYPES implements SubSoldierType {
        TEMPLAR_SERGEANT_SPEAR("Templar Sergeant Spearman", Army.ARMY_TYPES.TEMPLAR),
        JERSUALEM_SPEARMAN("Jerusalem Spearman", Army.ARMY_TYPES.JERUSALEM),
        HOSPITALLER_SERGEANT_SPEAR("Hospitaller Sergeant Spearman", Army.ARMY_TYPES.HOSPITALLER),
        SARACEN_SPEAR("Saracen Spearman", Army.ARMY_TYPES.SARACEN),
        TEUTON_SPEAR("Teutonic Spearman", Army.ARMY_TYPES.TEUTONIC);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        SPEAR_TYPES(String typeName, Army.ARMY_TYPES armyType) {
            this.typeName = typeName;
            this.armyType = armyType;
        }

        @Override
        public String getSubType() {
            // Returns the constant's identifier, such as SARACEN_SPEAR, not the display name.
            return name();
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getSubOrdinal() {
            return ordinal();
        }

        @Override
        public Army.ARMY_TYPES getArmyType() {
            return armyType;
        }
    }
}

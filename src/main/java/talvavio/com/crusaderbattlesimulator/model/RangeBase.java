/*
 * Defines the ranged soldier, a SoldierBase of kind RANGE that waits out an idle cooldown, then
 * looks up the closest enemy through the coordinate map. Within 400 distance units it turns toward
 * the enemy and plays the attacking animation. On frame 3 it resets the cooldown, then adds a
 * RangeProjectile to the shared list when the enemy is farther than 50, or strikes it directly
 * when nearer. RANGE_TYPES and the per-army EnumSets list the ranged sub-types.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.util.EnumSet;
import java.util.List;

public class RangeBase extends SoldierBase {

    public static final EnumSet<RANGE_TYPES> TEMPLAR_TYPES = EnumSet.of(RANGE_TYPES.TEMPLAR_ARCHER);
    public static final EnumSet<RANGE_TYPES> JERUSALEM_TYPES = EnumSet.of(RANGE_TYPES.JERUSALEM_ARCHER);
    public static final EnumSet<RANGE_TYPES> HOSPITALLER_TYPES = EnumSet.of(RANGE_TYPES.HOSPITALLER_ARCHER);
    /**
     * Saracens are the only army with two ranged sub-types; every other set holds one.
     */
    public static final EnumSet<RANGE_TYPES> SARACEN_TYPES = EnumSet.of(RANGE_TYPES.SARACEN_ALBID_ALSHIRA, RANGE_TYPES.SARACEN_MOUNTED_ARCHER);
    public static final EnumSet<RANGE_TYPES> TEUTONIC_TYPES = EnumSet.of(RANGE_TYPES.TEUTON_ARCHER);

    /**
     * Idle cooldown counter, reset to 1 after each shot; as a transient field it is skipped by
     * Java serialization.
     */
    private transient byte waitForAttack = 1;
    static byte RANGE_ATTACK = getAttack(SOLDIER_TYPE.RANGE);


    public RangeBase() {

    }

    public RangeBase(SubSoldierType subSoldierType) {
        super(subSoldierType, SOLDIER_TYPE.RANGE);
        health = (short) ((short) (Math.random()*501)+500);
    }
    public RangeBase(SubSoldierType subSoldierType, short health) {
        super(subSoldierType, SOLDIER_TYPE.RANGE);
        this.health = health;
    }

    @Override
    public void attack(Army enemyArmy, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deadUnits, List<RangeProjectile> projectiles) {
        // Cooldown: starting at 1, the 19th idle call reaches 20, where the count stays; from
        // then on, and once attacking, every call checks again.
        if(attacking || waitForAttack >= 20 || ++waitForAttack >= 20) {
            // A null result changes nothing, so attacking keeps its previous value.
            SoldierBase closestEnemy = coordinateMap.getClosestEnemyUnit(this);
            if(closestEnemy != null) {
                float distance = CoordinateMap.distance(closestEnemy, this);
                // Beyond 400 only attacking is cleared; the cooldown count is untouched, so the
                // next call searches again at once.
                if(distance <= 400) {
                    attacking = true;
                    if(x <= closestEnemy.x) directionRight = true;
                    else directionRight = false;
                    assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);
                    if(animationNumber == 3) {
                        // Clearing attacking and resetting the count to 1 sends the unit back
                        // through the 19-call cooldown before it can aim again.
                        attacking = false;
                        waitForAttack = 1;
                        if(distance > 50) {
                            // unitBelow is true when the enemy's mappable y is larger, that is,
                            // lower on the Android canvas. This unit's directionRight goes into
                            // the projectile's left flag, and the projectile carries RANGE_ATTACK
                            // unscaled by any strength.
                            RangeProjectile p = new RangeProjectile(getMappableX(), getMappableY(), directionRight, RangeProjectile.PROJECTILE_TYPE.ARROW, closestEnemy.getMappableY() > getMappableY(), closestEnemy.getMappableY(), closestEnemy.getMappableX(),distance, RANGE_ATTACK, userArmy);
                            projectiles.add(p);
                        } else
                            attack(closestEnemy, deadUnits, (byte) 1);
                    }
                } else
                    attacking = false;
            }

        }
    }

    @Override
    public void attack(SoldierBase enemyUnit, List<DeathUnit> deadUnits, byte strength) {
        // Same arithmetic as the melee hit, with the ranged attack value; used here for enemies
        // within 50 and always at strength 1.
        enemyUnit.health -= RANGE_ATTACK*strength;
        isUnitKilled(deadUnits, enemyUnit);
    }

    public enum RANGE_TYPES implements SubSoldierType{
        TEMPLAR_ARCHER("Templar Mercenary Archer", Army.ARMY_TYPES.TEMPLAR),
        JERUSALEM_ARCHER("Jerusalem Archer", Army.ARMY_TYPES.JERUSALEM),
        HOSPITALLER_ARCHER("Hospitaller Archer", Army.ARMY_TYPES.HOSPITALLER),
        SARACEN_ALBID_ALSHIRA("Saracen Ranged Al Bid Al Shira", Army.ARMY_TYPES.SARACEN),
        SARACEN_MOUNTED_ARCHER("Saracen Mounted Archer", Army.ARMY_TYPES.SARACEN),
        TEUTON_ARCHER("Teutonic Archer", Army.ARMY_TYPES.TEUTONIC);

        private String typeName;
        private Army.ARMY_TYPES armyType;
        RANGE_TYPES(String typeName, Army.ARMY_TYPES armyType) {
            this.typeName = typeName;
            this.armyType = armyType;
        }

        @Override
        public String getSubType() {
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

/*
 * Defines the melee soldier, a SoldierBase of kind MELEE whose health is either rolled at random
 * or given at construction. Each call to the army-level attack asks CoordinateThread for the
 * closest soldier, turns toward it and plays the attacking animation. On animation frame 3 it
 * subtracts the shared melee attack value from that soldier's health and passes the soldier, with
 * the dead-unit list, to isUnitKilled. The nested MELEE_TYPES enum names every melee sub-type with
 * a display name and owning army, and the static EnumSets pick five of them per army.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.util.EnumSet;
import java.util.List;

public class MeleeBase extends SoldierBase {



    /**
     * Each army set holds exactly five sub-types; masters, captains, the marshall, the sultan and
     * the emir appear in MELEE_TYPES but in none of these sets.
     */
    public static final EnumSet<MELEE_TYPES> TEMPLAR_MELEE_TYPES = EnumSet.of(MELEE_TYPES.TEMPLAR_KNIGHT, MELEE_TYPES.TEMPLAR_CHOSEN, MELEE_TYPES.TEMPLAR_CHAPLAIN, MELEE_TYPES.TEMPLAR_BANNER, MELEE_TYPES.TEMPLAR_SERGEANT_SWORD);
    public static final EnumSet<MELEE_TYPES> JERUSALEM_MELEETYPES = EnumSet.of(MELEE_TYPES.JERUSALEM_KNIGHT, MELEE_TYPES.JERUSALEM_CHOSEN_KNIGHT, MELEE_TYPES.JERUSALEM_MAN_AT_ARMS, MELEE_TYPES.JERUSALEM_STANDARD, MELEE_TYPES.JERUSALEM_CHAPLAIN);
    public static final EnumSet<MELEE_TYPES> HOSPITALLER_MELEE_TYPES = EnumSet.of(MELEE_TYPES.HOSPITALLER_KNIGHT, MELEE_TYPES.HOSPITALLER_SERGEANT_SWORD, MELEE_TYPES.HOSPITALLER_CHOSEN, MELEE_TYPES.HOSPITALLER_CHAPLAIN, MELEE_TYPES.HOSPITALLER_BANNER);
    public static final EnumSet<MELEE_TYPES> SARACEN_MELEE_TYPES = EnumSet.of(MELEE_TYPES.SARACEN_AL_ASHAIR, MELEE_TYPES.SARACEN_ALHAQA, MELEE_TYPES.SARACEN_KHASSEKI, MELEE_TYPES.SARACEN_IMAM, MELEE_TYPES.SARACEN_STANDARD);
    public static final EnumSet<MELEE_TYPES> TEUTONIC_MELEE_TYPES = EnumSet.of(MELEE_TYPES.TEUTONIC_KNIGHT, MELEE_TYPES.TEUTONIC_SERGEANT_SWORDSMAN ,MELEE_TYPES.TEUTONIC_CHOSEN_KNIGHT, MELEE_TYPES.TEUTON_STANDARD, MELEE_TYPES.TEUTONIC_CHAPLAIN);



    /**
     * Computed once, when the class is initialised, from getAttack for the MELEE kind, and shared
     * by every melee unit.
     */
    static byte MELEE_ATTACK = getAttack(SOLDIER_TYPE.MELEE);

    /**
     * Leaves sub-type, soldier kind and health at whatever defaults the fields carry.
     */
    public MeleeBase() {

    }
    public MeleeBase(SubSoldierType soldierType) {
        super(soldierType, SOLDIER_TYPE.MELEE);
        // Math.random()*501 lies in [0, 501), and the cast truncates it to 0–500, so the added 500
        // gives a health of 500 to 1000 inclusive.
        health = (short) ((short) (Math.random()*501)+500);
    }
    public MeleeBase(SubSoldierType soldierType, short health) {
        super(soldierType, SOLDIER_TYPE.MELEE);
        // Takes the caller's health as is, with no range check.
        this.health = health;
    }

    @Override
    public void attack(Army enemyArmy, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deadUnits, List<RangeProjectile> projectiles) {
        // The 50 goes to CoordinateThread as the last argument; a null result only clears
        // attacking and leaves the animation untouched.
        SoldierBase closestUnit = CoordinateThread.getClosestSoldierForSoldier(this, coordinateMap, 50);
        if(closestUnit != null) {
            attacking = true;
            // An enemy at the same x counts as being to the right, so ties face right;
            // assignAnimation receives the inverse flag.
            if(x <= closestUnit.x) directionRight = true;
            else directionRight = false;
            assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);
            // Damage lands only while animationNumber is 3, not on every call that finds a target,
            // and always at strength 1.
            if(animationNumber == 3)
                attack(closestUnit, deadUnits, (byte) 1);
        } else
            attacking = false;
    }
    @Override
    public void attack(SoldierBase enemyUnit, List<DeathUnit> deadUnits, byte strength) {
        // The byte product is widened to int, and the compound assignment narrows it back to
        // short; an attack of 10 at strength 2 removes 20 health.
        enemyUnit.health -= MELEE_ATTACK*strength;
        isUnitKilled(deadUnits, enemyUnit);
    }


    /**
     * Each constant carries a display name and the army it belongs to, and is exposed through the
     * SubSoldierType interface.
     */
    public enum MELEE_TYPES implements SubSoldierType{
        TEMPLAR_KNIGHT("Templar Knight", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_SERGEANT_SWORD("Templar Sergeant Swordsman", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_MASTER("Templar Master", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_CAPTAIN("Templar Captain", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_CHOSEN("Templar Chosen Knight", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_CHAPLAIN("Templar Chaplain", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_BANNER("Templar Standard Bearer", Army.ARMY_TYPES.TEMPLAR),

        JERUSALEM_KNIGHT("Jerusalem Knight", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_CHOSEN_KNIGHT("Jerusalem Chosen Knight", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_KNIGHT_CAPTAIN("Jerusalem Knight Captain", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_MARSHALL("Jerusalem Marshall", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_MAN_AT_ARMS("Jerusalem Man At Arms", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_STANDARD("Jerusalem Standard Bearer", Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_CHAPLAIN("Jerusalem Chaplain", Army.ARMY_TYPES.JERUSALEM),

        HOSPITALLER_KNIGHT("Hospitaller Knight", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_SERGEANT_SWORD("Hospitaller Sergeant Swordsman", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_MASTER("Hospitaller Master", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_CAPTAIN("Hospitaller Captain", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_CHOSEN("Hospitaller Chosen Knight", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_CHAPLAIN("Hospitaller Chaplain", Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_BANNER("Hospitaller Standard Bearer", Army.ARMY_TYPES.HOSPITALLER),

        SULTAN("Saracen Sultan", Army.ARMY_TYPES.SARACEN),
        SARACEN_AL_ASHAIR("Saracen Al-Ashair", Army.ARMY_TYPES.SARACEN),
        SARACEN_EMIIR("Saracen Emir", Army.ARMY_TYPES.SARACEN),
        SARACEN_ALHAQA("Saracen Al Haqa", Army.ARMY_TYPES.SARACEN),
        SARACEN_KHASSEKI("Saracen Khasseki", Army.ARMY_TYPES.SARACEN),
        SARACEN_IMAM("Saracen Imam", Army.ARMY_TYPES.SARACEN),
        SARACEN_STANDARD("Saracen Standard Bearer", Army.ARMY_TYPES.SARACEN),

        TEUTONIC_SERGEANT_SWORDSMAN("Teutonic Sergeant Swordsman", Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_CHAPLAIN("Teutonic Chaplain", Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_MASTER("Teutonic Master", Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_KNIGHT("Teutonic Knight", Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_CHOSEN_KNIGHT("Teutonic Chosen Knight", Army.ARMY_TYPES.TEUTONIC),
        TEUTON_STANDARD("Teutonic Standard Bearer", Army.ARMY_TYPES.TEUTONIC),
        TEUTON_CAPTAIN("Teutonic Knight Captain", Army.ARMY_TYPES.TEUTONIC);

        private String typeName;
        private Army.ARMY_TYPES armyType;
        MELEE_TYPES(String typeName, Army.ARMY_TYPES armyType) {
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

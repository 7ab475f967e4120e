/*
 * Defines mounted melee soldiers. The constructors tag each soldier with the CAV base type so that
 * BitmapManager chooses cavalry sprites. attack finds the closest soldier within 50 through
 * CoordinateThread, turns to face it, and deals damage on one call of each attack cycle. CAV_TYPES
 * lists the mounted subtypes with their display names and owning army, and the per-faction sets
 * group some of them.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.util.EnumSet;
import java.util.List;

public class CavBase extends MeleeBase {
    /**
     * Each faction set holds only some of that faction's mounted types; captains, masters, the
     * marshall, the emir and the sultan appear in none of them.
     */
    public static final EnumSet<CAV_TYPES> TEMPLAR_TYPES = EnumSet.of(CAV_TYPES.TEMPLAR_MOUNTED_KNIGHT, CAV_TYPES.TEMPLAR_MOUNTED_CHOSEN_KNIGHT);
    public static final EnumSet<CAV_TYPES> JERUSALEM_TYPES = EnumSet.of(CAV_TYPES.JERUSALEM_MOUNTED_KNIGHT, CAV_TYPES.JERUSALEM_MOUNTED_CHOSEN_KNIGHT);
    public static final EnumSet<CAV_TYPES> HOSPITALLER_TYPES = EnumSet.of(CAV_TYPES.HOSPITALLER_MOUNTED_KNIGHT, CAV_TYPES.HOSPITALLER_MOUNTED_CHOSEN_KNIGHT);
    public static final EnumSet<CAV_TYPES> SARACEN_TYPES = EnumSet.of(CAV_TYPES.SARACEN_MOUNTED_MAMLUK);

    public static final EnumSet<CAV_TYPES> TEUTONIC_TYPES = EnumSet.of(CAV_TYPES.TEUTONIC_MOUNTED_KNIGHT,CAV_TYPES.TEUTONIC_CHOSEN_MOUNTED_KNIGHT);

    /**
     * This value is read once when the class is initialized, so every cavalry hit uses the same
     * base attack value.
     */
    static byte CAV_ATTACK = getAttack(SOLDIER_TYPE.CAV);

    public CavBase() {
    }

    public CavBase(SubSoldierType type) {
        super(type);
        // Setting this after super replaces any value the MeleeBase constructor set, so
        // BitmapManager.assignAnimation and any other code that switches on baseType treats this
        // soldier as cavalry.
        baseType = SOLDIER_TYPE.CAV;
    }

    public CavBase(SubSoldierType type, short level) {
        super(type, level);
        baseType = SOLDIER_TYPE.CAV;
    }

    // Attacks the closest soldier within a radius of 50
    @Override
    public void attack(Army soldiers, CoordinateMap<SoldierBase> grid, List<DeathUnit> blood, List<RangeProjectile> arrows) {
        SoldierBase temp = CoordinateThread.getClosestSoldierForSoldier(this, grid, 50.0f);
        if (temp != null) {
            this.attacking = true;
            // Facing follows the target's position, and an equal x counts as facing right.
            if (this.x <= temp.x)
                directionRight = true;
            else
                directionRight = false;
            BitmapManager.assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);
            // animationNumber is 3 right after the call that loaded attack frame 2, because
            // setAnimation increments after loading. That happens once per cycle for both the
            // 3-frame and the 2-frame attack sprites, so a unit strikes once per cycle with
            // modifier 1.
            if (animationNumber == 3)
                attack(temp, blood, (byte) 1);
        } else
            attacking = false;
    }

    // Deals cavalry damage scaled by the modifier
    @Override
    public void attack(SoldierBase otherSoldier, List<DeathUnit> blood, byte modifier) {
        // byte times byte is computed as an int; for example, if CAV_ATTACK were 12, a modifier of
        // 2 would remove 24 health. The kill check runs after every hit.
        otherSoldier.health -= CAV_ATTACK * modifier;
        isUnitKilled(blood, otherSoldier);
    }

    public enum CAV_TYPES implements SubSoldierType {
        TEMPLAR_MOUNTED_KNIGHT("Templar Mounted Knight", Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_MOUNTED_CHOSEN_KNIGHT("Templar Chosen Mounted Knight",Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_MOUNTED_CAPTAIN("Templar Mounted Captain",Army.ARMY_TYPES.TEMPLAR),
        TEMPLAR_MOUNTED_MASTER("Templar Mounted Master",Army.ARMY_TYPES.TEMPLAR),
        JERUSALEM_MOUNTED_KNIGHT("Jerusalem Mounted Knight",Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_MOUNTED_CHOSEN_KNIGHT("Jerusalem Chosen Mounted Knight",Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_MOUNTED_CAPTAIN("Jerusalem Mounted Captain",Army.ARMY_TYPES.JERUSALEM),
        JERUSALEM_MOUNTED_MARSHALL("Jerusalem Mounted Marshall",Army.ARMY_TYPES.JERUSALEM),
        HOSPITALLER_MOUNTED_KNIGHT("Hospitaller Mounted Knight",Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_MOUNTED_CHOSEN_KNIGHT("Hospitaller Chosen Mounted Knight",Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_MOUNTED_CAPTAIN("Hospitaller Mounted Captain",Army.ARMY_TYPES.HOSPITALLER),
        HOSPITALLER_MOUNTED_MASTER("Hospitaller Mounted Master",Army.ARMY_TYPES.HOSPITALLER),
        SARACEN_MOUNTED_EMIR("Saracen Mounted Emir", Army.ARMY_TYPES.SARACEN),
        SARACEN_MOUNTED_MAMLUK("Saracen Mounted Mamluk", Army.ARMY_TYPES.SARACEN),
        SARACEN_MOUNTED_SULTAN("Saracen Mounted Sultan", Army.ARMY_TYPES.SARACEN),
        TEUTONIC_MOUNTED_MASTER("Teutonic Mounted Master", Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_MOUNTED_CAPTAIN("Teutonic Mounted Captain",Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_CHOSEN_MOUNTED_KNIGHT("Teutonic Chosen Mounted Knight",Army.ARMY_TYPES.TEUTONIC),
        TEUTONIC_MOUNTED_KNIGHT("Teutonic Mounted Knight",Army.ARMY_TYPES.TEUTONIC);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        CAV_TYPES(String typeName,Army.ARMY_TYPES armyType){
            this.typeName = typeName;
            this.armyType = armyType;
        }
        @Override
        public String getSubType() {
            // BitmapManager passes name() to valueOf, so renaming a constant breaks that lookup
            // unless the matching case there changes too.
            return this.name();
        }

        @Override
        public String getTypeName() {
            return this.typeName;
        }

        @Override
        public int getSubOrdinal() {
            // The ordinal follows declaration order, so inserting or reordering constants changes
            // the value this returns.
            return this.ordinal();
        }

        @Override
        public Army.ARMY_TYPES getArmyType() {
            return this.armyType;
        }
    }
}

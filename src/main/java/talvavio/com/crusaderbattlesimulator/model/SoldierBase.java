package talvavio.com.crusaderbattlesimulator.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

import talvavio.com.crusaderbattlesimulator.model.interfaces.MappableCoordinate;

/**
 * A soldier on the battlefield. The base type picks the subclass and the sprites, the sub type
 * its faction and name.
 */
public abstract class SoldierBase implements Serializable, Cloneable, MappableCoordinate {

    public enum SOLDIER_TYPE {
        MELEE,
        RANGE,
        SPEAR,
        CAV
    }

    public enum ANIMATION_STATE {
        STANDING,
        MOVING,
        ATTACKING,
        DEAD
    }

    public float x, y;
    public short health;
    public boolean dead;
    public boolean attacking;
    public boolean directionRight;
    public boolean userArmy;
    /**
     * The frame BitmapManager shows next for a moving or attacking soldier.
     */
    public byte animationNumber = 1;
    public transient Bitmap bitmap;
    public SOLDIER_TYPE baseType;
    public SubSoldierType subType;

    public SoldierBase() {
    }

    public SoldierBase(SubSoldierType subType, SOLDIER_TYPE baseType) {
        this.subType = subType;
        this.baseType = baseType;
    }

    /**
     * Damage of one blow or arrow of each base type.
     */
    public static byte getAttack(SOLDIER_TYPE type) {
        switch (type) {
            case RANGE:
                return 40;
            case SPEAR:
                return 45;
            case CAV:
                return 60;
            default:
                return 50;
        }
    }

    public static void assignAnimation(SoldierBase soldier, boolean directionRight, ANIMATION_STATE state) {
        BitmapManager.assignAnimation(soldier, directionRight, state);
    }

    // Strikes the enemy that this soldier can reach, if any, and sets attacking
    public abstract void attack(Army enemyArmy, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deadUnits, List<RangeProjectile> projectiles);

    public abstract void attack(SoldierBase enemyUnit, List<DeathUnit> deadUnits, byte strength);

    /**
     * A living soldier at 0 health or less dies here and leaves one DeathUnit.
     */
    public static void isUnitKilled(List<DeathUnit> deadUnits, SoldierBase unit) {
        if (!unit.dead && unit.health <= 0) {
            unit.setDead(unit.directionRight);
            deadUnits.add(new DeathUnit(unit));
        }
    }

    public void setDead(boolean directionRight) {
        this.directionRight = directionRight;
        dead = true;
        attacking = false;
        assignAnimation(this, !directionRight, ANIMATION_STATE.DEAD);
    }

    @Override
    public SoldierBase clone() {
        try {
            return (SoldierBase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getName() {
        return subType.getTypeName();
    }

    @Override
    public boolean canCountCoordinates() {
        return !dead;
    }

    @Override
    public int getMappableX() {
        return (int) x;
    }

    @Override
    public int getMappableY() {
        return (int) y;
    }

    @Override
    public boolean isUserArmyForMappable() {
        return userArmy;
    }
}

/*
 * Models an arrow as an arc of eleven precomputed points, built in the constructor from the launch
 * point, the target point and the distance. A launch speed is picked from a table by distance and
 * reduced by the vertical gap, then the arc is sampled at ten equal time steps. update advances
 * currentStep, and getX, getY and the mappable getters read that point, clamped to the last one.
 * getBitmap picks a sprite for the current phase, and hitGroundOrTarget applies the stored damage
 * to whichever unit the caller passes.
 */
package talvavio.com.crusaderbattlesimulator.model;

import android.graphics.Bitmap;

import java.util.List;

import talvavio.com.crusaderbattlesimulator.model.interfaces.MappableCoordinate;

public class RangeProjectile implements MappableCoordinate {

    public static final double ACCELERATION = -9.81;
    private static final byte halfSteps = 5;
    public static final byte steps = halfSteps*2;
    private static final byte angle = 70;
    /**
     * Indexed by distance / 100: under 100 uses 1.5, 100–199 uses 39, and 900 or more uses 124.
     */
    private static final float[] v = {1.5f, 39, 55, 68, 78, 87, 96, 103, 117, 124};

    /**
     * Row 0 holds x and row 1 holds y for steps+1 = 11 points, so index steps is the landing
     * point.
     */
    public float[][] path = new float[2][steps+1];
    public byte currentStep = 0;
    private short attack;
    private boolean trajectory = true;
    private boolean userArmy;
    private final PROJECTILE_TYPE type;
    private final boolean left;
    private boolean unitBelow;
    public RangeProjectile(float startX, float startY, boolean left, PROJECTILE_TYPE type, boolean unitBelow, float endY, float endX, float distance, short attack, boolean userArmy) {
        this.type = type;
        this.left = left;
        this.attack = attack;
        this.userArmy = userArmy;
        this.unitBelow = unitBelow;
        // For distance 250 the index is 2, giving speed 55; 1000 or more is capped at index 9.
        int initVelIndex = (int)(distance/100);
        if(initVelIndex >= v.length)
            initVelIndex = v.length-1;

        // Under 100 distance the index is 0, and getBitmap then always returns the level arrow
        // sprite.
        if(initVelIndex == 0)
            trajectory = false;


        double initVel = v[initVelIndex];
        if(!unitBelow) {
            // Both branches subtract the absolute vertical gap over 20; a 200 px gap takes 10 off
            // the speed.
            initVel -= Math.abs((endY - startY) / 20);
        } else {
            initVel -= Math.abs((startY - endY) / 20);
        }

        // At 70 degrees a speed of 55 splits into about 18.8 horizontal and 51.7 vertical.
        double initHorizontal = Math.cos(Math.toRadians(angle))*initVel;
        double initVertical = initVel * Math.sin(Math.toRadians(angle));

        // Time for the height to return to zero, 2·vy/9.81: about 10.5 for vy ≈ 51.7, split into
        // 10 equal steps, giving about 198 px of horizontal travel.
        double timeTillDown = (-2)*initVertical/ACCELERATION;
        double timePerStep = timeTillDown/steps;

        // Targets within 100 px horizontally get a fixed horizontal speed of 3, so the arc stays
        // nearly vertical, about 32 px wide in the example above.
        if(Math.abs(startX - endX) <= 100) initHorizontal = 3;

        //compute the arrow position for each step
        for(int i=0;i<=steps; i++) {
            float x = (float) (i*initHorizontal*timePerStep);
            // Every point is shifted 70 px in the direction of travel; when left is true the path
            // runs toward larger x, otherwise toward smaller x.
            if(!left) {
                x *= -1;
                x -= 70;
            } else {
                x += 70;
            }
            x += startX;
            // Negating the displacement turns upward rise into smaller canvas y. Both unitBelow
            // branches add endY - startY, so the arc is measured from endY. The displacement is
            // zero at the first and last steps, so the path starts and lands at endY.
            float y = (float)(-1*displacement(initVertical, i*timePerStep, ACCELERATION));
            y += startY;
            if(unitBelow)
                y += (endY - startY);
            else
                y -= (startY - endY);
            path[0][i] = x;
            path[1][i] = y;
        }
    }

    public void update() {
        // Unbounded here; getX and getY clamp the index.
        ++currentStep;
    }
    public float getX() {
        // The clamp writes back to currentStep, so once past the end the projectile stays on the
        // landing point.
        if(currentStep > steps)
            currentStep = steps;
        return path[0][currentStep];
    }
    public float getY() {
        if(currentStep > steps)
            currentStep = steps;
        return path[1][currentStep];
    }

    /**
     * Skips a null or already dead unit. Health at or below zero marks the unit dead, facing its
     * current direction, and records a DeathUnit for it.
     */
    public void hitGroundOrTarget(SoldierBase enemyUnit, List<DeathUnit> deadUnits) {
        if(enemyUnit != null && !enemyUnit.dead) {
            enemyUnit.health -= attack;
            if(enemyUnit.health <= 0) {
                enemyUnit.setDead(enemyUnit.directionRight);
                deadUnits.add(new DeathUnit(enemyUnit));
            }
        }
    }
    public Bitmap getBitmap() {
        switch (type) {
            case ARROW:
                if(!trajectory) return BitmapManager.loadBitmap("arrow", !left);
                else {
                    // With unitBelow no sprite is returned for steps 0–4. Otherwise steps 0–4 use
                    // the upward sprite, step 5 the level one and steps 6–10 the downward one,
                    // each mirrored by !left.
                    if (unitBelow && currentStep < halfSteps)
                        return null;
                    if (currentStep < halfSteps)
                        return BitmapManager.loadBitmap("arrow_up_45", !left);
                    else if (currentStep == halfSteps)
                        return BitmapManager.loadBitmap("arrow", !left);
                    else
                        return BitmapManager.loadBitmap("arrow_down_45", !left);
                }
        }
        return null;

    }

    /**
     * Distance covered under constant acceleration: v·t + ½·a·t².
     */
    public static double displacement(double initialVelocity, double time, double acceleration) {
        return initialVelocity*time + .5*acceleration*time*time;
    }

    @Override
    public boolean canCountCoordinates() {
        return true;
    }

    @Override
    public int getMappableX() {
        return (int)getX();
    }
    @Override
    public int getMappableY() {
        return (int)getY();
    }
    @Override
    public boolean isUserArmyForMappable() {
        return userArmy;
    }

    /**
     * ARROW is the only kind, so getBitmap's final null is reached only through the unitBelow
     * case.
     */
    enum PROJECTILE_TYPE {
        ARROW
    }

}

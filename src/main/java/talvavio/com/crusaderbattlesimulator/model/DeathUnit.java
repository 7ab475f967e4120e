package talvavio.com.crusaderbattlesimulator.model;

import android.graphics.Bitmap;

/**
 * What a fallen soldier leaves on the battlefield: its dead sprite where it fell.
 */
public class DeathUnit {
    public final float x, y;
    public final Bitmap bitmap;

    public DeathUnit(SoldierBase soldier) {
        x = soldier.x;
        y = soldier.y;
        bitmap = soldier.bitmap;
    }
}

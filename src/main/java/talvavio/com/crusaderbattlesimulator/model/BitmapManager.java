/*
 * Loads soldier sprites from drawable resources, mirrors them when a soldier faces left, and
 * caches each result in a static map so that each name and direction pair is decoded once. The
 * public assignAnimation picks an image prefix and frame counts from the soldier's base type and
 * subtype name. The private overload turns the animation state into a resource name, and
 * setAnimation steps the soldier's frame counter. All state is static: every caller shares the
 * cache and the flip matrix, and each call writes soldier.bitmap and may change
 * soldier.animationNumber.
 */
package talvavio.com.crusaderbattlesimulator.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.util.HashMap;

import talvavio.com.crusaderbattlesimulator.Application;

public class BitmapManager {
    public static final int MAP_COUNT = 4;
    /**
     * Keys are the image name with "true" or "false" appended, so the right-facing copy and the
     * mirrored copy of one image are stored separately. Nothing here removes entries, so every
     * decoded bitmap stays referenced for the life of the class.
     */
    private static HashMap<String, Bitmap> bitmapMap = new HashMap<>();
    /**
     * Every mirrored load shares this matrix; the static block gives it a scale of -1 on x and 1
     * on y, which reflects an image across the vertical axis.
     */
    private static Matrix flipHorizontalMatrix = new Matrix();

    static {
        flipHorizontalMatrix.setScale(-1, 1);
    }

    // Gets the required bitmap and also flips it based on the direction right
    public static Bitmap loadBitmap(String imageName, boolean directionRight) {
        // Example: loadBitmap("templar_standing", false) looks up "templar_standingfalse", and a
        // hit returns the same Bitmap object as earlier calls without decoding again.
        Bitmap bitmap = bitmapMap.get(imageName + Boolean.toString(directionRight));
        if (bitmap == null) {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // With inScaled off, BitmapFactory keeps the image file's own pixel dimensions instead
            // of resizing it for the screen density.
            bfo.inScaled = false;
            // getIdentifier looks up the drawable by name in the app package and returns 0 when no
            // drawable has that name; a null result from decoding is logged with the image name
            // under the BITMAPMGR tag.
            bitmap = BitmapFactory.decodeResource(Application.getInstance().getResources()
                    , Application.getInstance().getResources().getIdentifier(imageName, "drawable", "talvavio.com.crusaderbattlesimulator"), bfo);
            if (bitmap == null)
                Log.e("BITMAPMGR", imageName);
            // Left-facing requests get a mirrored copy made through the shared matrix, and that
            // copy, not the decoded original, is what the cache stores under the false key.
            if (!directionRight) {
                flipHorizontalMatrix.postTranslate(bitmap.getWidth(), 0);
                // createBitmap with a matrix builds a new bitmap from the whole source area, and
                // passing false turns off filtering, so pixels are copied without smoothing.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flipHorizontalMatrix, false);
            }
            bitmapMap.put(imageName + Boolean.toString(directionRight), bitmap);
        }
        return bitmap;
    }

    // State and animation assignment for all units
    public static void assignAnimation(SoldierBase soldier, boolean directionRight, SoldierBase.ANIMATION_STATE state) {
        // Routing takes two steps: baseType picks which subtype enum to parse, then valueOf turns
        // soldier.subType.getSubType() back into that enum's constant (for CAV_TYPES getSubType
        // returns name(), so the string round-trips exactly). valueOf throws
        // IllegalArgumentException if the name is not a constant of the chosen enum, and a
        // constant with no case below leaves soldier.bitmap and animationNumber as they were.
        switch (soldier.baseType) {
            case MELEE:
                switch (MeleeBase.MELEE_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HOSPITALLER_SERGEANT_SWORD:
                        // Every melee entry uses 3 walk and 3 attack frames, so each prefix needs
                        // _move_1 to _move_3 and _attack_1 to _attack_3 drawables alongside
                        // _standing and _dead.
                        assignAnimation(soldier, directionRight, state, "hospitaller_dismounted_sergeant_sword", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_BANNER:
                        assignAnimation(soldier, directionRight, state, "hospitaller_flag", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_CHOSEN:
                        assignAnimation(soldier, directionRight, state, "hospitaller_knight_chosen_knight", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "hospitaller_knight", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "hospitaller_captain", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_MASTER:
                        assignAnimation(soldier, directionRight, state, "hospitaller_master", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_CHAPLAIN:
                        assignAnimation(soldier, directionRight, state, "hospitaller_chaplain", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_BANNER:
                        assignAnimation(soldier, directionRight, state, "templar_flag", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "templar", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_SERGEANT_SWORD:
                        assignAnimation(soldier, directionRight, state, "templar_dismounted_sergeant_sword", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "templar_captain", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_MASTER:
                        assignAnimation(soldier, directionRight, state, "templar_master", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_CHAPLAIN:
                        assignAnimation(soldier, directionRight, state, "templar_chaplain", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_CHOSEN:
                        assignAnimation(soldier, directionRight, state, "templar_chosen", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_CHOSEN_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "jerusalem_knight_chosen_knight", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_STANDARD:
                        assignAnimation(soldier, directionRight, state, "jerusalem_flag", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "jerusalem_knight", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_KNIGHT_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "jerusalem_knight_captain", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MAN_AT_ARMS:
                        assignAnimation(soldier, directionRight, state, "jerusalem_dismounted_sergeant_sword", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MARSHALL:
                        assignAnimation(soldier, directionRight, state, "jerusalem_knight_marshall", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_CHAPLAIN:
                        assignAnimation(soldier, directionRight, state, "jerusalem_chaplain", (byte) 3, (byte) 3);
                        break;
                    case TEUTON_STANDARD:
                        assignAnimation(soldier, directionRight, state, "teuton_flag", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_CHAPLAIN:
                        assignAnimation(soldier, directionRight, state, "teuton_chaplain", (byte) 3, (byte) 3);
                        break;
                    case TEUTON_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "teuton_captain", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "teuton_knight", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_CHOSEN_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "teuton_chosen", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_MASTER:
                        assignAnimation(soldier, directionRight, state, "teuton_master", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_SERGEANT_SWORDSMAN:
                        assignAnimation(soldier, directionRight, state, "teuton_sergeant_sword", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_EMIIR:
                        assignAnimation(soldier, directionRight, state, "saracen_emir", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_STANDARD:
                        assignAnimation(soldier, directionRight, state, "saracen_flag", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_AL_ASHAIR:
                        assignAnimation(soldier, directionRight, state, "saracen_alashair", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_ALHAQA:
                        assignAnimation(soldier, directionRight, state, "saracen_alhaqa", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_KHASSEKI:
                        assignAnimation(soldier, directionRight, state, "saracen_khasseki", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_IMAM:
                        assignAnimation(soldier, directionRight, state, "saracen_imam", (byte) 3, (byte) 3);
                        break;
                    case SULTAN:
                        assignAnimation(soldier, directionRight, state, "sultan", (byte) 3, (byte) 3);
                        break;

                }
                break;

            case RANGE:

                // Ranged units use the same naming scheme with 3 frames each way. For example, a
                // moving TEMPLAR_ARCHER loads templar_archer_move_1, _move_2 and _move_3, then
                // goes back to _move_1.
                switch (RangeBase.RANGE_TYPES.valueOf(soldier.subType.getSubType())) {
                    case TEMPLAR_ARCHER:
                        assignAnimation(soldier, directionRight, state, "templar_archer", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_MOUNTED_ARCHER:
                        assignAnimation(soldier, directionRight, state, "saracen_mounted_archer", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_ALBID_ALSHIRA:
                        assignAnimation(soldier, directionRight, state, "saracen_archer", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_ARCHER:
                        assignAnimation(soldier, directionRight, state, "jerusalem_archer", (byte) 3, (byte) 3);
                        break;
                    case TEUTON_ARCHER:
                        assignAnimation(soldier, directionRight, state, "teuton_archer", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_ARCHER:
                        assignAnimation(soldier, directionRight, state, "hospitaller_archer", (byte) 3, (byte) 3);
                        break;
                }
                break;

            case SPEAR:

                // Prefixes do not always follow the constant names; for example,
                // TEMPLAR_SERGEANT_SPEAR maps to templar_dismounted_sergeant. The string must
                // match the drawable file name exactly for getIdentifier to find it.
                switch (SpearBase.SPEAR_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HOSPITALLER_SERGEANT_SPEAR:
                        assignAnimation(soldier, directionRight, state, "hospitaller_spearman", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_SPEAR:
                        assignAnimation(soldier, directionRight, state, "saracen_spearman", (byte) 3, (byte) 3);
                        break;
                    case JERSUALEM_SPEARMAN:
                        assignAnimation(soldier, directionRight, state, "jerusalem_spearman", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_SERGEANT_SPEAR:
                        assignAnimation(soldier, directionRight, state, "templar_dismounted_sergeant", (byte) 3, (byte) 3);
                        break;
                    case TEUTON_SPEAR:
                        assignAnimation(soldier, directionRight, state, "teuton_spearman", (byte) 3, (byte) 3);
                        break;
                }
                break;

            case CAV:

                switch (CavBase.CAV_TYPES.valueOf(soldier.subType.getSubType())) {
                    case TEUTONIC_MOUNTED_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "teuton_mounted_knight", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_CHOSEN_MOUNTED_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "teuton_mounted_chosen_knight", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_MOUNTED_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "teuton_mounted_captain", (byte) 3, (byte) 3);
                        break;
                    case TEUTONIC_MOUNTED_MASTER:
                        assignAnimation(soldier, directionRight, state, "teuton_mounted_master", (byte) 3, (byte) 3);
                        break;
                    case SARACEN_MOUNTED_MAMLUK:
                        // The three Saracen mounted units pass 2 attack frames, so their attack
                        // cycle is _attack_1, _attack_2, then back to _attack_1, and they need no
                        // _attack_3 drawable.
                        assignAnimation(soldier, directionRight, state, "saracen_mounted_mamluk", (byte) 3, (byte) 2);
                        break;
                    case SARACEN_MOUNTED_EMIR:
                        assignAnimation(soldier, directionRight, state, "saracen_mounted_emir", (byte) 3, (byte) 2);
                        break;
                    case SARACEN_MOUNTED_SULTAN:
                        assignAnimation(soldier, directionRight, state, "saracen_mounted_sultan", (byte) 3, (byte) 2);
                        break;
                    case HOSPITALLER_MOUNTED_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "hospitaller_mounted_knight", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_MOUNTED_CHOSEN_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "hospitaller_chosen_mounted_knight", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_MOUNTED_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "hospitaller_mounted_knight_captain", (byte) 3, (byte) 3);
                        break;
                    case HOSPITALLER_MOUNTED_MASTER:
                        assignAnimation(soldier, directionRight, state, "hospitaller_master_mounted", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_MOUNTED_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "templar_mounted_knight", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_MOUNTED_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "templar_mounted_captain", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_MOUNTED_MASTER:
                        assignAnimation(soldier, directionRight, state, "templar_mounted_master", (byte) 3, (byte) 3);
                        break;
                    case TEMPLAR_MOUNTED_CHOSEN_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "templar_mounted_chosen_knight", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MOUNTED_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "jerusalem_mounted_knight", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MOUNTED_CAPTAIN:
                        assignAnimation(soldier, directionRight, state, "jerusalem_mounted_captain", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MOUNTED_MARSHALL:
                        assignAnimation(soldier, directionRight, state, "jerusalem_mounted_marshall", (byte) 3, (byte) 3);
                        break;
                    case JERUSALEM_MOUNTED_CHOSEN_KNIGHT:
                        assignAnimation(soldier, directionRight, state, "jerusalem_mounted_chosen_knight", (byte) 3, (byte) 3);
                        break;
                }

            default:
                break;
        }
    }

    private static void assignAnimation(SoldierBase soldier, boolean directionRight, SoldierBase.ANIMATION_STATE state,
                                        String imagePrefix, byte walkFrames, byte attackFrames) {
        // STANDING and DEAD each load one fixed image, "<prefix>_standing" or "<prefix>_dead", and
        // leave animationNumber alone. MOVING and ATTACKING hand a numbered prefix and the
        // matching frame count to setAnimation. A state with no case here changes nothing.
        switch (state) {
            case STANDING:
                soldier.bitmap = loadBitmap(imagePrefix + "_standing", directionRight);
                break;
            case MOVING:
                setAnimation(soldier, imagePrefix + "_move_", walkFrames, directionRight);
                break;
            case ATTACKING:
                setAnimation(soldier, imagePrefix + "_attack_", attackFrames, directionRight);
                break;
            case DEAD:
                soldier.bitmap = loadBitmap(imagePrefix + "_dead", directionRight);
        }
    }

    private static void setAnimation(SoldierBase soldier, String imageString, byte frameCount, boolean directionRight) {
        // The moving and attacking cycles share animationNumber, so this clamp also resets a
        // counter that the other cycle or a shorter frame count left out of range. Any value
        // outside 1..frameCount restarts at frame 1.
        if (soldier.animationNumber > frameCount || soldier.animationNumber < 1)
            soldier.animationNumber = 1;
        // Example: imageString "templar_move_" with animationNumber 2 loads "templar_move_2",
        // which is cached per direction like any other image.
        soldier.bitmap = loadBitmap(imageString + soldier.animationNumber, directionRight);
        // The counter is incremented after loading, so it names the next frame to show rather than
        // the current one. With 3 frames, successive calls load 1, 2, 3 and leave the counter at
        // 2, 3, 4, and the following call resets 4 to 1. Callers that read animationNumber right
        // after assignAnimation see this next-frame value.
        soldier.animationNumber++;
    }
}

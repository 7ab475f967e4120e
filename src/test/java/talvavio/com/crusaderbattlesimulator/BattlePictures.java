package talvavio.com.crusaderbattlesimulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.GraphicsMode;

import talvavio.com.crusaderbattlesimulator.activities.Battle;

/**
 * BattleTest with real pixels, saving target/battle-start.png and target/battle-mid.png; not in
 * the default run (native graphics has no Linux Arm build): mvn test -Dtest=BattlePictures
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattlePictures extends BattleTest {
    @Override
    void picture(Battle.BattlePanel panel, String fileName) {
        Bitmap bitmap = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        panel.render(new Canvas(bitmap));
        Host.save(bitmap, fileName);
    }
}

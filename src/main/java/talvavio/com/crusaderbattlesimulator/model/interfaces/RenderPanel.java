package talvavio.com.crusaderbattlesimulator.model.interfaces;

import android.graphics.Canvas;

/**
 * A panel that GameThread updates and draws once a frame.
 */
public interface RenderPanel {
    void update();
    void render(Canvas canvas);
}

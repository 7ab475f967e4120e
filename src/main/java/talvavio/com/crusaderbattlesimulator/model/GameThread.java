package talvavio.com.crusaderbattlesimulator.model;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import talvavio.com.crusaderbattlesimulator.model.interfaces.RenderPanel;

/**
 * Simulates a game loop
 * Renders the panel each frame, updating it first when updatePanel is set
 */
public class GameThread extends MyThread {

    private final int MAX_FPS = 10;    //desired fps
    private final int MAX_FRAME_SKIPS = 1;    //maximum frame skips
    private final int FRAME_PERIOD = 1000 / MAX_FPS;   //the frame period

    private boolean updatePanel = false;

    public SurfaceHolder surfaceHolder;
    public RenderPanel gamePanel;

    public GameThread(SurfaceHolder surfaceHolder, RenderPanel gamePanel) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    public GameThread(SurfaceHolder surfaceHolder, RenderPanel gamePanel, boolean updatePanel) {
        this(surfaceHolder, gamePanel);
        this.updatePanel = updatePanel;
    }

    @Override
    public void run() {

        //initialized the game loop
        long beginTime; // the time when the cycle begun
        long timeDiff; // the time it took for the cycle to execute
        int sleepTime; // ms to sleep to ensure the selected FPS is reached
        int framesSkipped; // number of frames being skipped

        Canvas canvas;

        // The whole loop holds this thread's monitor until running turns false, so other code that
        // synchronizes on this thread object waits until the loop exits.
        synchronized (this){
            while (running) {
                canvas = null;

                try {

                    canvas = this.surfaceHolder.lockCanvas();
                    // A null canvas means the surface cannot be drawn yet; the frame is retried,
                    // and the finally block posts nothing.
                    if (canvas == null)
                        continue;

                    // Holding the surface holder's lock stops other code that locks it from
                    // touching the panel mid-frame.
                    synchronized (this.surfaceHolder) {
                        beginTime = System.currentTimeMillis();
                        framesSkipped = 0;

                        // Update and render are skipped while an interrupt is pending on this
                        // thread.
                        if (updatePanel && !isInterrupted()) this.gamePanel.update();
                        if (!isInterrupted()) this.gamePanel.render(canvas);

                        timeDiff = System.currentTimeMillis() - beginTime;
                        // Whatever the frame did not use is slept away: a frame that takes 30 ms
                        // leaves 100 - 30 = 70 ms of sleep.
                        sleepTime = (int) (FRAME_PERIOD - timeDiff);

                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                        }

                        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS && running) {
                            sleepTime += FRAME_PERIOD;
                            framesSkipped++;
                        }

                    }

                } finally {
                    // Only a canvas that was actually locked is posted back, so every lock is
                    // paired with exactly one unlock.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

            }

        }
    }
}

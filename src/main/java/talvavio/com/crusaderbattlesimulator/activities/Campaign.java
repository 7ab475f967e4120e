package talvavio.com.crusaderbattlesimulator.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import talvavio.com.crusaderbattlesimulator.Dialogs.ViewArmyAndPurchaseMenu;
import talvavio.com.crusaderbattlesimulator.Utils;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.CampaignHolder;
import talvavio.com.crusaderbattlesimulator.model.Fortification;
import talvavio.com.crusaderbattlesimulator.model.GameThread;
import talvavio.com.crusaderbattlesimulator.model.MyThread;
import talvavio.com.crusaderbattlesimulator.model.interfaces.RenderPanel;
import talvavio.com.crusaderbattlesimulator.view_model.MapArmy;

/**
 * The campaign map: forts and armies of both sides, drawn and moved by GameThread. A tap on one of
 * the player's armies opens its purchase menu, a tap elsewhere sends the selected army there, and
 * a player's army that meets an enemy army fights it on the battle screen. The campaign is saved to
 * SAVE_FILE when the screen pauses and read back when it is created.
 */
public class Campaign extends AppCompatActivity {

    public static final String SAVE_FILE = "campaign.json";
    public static final int BATTLE_REQUEST = 1;
    // The map in map units (drawn scaleFactor pixels each); forts and armies stand inside it
    public static final int WORLD_WIDTH = 400, WORLD_HEIGHT = 250;
    // An army marches SPEED units a frame, takes a fort within REACH, meets an enemy within MEET
    public static final float SPEED = 0.5f, REACH = 8, MEET = 10, TAP = 12;
    private static final float FORT_SIZE = 8, ARMY_SIZE = 5;

    public CampaignHolder holder;
    public MapPanel panel;
    public MapArmy selected;
    // While paused the map is drawn but does not move: a menu is open or a battle is being fought
    public volatile boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(SAVE_FILE)))) {
            holder = new CampaignHolder(Utils.readArmy(reader));
        } catch (Exception ex) {
            // No saved campaign (or one that cannot be read): a new one starts
            holder = newCampaign();
        }
        // A campaign with no army of the player's left is over: a new one starts
        if (holder.userArmies.isEmpty()) holder = newCampaign();
        panel = new MapPanel(this);
        setContentView(panel);
    }

    /**
     * The player's fort on the left with an army of only a commander, neutral forts in the middle,
     * and the enemy's forts on the right, each with an army.
     */
    public static CampaignHolder newCampaign() {
        CampaignHolder h = new CampaignHolder();
        h.fortifications.add(new Fortification(40, 125, Fortification.FortState.USER));
        h.fortifications.add(new Fortification(150, 50, Fortification.FortState.NEUTRAL));
        h.fortifications.add(new Fortification(150, 200, Fortification.FortState.NEUTRAL));
        h.fortifications.add(new Fortification(250, 125, Fortification.FortState.NEUTRAL));
        h.fortifications.add(new Fortification(360, 60, Fortification.FortState.ENEMY));
        h.fortifications.add(new Fortification(360, 190, Fortification.FortState.ENEMY));
        h.userArmies.add(new MapArmy(Army.emptyArmy(Army.ARMY_TYPES.TEMPLAR), 40, 125));
        for (Fortification fort : h.fortifications) {
            if (fort.state == Fortification.FortState.ENEMY)
                h.enemyArmies.add(new MapArmy(Army.buildArmyOfSize("Saracen Army", Army.ARMY_TYPES.SARACEN, 1), fort.x, fort.y));
        }
        h.userGold = 500;
        h.enemyGold = 500;
        return h;
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (panel.getHolder()) {
            try (OutputStreamWriter writer = new OutputStreamWriter(openFileOutput(SAVE_FILE, MODE_PRIVATE))) {
                writer.write(holder.toJSON().toString());
            } catch (Exception ex) {
                Toast.makeText(this, "Could not save campaign", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void pause() {
        paused = true;
        panel.thread = (GameThread) MyThread.setRunningCreateIfTerminated(panel.thread, false, panel);
    }

    /**
     * Goes on with the map; called when the army menu closes and after a battle.
     */
    public void resume() {
        paused = false;
        // Without a surface there is nothing to draw on: surfaceCreated starts the map then
        if (panel.surfaceReady)
            panel.thread = (GameThread) MyThread.setRunningCreateIfTerminated(panel.thread, true, panel);
    }

    /**
     * The first player's army that stands within MEET of an enemy army, and that enemy army.
     */
    public MapArmy[] meeting() {
        for (MapArmy user : holder.userArmies) {
            for (MapArmy enemy : holder.enemyArmies) {
                if (Math.hypot(user.x - enemy.x, user.y - enemy.y) < MEET) return new MapArmy[]{user, enemy};
            }
        }
        return null;
    }

    /**
     * The battle's result: the loser leaves the map and the winner goes on with the army the battle
     * returned, its dead removed. The pair is found again by meeting(), since the map stood still.
     * When the player has no army left, the campaign is lost and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BATTLE_REQUEST) return;
        synchronized (panel.getHolder()) {
            MapArmy[] fight = meeting();
            if (fight != null && resultCode == RESULT_OK && data != null) {
                boolean playerWon = data.getBooleanExtra("playerWon", false);
                MapArmy winner = playerWon ? fight[0] : fight[1];
                if (playerWon) {
                    holder.enemyArmies.remove(fight[1]);
                } else {
                    holder.userArmies.remove(fight[0]);
                    if (selected == fight[0]) selected = null;
                }
                Army army = (Army) data.getSerializableExtra(playerWon ? "playerArmy" : "enemyArmy");
                if (army != null) winner.army = army;
                winner.army.reinitalizeAfterCampaignBattle();
            }
        }
        if (holder.userArmies.isEmpty()) {
            Toast.makeText(this, "Campaign lost - all your armies have fallen", Toast.LENGTH_LONG).show();
            finish();
        } else {
            resume();
        }
    }

    public class MapPanel extends SurfaceView implements RenderPanel, SurfaceHolder.Callback, MyThread.MyThreadCallback {
        public GameThread thread;
        volatile boolean surfaceReady;
        private final ScaleGestureDetector scaleDetector;
        private final int touchSlop;
        private float lastX, lastY;
        private boolean dragged;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapPanel(Context context) {
            super(context);
            getHolder().addCallback(this);
            thread = (GameThread) onCreate();
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            outline.setStyle(Paint.Style.STROKE);
            paint.setTextSize(20 * getResources().getDisplayMetrics().density);
            // Pinching zooms about the fingers: the map point under the focus stays under it
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(1, Math.min(10, holder.scaleFactor * detector.getScaleFactor()));
                    float change = scale / holder.scaleFactor;
                    holder.mPosX = detector.getFocusX() - (detector.getFocusX() - holder.mPosX) * change;
                    holder.mPosY = detector.getFocusY() - (detector.getFocusY() - holder.mPosY) * change;
                    holder.scaleFactor = scale;
                    return true;
                }
            });
        }

        @Override
        public MyThread onCreate() {
            GameThread created = new GameThread(getHolder(), this, true);
            created.running = true;
            return created;
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceReady = true;
            // A thread that was never started runs; an old one ends and a new one replaces it
            thread.running = thread.getState() == Thread.State.NEW;
            thread = (GameThread) MyThread.startOrCreate(thread, this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceReady = false;
            thread = (GameThread) MyThread.setRunningCreateIfTerminated(thread, false, this);
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
            }
        }

        /**
         * One frame: pay, enemy armies pick their targets, every army steps toward its destination
         * and takes the forts it reaches, and a meeting of hostile armies starts a battle.
         */
        @Override
        public void update() {
            if (paused) return;
            holder.goldUpdate();
            for (MapArmy enemy : holder.enemyArmies) headForNearest(enemy);
            for (MapArmy army : holder.userArmies) march(army, Fortification.FortState.USER);
            for (MapArmy army : holder.enemyArmies) march(army, Fortification.FortState.ENEMY);
            final MapArmy[] fight = meeting();
            if (fight != null) {
                pause();
                final Intent battle = new Intent(Campaign.this, Battle.class);
                battle.putExtra("playerArmy", fight[0].army);
                battle.putExtra("enemyArmy", fight[1].army);
                // Campaign.this: a View has a startActivityForResult of its own
                runOnUiThread(() -> Campaign.this.startActivityForResult(battle, BATTLE_REQUEST));
            }
        }

        // The nearest fort that is not the enemy's, or the nearest of the player's armies
        private void headForNearest(MapArmy enemy) {
            double best = Double.MAX_VALUE;
            for (Fortification fort : holder.fortifications) {
                double distance = Math.hypot(fort.x - enemy.x, fort.y - enemy.y);
                if (fort.state != Fortification.FortState.ENEMY && distance < best) {
                    best = distance;
                    enemy.destX = fort.x;
                    enemy.destY = fort.y;
                }
            }
            for (MapArmy army : holder.userArmies) {
                double distance = Math.hypot(army.x - enemy.x, army.y - enemy.y);
                if (distance < best) {
                    best = distance;
                    enemy.destX = army.x;
                    enemy.destY = army.y;
                }
            }
        }

        private void march(MapArmy army, Fortification.FortState side) {
            float dx = army.destX - army.x, dy = army.destY - army.y;
            float distance = (float) Math.hypot(dx, dy);
            if (distance <= SPEED) {
                army.x = army.destX;
                army.y = army.destY;
            } else {
                army.x += dx / distance * SPEED;
                army.y += dy / distance * SPEED;
            }
            for (Fortification fort : holder.fortifications) {
                if (Math.hypot(fort.x - army.x, fort.y - army.y) <= REACH) fort.state = side;
            }
        }

        @Override
        public void render(Canvas canvas) {
            canvas.drawColor(Color.rgb(40, 50, 30));
            canvas.save();
            canvas.translate(holder.mPosX, holder.mPosY);
            canvas.scale(holder.scaleFactor, holder.scaleFactor);
            paint.setColor(Color.rgb(205, 185, 130));
            canvas.drawRect(0, 0, WORLD_WIDTH, WORLD_HEIGHT, paint);
            outline.setStrokeWidth(1);
            for (Fortification fort : holder.fortifications) {
                paint.setColor(fort.state == Fortification.FortState.USER ? Color.rgb(30, 70, 200)
                        : fort.state == Fortification.FortState.ENEMY ? Color.rgb(190, 30, 30) : Color.GRAY);
                canvas.drawRect(fort.x - FORT_SIZE, fort.y - FORT_SIZE, fort.x + FORT_SIZE, fort.y + FORT_SIZE, paint);
                outline.setColor(Color.BLACK);
                canvas.drawRect(fort.x - FORT_SIZE, fort.y - FORT_SIZE, fort.x + FORT_SIZE, fort.y + FORT_SIZE, outline);
            }
            drawArmies(canvas, holder.userArmies, Color.rgb(120, 180, 255));
            drawArmies(canvas, holder.enemyArmies, Color.rgb(255, 150, 60));
            canvas.restore();
            paint.setColor(Color.BLACK);
            canvas.drawText("Gold: " + holder.userGold, paint.getTextSize() / 2, paint.getTextSize() * 1.5f, paint);
        }

        private void drawArmies(Canvas canvas, List<MapArmy> armies, int color) {
            for (MapArmy army : armies) {
                paint.setColor(color);
                canvas.drawCircle(army.x, army.y, ARMY_SIZE, paint);
                outline.setColor(army == selected ? Color.YELLOW : Color.BLACK);
                canvas.drawCircle(army.x, army.y, ARMY_SIZE, outline);
            }
        }

        /**
         * Dragging pans the map, pinching zooms it, and a touch that neither drags nor pinches is
         * a tap.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragged = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays down goes on panning from where it is
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stays);
                    lastY = event.getY(stays);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scaleDetector.isInProgress() || event.getPointerCount() > 1) break;
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    if (dragged || Math.hypot(dx, dy) > touchSlop) {
                        dragged = true;
                        holder.mPosX += dx;
                        holder.mPosY += dy;
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragged) tap(event.getX(), event.getY());
                    break;
            }
            return true;
        }

        /**
         * A tap on one of the player's armies selects it, pauses the map and opens its menu, which
         * calls resume() when it closes. A tap elsewhere sends the selected army there.
         */
        private void tap(float screenX, float screenY) {
            float x = (screenX - holder.mPosX) / holder.scaleFactor, y = (screenY - holder.mPosY) / holder.scaleFactor;
            synchronized (getHolder()) {
                for (MapArmy army : holder.userArmies) {
                    if (Math.hypot(army.x - x, army.y - y) <= TAP) {
                        selected = army;
                        pause();
                        ViewArmyAndPurchaseMenu.newInstance(army.army, holder).show(Campaign.this.getFragmentManager(), "ARMY_MENU");
                        return;
                    }
                }
                if (selected != null) {
                    selected.destX = Math.max(0, Math.min(WORLD_WIDTH, x));
                    selected.destY = Math.max(0, Math.min(WORLD_HEIGHT, y));
                }
            }
        }
    }
}

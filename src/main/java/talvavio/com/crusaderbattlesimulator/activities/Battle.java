/*
 * Fights one battle between two armies on a SurfaceView. The activity loads the armies, either
 * from serialized extras or from saved files, and hands them to BattlePanel. BattlePanel deploys
 * both sides and lets a GameThread call update and render under the panel's lock. Each update
 * rebuilds the coordinate map, moves both armies and the projectiles, and ends the battle when
 * either side has no living soldier, returning the result to the caller. Taps on the player's
 * soldiers open OrderDialog for their company.
 */
package talvavio.com.crusaderbattlesimulator.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import talvavio.com.crusaderbattlesimulator.Dialogs.OrderDialog;
import talvavio.com.crusaderbattlesimulator.UiHelper;
import talvavio.com.crusaderbattlesimulator.Utils;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.CoordinateMap;
import talvavio.com.crusaderbattlesimulator.model.CoordinateThread;
import talvavio.com.crusaderbattlesimulator.model.DeathUnit;
import talvavio.com.crusaderbattlesimulator.model.GameThread;
import talvavio.com.crusaderbattlesimulator.model.MyThread;
import talvavio.com.crusaderbattlesimulator.model.RangeProjectile;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;
import talvavio.com.crusaderbattlesimulator.model.interfaces.RenderPanel;

/**
 * The battle screen. Extras: playerArmyFile/enemyArmyFile (1-based file numbers) or
 * playerArmy/enemyArmy (Army objects). The result holds playerWon and both armies after the battle.
 */
public class Battle extends AppCompatActivity {

    /**
     * Positions are kept in these world units; render scales them to the canvas and onTouchEvent
     * scales taps back.
     */
    public static final int WORLD_WIDTH = 1600, WORLD_HEIGHT = 900;
    /**
     * ROWS is the most soldiers per deployment column, SPACING the world distance between rows,
     * HIT_RADIUS how near a landing projectile must be to strike, and TAP_RADIUS how near a tap
     * must be to a soldier.
     */
    private static final int ROWS = 25, SPACING = 32, HIT_RADIUS = 30, TAP_RADIUS = 40;

    public BattlePanel panel;

    /**
     * Reads Army<fileNum>.json from private storage; a missing or malformed file throws, and the
     * reader is closed either way. BattleOptions also calls it to list army names.
     */
    public static Army readArmy(Context context, int fileNum) throws IOException, JSONException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("Army" + fileNum + ".json")))) {
            return new Army(Utils.readArmy(reader));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Army player = (Army) intent.getSerializableExtra("playerArmy");
        Army enemy = (Army) intent.getSerializableExtra("enemyArmy");
        try {
            // Army extras win over file numbers; an absent file number defaults to 1.
            if (player == null) player = readArmy(this, intent.getIntExtra("playerArmyFile", 1));
            if (enemy == null) enemy = readArmy(this, intent.getIntExtra("enemyArmyFile", 1));
        } catch (IOException | JSONException e) {
            // On a read failure the screen closes with no result and no panel, which onPause and
            // onResume allow for.
            finish();
            return;
        }
        panel = new BattlePanel(this, player, enemy);
        setContentView(panel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (panel != null) panel.setRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panel != null) panel.setRunning(true);
    }

    /**
     * Companies stand in columns, honour guard at the back: the player's on the left, facing right.
     */
    private static void deploy(Army army, boolean userArmy) {
        // Each company takes ceil(size / ROWS) columns; companies of 30 and 10 soldiers need 2 + 1
        // = 3.
        int columns = 0;
        for (int c = 0; c < army.getLogicalCompanyNumber(); c++) {
            columns += (army.getLogicalCompany(c).getSize() + ROWS - 1) / ROWS;
        }
        // The column gap shrinks so all columns fit within 700 units: 3 columns keep the full 32
        // and 40 columns get 17.5. max(1, ...) keeps an empty army from dividing by zero.
        float gap = Math.min(SPACING, 700f / Math.max(1, columns));
        int column = 0;
        for (int c = 0; c < army.getLogicalCompanyNumber(); c++) {
            Company company = army.getLogicalCompany(c);
            company.setCurrentOrder(userArmy ? Company.CompanyOrder.HOLD : Company.CompanyOrder.ADVANCE);
            List<SoldierBase> soldiers = company.getCompanySoldiers();
            // Each company's column is centred vertically: 25 or more soldiers start at (900 - 24
            // * 32) / 2 = 66, and five soldiers at (900 - 4 * 32) / 2 = 386.
            float top = (WORLD_HEIGHT - (Math.min(soldiers.size(), ROWS) - 1) * SPACING) / 2f;
            for (int i = 0; i < soldiers.size(); i++) {
                SoldierBase soldier = soldiers.get(i);
                float x = 50 + (column + i / ROWS) * gap;
                soldier.x = userArmy ? x : WORLD_WIDTH - x;
                soldier.y = top + (i % ROWS) * SPACING;
                soldier.userArmy = userArmy;
                soldier.directionRight = userArmy;
                soldier.attacking = false;
                // Clearing the bitmap makes render assign a fresh standing animation from the new
                // direction.
                soldier.bitmap = null;
            }
            column += (soldiers.size() + ROWS - 1) / ROWS;
        }
    }

    public class BattlePanel extends SurfaceView implements RenderPanel, SurfaceHolder.Callback {
        public final Army playerArmy, enemyArmy;
        public final List<RangeProjectile> projectiles = new ArrayList<>();
        public GameThread thread;
        private final List<SoldierBase> soldiers = new ArrayList<>();
        private final List<DeathUnit> deathUnits = new ArrayList<>();
        private final CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        private SurfaceHolder holder;
        /**
         * Set by end on the thread running update, and read on the UI thread by taps and lifecycle
         * calls.
         */
        private volatile boolean over;
        private final RectF place = new RectF();
        private float scaleX, scaleY;
        private final MyThread.MyThreadCallback create = () -> {
            GameThread created = new GameThread(holder, this, true);
            created.running = true;
            return created;
        };

        BattlePanel(Context context, Army playerArmy, Army enemyArmy) {
            super(context);
            this.playerArmy = playerArmy;
            this.enemyArmy = enemyArmy;
            deploy(playerArmy, true);
            deploy(enemyArmy, false);
            soldiers.addAll(playerArmy.getWholeArmy());
            soldiers.addAll(enemyArmy.getWholeArmy());
            holder = getHolder();
            holder.addCallback(this);
        }

        void setRunning(boolean running) {
            // A finished battle is never restarted, even when the activity resumes.
            thread = (GameThread) MyThread.setRunningCreateIfTerminated(thread, running && !over, create);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.holder = holder;
            // Does nothing once the battle is over or while the current thread is in any state but
            // TERMINATED; otherwise a thread is created if none exists, then started or replaced.
            if (over || (thread != null && thread.getState() != Thread.State.TERMINATED)) return;
            if (thread == null) thread = (GameThread) create.onCreate();
            thread = (GameThread) MyThread.startOrCreate(thread, create);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setRunning(false);
            try {
                // Waits up to a second for the thread to stop before the surface goes away; an
                // interrupt just ends the wait.
                if (thread != null) thread.join(1000);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public synchronized void update() {
            if (over) return;
            map.update(soldiers);
            playerArmy.update(false, map, WORLD_WIDTH, WORLD_HEIGHT, enemyArmy, deathUnits, projectiles);
            enemyArmy.update(true, map, WORLD_WIDTH, WORLD_HEIGHT, playerArmy, deathUnits, projectiles);
            Iterator<RangeProjectile> iterator = projectiles.iterator();
            // Projectiles move one step per update. A finished one lands on the nearest soldier
            // within HIT_RADIUS and is removed through the iterator, since removing it inside a
            // for-each loop would throw.
            while (iterator.hasNext()) {
                RangeProjectile projectile = iterator.next();
                projectile.update();
                if (projectile.currentStep >= RangeProjectile.steps) {
                    projectile.hitGroundOrTarget(CoordinateThread.getClosestSoldierForSoldier(projectile, map, HIT_RADIUS), deathUnits);
                    iterator.remove();
                }
            }
            if (playerArmy.getArmySizeAlive() == 0 || enemyArmy.getArmySizeAlive() == 0) end();
        }

        private void end() {
            // Set first, so further updates return at once and setRunning never revives the
            // thread.
            over = true;
            if (thread != null) thread.running = false;
            // If both sides fall in the same update, the player has nothing alive and counts as
            // defeated.
            final boolean playerWon = playerArmy.getArmySizeAlive() > 0;
            String message = playerWon ? "Victory! " + playerArmy.armyName + " has won the battle."
                    : "Defeat! " + enemyArmy.armyName + " has won the battle.";
            // The dialog is shown on the UI thread. Its OK button returns RESULT_OK with the
            // winner flag and both armies, which Campaign.onActivityResult reads.
            runOnUiThread(() -> UiHelper.showMessageDialogWithCallbackWithPOSCallback(Battle.this, false, message, "OK", (dialog, which) -> {
                Intent result = new Intent();
                result.putExtra("playerWon", playerWon);
                result.putExtra("playerArmy", playerArmy);
                result.putExtra("enemyArmy", enemyArmy);
                setResult(RESULT_OK, result);
                finish();
            }));
        }

        @Override
        public synchronized void render(Canvas canvas) {
            canvas.drawColor(Color.rgb(122, 140, 70));
            scaleX = canvas.getWidth() / (float) WORLD_WIDTH;
            scaleY = canvas.getHeight() / (float) WORLD_HEIGHT;
            for (DeathUnit deathUnit : deathUnits) draw(canvas, deathUnit.bitmap, deathUnit.x, deathUnit.y);
            for (SoldierBase soldier : soldiers) {
                if (soldier.dead) continue;
                if (soldier.bitmap == null)
                    SoldierBase.assignAnimation(soldier, !soldier.directionRight, SoldierBase.ANIMATION_STATE.STANDING);
                draw(canvas, soldier.bitmap, soldier.x, soldier.y);
            }
            for (RangeProjectile projectile : projectiles) draw(canvas, projectile.getBitmap(), projectile.getX(), projectile.getY());
        }

        // Draws the bitmap centred on the world point, scaled to the canvas
        private void draw(Canvas canvas, Bitmap bitmap, float x, float y) {
            if (bitmap == null) return;
            float halfWidth = bitmap.getWidth() / 2f, halfHeight = bitmap.getHeight() / 2f;
            // Bitmap size also counts in world units, so it is scaled too: a 40 by 40 bitmap at
            // (800, 450) with scale 0.5 fills (390, 215) to (410, 235).
            place.set((x - halfWidth) * scaleX, (y - halfHeight) * scaleY, (x + halfWidth) * scaleX, (y + halfHeight) * scaleY);
            canvas.drawBitmap(bitmap, null, place, null);
        }

        /**
         * A tap on or near one of the player's living soldiers opens the order dialog of its company.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP acts, and returning true for every event keeps the gesture coming to
            // this view. The zero-width check keeps the division below from failing.
            if (event.getAction() != MotionEvent.ACTION_UP || over || getWidth() == 0) return true;
            // Example: a tap at (400, 225) on an 800 by 450 view lands at world point (800, 450).
            float x = event.getX() * WORLD_WIDTH / getWidth(), y = event.getY() * WORLD_HEIGHT / getHeight();
            float closest = TAP_RADIUS;
            Company tapped = null;
            for (int c = 0; c < playerArmy.getLogicalCompanyNumber(); c++) {
                for (SoldierBase soldier : playerArmy.getLogicalCompany(c).getCompanySoldiers()) {
                    float distance = (float) Math.hypot(soldier.x - x, soldier.y - y);
                    // Only a strictly nearer living soldier within TAP_RADIUS replaces the current
                    // pick, so on a tie the first one found stays.
                    if (!soldier.dead && distance < closest) {
                        closest = distance;
                        tapped = playerArmy.getLogicalCompany(c);
                    }
                }
            }
            if (tapped != null) {
                Company company = tapped;
                // The method reference becomes the OrderCallback, so the chosen order goes
                // straight to that company.
                OrderDialog.newInstance(Company.getName(company, playerArmy.getLogicalArmyCompanyNum(company)), company::setCurrentOrder)
                        .show(getFragmentManager(), "ORDER");
            }
            return true;
        }
    }
}

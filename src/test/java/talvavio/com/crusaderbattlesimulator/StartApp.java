/*
 * Runs the main activity under Robolectric with native rendering on a 360x640dp xhdpi screen, then
 * hands its root view to Host for saving. Host.prepare must run before the activity is built, and
 * gets the application and a billing service that reports no purchases.
 */
package talvavio.com.crusaderbattlesimulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app's main screen under Robolectric and saves it as target/main-menu.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() {
        Host.prepare(RuntimeEnvironment.getApplication(), new UnpaidBillingService());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything posted to the main looper during setup, so that work is done before the
        // view is saved.
        shadowOf(Looper.getMainLooper()).idle();
        Host.save(activity.getWindow().getDecorView(), "main-menu.png");
    }
}

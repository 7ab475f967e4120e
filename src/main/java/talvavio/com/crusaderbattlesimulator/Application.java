package talvavio.com.crusaderbattlesimulator;

/**
 * The app's application object, reachable from code that has no Context (BitmapManager).
 */
public class Application extends android.app.Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }
}

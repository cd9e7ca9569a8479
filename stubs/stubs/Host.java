// The host the app runs on here: registers the stand-ins for the outside services (each stand-in
// file says what it stands for), grants the runtime permissions a user would grant and declares
// the device's touch screen.
package stubs;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.pridanex.scout.callscreening.permission.PermissionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    /** App singletons; Robolectric keeps static fields across tests, a new process does not. */
    private static final String[] SINGLETONS = {
            "app.alrivex.state.SpccClient",
            "com.pridanex.scout.callscreening.repository.LocalRepository",
            "com.pridanex.scout.callscreening.repository.MessageRepository",
            "com.pridanex.scout.callscreening.repository.PreferenceStore",
            "com.pridanex.scout.callscreening.repository.ScoutServiceClient",
            "com.pridanex.scout.callscreening.receiver.CallStateHandler",
            "com.pridanex.scout.callscreening.receiver.SmsNotifier"};

    private static Application installed;
    private static ScoutService scout;

    private Host() {
    }

    /** Registers all stand-ins for this app and grants its runtime permissions. */
    public static void install(Application app) {
        if (installed == app) {
            return;
        }
        installed = app;
        spcc();
        blockedNumbers().attach(app);
        scout = ScoutService.register(app);
        SmsMmsProvider.register();
        ContactsProviderStub.register();
        CallLogProviderStub.register();
        shadowOf(app).grantPermissions(PermissionManager.getAllPermissions());
        // A device declares the touch-screen feature when its screen takes touch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN,
                app.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH);
    }

    /**
     * Brings up the device's own services before the app process starts, in a fresh process.
     * Call it before preparing host data: under Robolectric any SQLite use creates the app.
     */
    public static void device() {
        if (RuntimeEnvironment.application == null) {
            newProcess();
            // A device that boots anew: Robolectric keeps ServiceManager's entries across tests.
            SpccService.register();
        }
        spcc();
        blockedNumbers();
    }

    /**
     * Starts the app the way Android does, on a host whose services are already up: the
     * Application from the manifest is created and its onCreate runs. Needs
     * {@code @LazyApplication(LazyLoad.ON)} on the test so that the host is set up first.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Application> T start() {
        device();
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        return (T) app;
    }

    /** Clears the app's singletons, as a new process would have them. */
    public static void newProcess() {
        for (String name : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                // not in the build yet
            }
        }
    }

    /** The SPCC system service (registered if it is not). */
    public static SpccService spcc() {
        SpccService service = SpccService.current();
        return service != null ? service : SpccService.register();
    }

    /** The system blocked-numbers provider (registered if it is not). */
    public static BlockedNumberProvider blockedNumbers() {
        BlockedNumberProvider provider = BlockedNumberProvider.current();
        return provider != null ? provider : BlockedNumberProvider.register();
    }

    /** The Scout app service handed out to the installed app. */
    public static ScoutService scout() {
        return scout;
    }
}

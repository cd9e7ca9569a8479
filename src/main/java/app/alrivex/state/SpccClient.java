/*
 * Holds one process-wide link to a system service. The constructor looks the service up through
 * connect and registers the app's package together with a Binder token. It then registers
 * ConnectionStateReceiver, so later state broadcasts update the connected flag and trigger a
 * reconnect. createModule builds helper objects around the current service interface, most of them
 * also given the context.
 */
package app.alrivex.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import app.cache.AppCacheManager;
import app.config.ConfigHolder;
import app.bridalio.BridalioClient;
import app.holder.ServiceHolder;
import app.service.ServiceContextHolder;
import app.service.CallController;
import app.service.ServiceWrapper;
import app.settings.SettingsHolder;
import app.settings.SettingsWrapper;
import app.sms.calllog.CallLogHelper;
import app.sms.contacts.ContactHelper;
import app.sms.messages.MessageHelper;
import app.sms.notify.NotificationHelper;
import app.sms.permission.PermissionHelper;
import app.sms.role.DefaultSmsManager;
import app.telephony.TelephonyHelper;
import app.alrivex.aidl.SpccServiceInterface;

public class SpccClient {

    /**
     * Package name held for the service library; never read.
     */
    private final String libPackage = "com.sonimtech.spcc";

    private final BroadcastReceiver stateReceiver;

    private final IntentFilter stateFilter = new IntentFilter("spcc_system_service_connection_state");

    /**
     * Created once per client, so every reconnect sends the same token object along with the
     * package name.
     */
    private final Binder token;

    private final Context context;

    private SpccServiceInterface connector;

    /**
     * Package-private so ConnectionStateReceiver can write it. It starts false and is set only by
     * broadcasts, never by connect itself.
     */
    boolean connected = false;

    /**
     * Stays null for instances made by getInstance, which passes no listener; the receiver checks
     * for null before calling it.
     */
    StateListener listener = null;

    private static SpccClient instance;

    private SpccClient(Context context, StateListener listener) {

        token = new Binder();

        stateReceiver = new ConnectionStateReceiver(this);

        this.context = context;

        this.listener = listener;

        Log.v("SPCC_Lib", "Loaded SPCC Lib. VersionName:3.4.4");

        connect();

        // The state receiver is registered even if the first lookup failed, so the client
        // connects once the service comes up.
        context.registerReceiver(stateReceiver, stateFilter);

    }

    /**
     * Creates the client on the first call only; later calls return the same instance and ignore
     * their context argument.
     */
    public static SpccClient getInstance(Context context) {

        if(instance == null) {

            instance = new SpccClient(context, null);

        }

        return instance;

    }

    /**
     * Any failure, including a service that cannot be found, is printed and swallowed. The
     * constructor therefore still finishes, but connector may be left null.
     */
    final void connect() {

        try {

            Log.d("SPCC_LIB", "Build.VERSION.SDK_INT is " + Build.VERSION.SDK_INT);

            // From API 29 the system service is looked up through ServiceManager
            connector = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? (SpccServiceInterface.ServiceStub.asInterface(ServiceManager.getService("spccsystemservice"))) : (SpccServiceInterface.ServiceStub.asInterface((IBinder) context.getSystemService("spccsystemservice")));

            // Registration needs the looked-up interface. If the lookup yielded null, this call
            // throws and the catch below absorbs it.
            connector.setClientBinder(token, context.getPackageName());

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Maps a type number to a new helper, built fresh on each call. For example, 5 builds a
     * CallController from the interface alone, while 13 builds a MessageHelper that also receives
     * the context. Numbers outside 1 to 16 return null.
     */
    public Object createModule(int type) {

        Object module = null;

        switch(type) {

            case 1:
                module = new ServiceWrapper(connector);
                break;

            case 2:
                module = new SettingsWrapper(connector, context);
                break;

            case 3:
                module = new ConfigHolder(connector, context);
                break;

            case 4:
                module = new SettingsHolder(connector, context);
                break;

            case 5:
                module = new CallController(connector);
                break;

            case 6:
                module = new ServiceContextHolder(connector, context);
                break;

            case 7:
                module = new AppCacheManager(connector, context);
                break;

            case 8:
                module = new BridalioClient(connector);
                break;

            case 9:
                module = new TelephonyHelper(connector, context);
                break;

            case 10:
                module = new DefaultSmsManager(connector, context);
                break;

            case 11:
                module = new CallLogHelper(connector, context);
                break;

            case 12:
                module = new ContactHelper(connector, context);
                break;

            case 13:
                module = new MessageHelper(connector, context);
                break;

            case 14:
                module = new NotificationHelper(connector, context);
                break;

            case 15:
                module = new PermissionHelper(connector, context);
                break;

            case 16:
                module = new ServiceHolder(connector, context);
                break;

        }

        return module;

    }

}

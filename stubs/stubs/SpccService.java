// Stands in for the SPCC system service of the device firmware ("spccsystemservice", AIDL
// com.sonimtech.spccservice.aidl.IServiceInterface), which SpccClient looks up in ServiceManager.
package stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Telephony;

import app.alrivex.aidl.SpccServiceInterface;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

public class SpccService extends SpccServiceInterface.ServiceStub {
    static final String NAME = "spccsystemservice";
    static final String DESCRIPTOR = "com.sonimtech.spccservice.aidl.IServiceInterface";

    public IBinder clientBinder;
    public String clientPackage;
    /** The Bridalio auto-restart switch (transaction 27 sets it, 28 reads it). */
    public boolean bridalioEnabled;
    /** Apps registered with Bridalio: "package,stopApp,debugOn,appRestart". */
    public final List<String> bridalioApps = new ArrayList<>();
    /** Calls answered (transaction 14) and ended (transaction 15) for the client. */
    public int answeredCalls, endedCalls;

    /** Registers a new service instance under its name, as the firmware does when it (re)starts. */
    public static SpccService register() {
        SpccService service = new SpccService();
        ShadowServiceManager.addBinderService(NAME, SpccServiceInterface.class, service);
        // Robolectric attaches the service under its interface class name; clients look it up
        // by the AIDL descriptor.
        ((Binder) ServiceManager.getService(NAME)).attachInterface(service, DESCRIPTOR);
        return service;
    }

    /** The registered instance, or null. */
    static SpccService current() {
        IBinder binder = ServiceManager.getService(NAME);
        Object local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof SpccService ? (SpccService) local : null;
    }

    @Override
    public void setClientBinder(IBinder appBinder, String packageName) {
        clientBinder = appBinder;
        clientPackage = packageName;
    }

    @Override
    public void setDefaultSmsApplication(String packageName) {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(packageName);
    }

    @Override
    public void enableBridalio(String appName, boolean stopApp, boolean debugOn, boolean appRestart) {
        bridalioApps.add(appName + "," + stopApp + "," + debugOn + "," + appRestart);
    }

    @Override
    public void setServiceEnabled(boolean enableService) {
        bridalioEnabled = enableService;
    }

    @Override
    public boolean isBridalioEnabled() {
        return bridalioEnabled;
    }

    /** Transaction 15: ends the ringing or active call (CallStateHandler.endCall). */
    @Override
    public boolean endCall() {
        endedCalls++;
        return true;
    }

    /** Transaction 14: answers the ringing call (CallStateHandler.answerCall). */
    @Override
    public boolean answerRingingCall() {
        answeredCalls++;
        return true;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

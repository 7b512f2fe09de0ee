/*
 * Runs the app's services by hand in tests. start returns the configured Host, services are
 * created lazily through service and kept by class name, and settle loops until nothing is left in
 * the main looper, the start and stop queues or the self-stopped services. Binds are answered in
 * getServiceConnectionDataWrapper, which creates the service and counts the bind in bindsToSkip;
 * settle then drops as many queued start intents for that class without calling onStartCommand.
 * Tests call start in setUp, then sendStart, send and settle, and read live services with get.
 */
package com.torsano.bt.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothPbapClient;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.torsano.bt.service.stubs.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: what Android does for the app and Robolectric doesn't. It grants the manifest's
 * permissions, creates each of the app's services once when it is first started or bound, hands
 * every start to onStartCommand, destroys a stopped service and answers bindService with the live
 * service's binder. Robolectric uses it as its Instrumentation shadow (robolectric.properties), so
 * that a bind reaches it before the connection is answered.
 */
@Implements(Instrumentation.class)
public class Host extends ShadowInstrumentation {
    /**
     * Live services by class name; an entry exists from the first start or bind until destroy, and
     * get reports exactly these.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Per class, how many of the next queued start intents settle drops unhandled; each bind that
     * gets answered adds one.
     */
    private final Map<String, Integer> bindsToSkip = new HashMap<>();
    /**
     * The counter is shared by all services, so successive onStartCommand calls get startIds 1, 2,
     * 3 and so on.
     */
    private int startId;
    /** The stand-ins of the phone's hands-free and A2DP sides that the services get. */
    public final BluetoothHeadsetClient hfp = Shadow.newInstanceOf(BluetoothHeadsetClient.class);
    public final BluetoothA2dpSink a2dp = Shadow.newInstanceOf(BluetoothA2dpSink.class);
    /** An unattached PBAP client, the proxy that PhoneBookService needs to start a pull. */
    public final BluetoothPbapClient pbap = Shadow.newInstanceOf(BluetoothPbapClient.class);

    /**
     * The host of the running test, with the manifest's permissions granted, the stand-ins of the
     * phone's hands-free and A2DP sides and a PBAP client as profile proxies, and the contacts and
     * call-log provider.
     */
    public static Host start() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Grants every permission the manifest requests, so permission checks in the services
        // pass.
        app.grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Shadow.extract returns the configured Instrumentation shadow; if Host were not the
        // configured class, this assignment would throw ClassCastException.
        Host host = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // The proxies are registered before any service starts, so the services' getProfileProxy
        // requests receive these objects.
        adapter.setProfileProxy(BluetoothProfile.HEADSET_CLIENT, host.hfp);
        adapter.setProfileProxy(BluetoothProfile.A2DP_SINK, host.a2dp);
        adapter.setProfileProxy(BluetoothProfile.PBAP_CLIENT, host.pbap);
        // One provider class answers both the contacts authority and the call-log authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, CallLog.AUTHORITY);
        return host;
    }

    /** Sends the start broadcast and brings the services up. */
    public void sendStart() {
        // This goes through send, so the services it starts are created and started before it
        // returns.
        send(new Intent("com.torsano.bt.service.start_services"));
    }

    /** Sends a broadcast, as the system or the Bluetooth stack would, and lets the app handle it. */
    public void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /**
     * Runs the main looper and carries out the starts and stops that the app asked for, until
     * nothing is left to do.
     */
    public void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // The looper is idled first because receivers and handlers run on it and may queue new
            // starts or stops.
            looper.idle();
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                // For example, after two binds of one service, its next two start intents are
                // dropped and the third reaches onStartCommand.
                int skip = bindsToSkip.getOrDefault(name, 0);
                if (skip > 0) {
                    bindsToSkip.put(name, skip - 1);
                } else {
                    // service creates the service on its first start; later starts only run
                    // onStartCommand, always with flags 0.
                    service(intent).withIntent(intent).startCommand(0, ++startId);
                }
                // Each handled item restarts the loop, so the looper runs again before the next
                // item is taken.
                continue;
            }
            intent = app.getNextStoppedService();
            if (intent != null) {
                destroy(intent.getComponent().getClassName());
                continue;
            }
            // Self-stopped services are looked for only after both queues are empty; each pass
            // destroys one, the last one found, and then the loop repeats.
            String stopped = null;
            for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
                // isStoppedBySelf stays true, but destroy removes the entry from services, so a
                // service is never destroyed twice.
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    stopped = e.getKey();
                }
            }
            if (stopped == null) {
                // Returns only when the looper, both queues and the self-stopped services have no
                // work left.
                return;
            }
            destroy(stopped);
        }
    }

    /** The live service of that class, or null. */
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        // Null for a service that was never started or bound, or that has been destroyed.
        return controller == null ? null : cls.cast(controller.get());
    }

    private void destroy(String name) {
        // Removed before destroy so that get stops returning it; a name with no live service is
        // ignored, which covers stopping a service that never started.
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // The controller is built from the first intent that reaches this class; create
                // runs once here, and the controller is reused afterwards.
                controller = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                // A component that names a class missing from the classpath fails the test at
                // once.
                throw new IllegalArgumentException(name, e);
            }
            services.put(name, controller);
            controller.create();
        }
        return controller;
    }

    /** A bind of one of the app's services: create it and answer with its binder. */
    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only explicit intents for this app's package are answered here; every other intent gets
        // the default handling.
        if (component != null && component.getPackageName().equals(
                RuntimeEnvironment.getApplication().getPackageName())) {
            // onBind runs on every bind, even when the service already exists.
            IBinder binder = service(intent).get().onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            // merge with Integer::sum starts the count at 1 or adds 1, so repeated binds add up.
            bindsToSkip.merge(component.getClassName(), 1, Integer::sum);
        }
        return super.getServiceConnectionDataWrapper(intent);
    }
}

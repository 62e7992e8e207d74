/*
 * Makes play-services-location's fused location client work under Robolectric by answering its
 * binder calls from the shadow LocationManager. installed() clears the cached GoogleApiManager and
 * GmsClientSupervisor instances, installs com.google.android.gms and com.android.vending signed
 * with the certificate the library accepts, and maps the location service's bind intent to a
 * service broker. The broker's getService hands back a LocationService binder. Its onTransact
 * decodes the client's parcels for the last location, location updates and the settings check, and
 * answers through the client's callback binders. Because installed() clears client state, it
 * belongs at the start of a test, before any location client is created.
 */
package com.aldenor.orpheodroidui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's Google Play services, as far as the fused location provider of play-services-location asks
 * them: the app, signed by Google, and its location service, which answers over the binder protocol
 * with the locations of the device's LocationManager (Robolectric's shadow).
 */
public final class GooglePlayServices {

    /**
     * Interface descriptor that clients write as the token of each call and that onTransact
     * checks.
     */
    private static final String LOCATION_SERVICE = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    private GooglePlayServices() {
    }

    /** Installs Google Play services and the Play Store, and lets the app bind the location service. */
    public static void installed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: the app's clients no longer reach the services that a former test installed
        for (Class<?> singleton : List.of(GoogleApiManager.class, GmsClientSupervisor.class)) {
            // Each static field whose type is the class itself is set to null, dropping the
            // instance a former test cached so the next client builds one against this
            // installation.
            for (Field instance : singleton.getDeclaredFields()) {
                if (instance.getType() == singleton) {
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            }
        }
        // Both packages carry the same signature, built from the certificate bytes that
        // googleCertificate reads.
        Signature google = new Signature(googleCertificate());
        for (String name : List.of("com.google.android.gms", "com.android.vending")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 17_785_000;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            // Robolectric's package manager then reports the package as installed and enabled,
            // with that signature.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The bind intent that the location client sends, restricted to the gms package.
        Intent start = new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage("com.google.android.gms");
        IBinder locations = new LocationService((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Binding with that intent yields the broker, and its getService passes the
        // LocationService binder back through onPostInitComplete without looking at the request.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start, new ComponentName("com.google.android.gms", "LocationService"),
                new IGmsServiceBroker.Stub() {
                    @Override
                    public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                        callbacks.onPostInitComplete(0, locations, null);
                    }
                });
    }

    /** The certificate that play-services-basement takes for Google's. */
    private static byte[] googleCertificate() throws Exception {
        // Reads the first entry of a static array of certificate objects in play-services-basement
        // and returns its bytes through its getBytes method, both reached by reflection with
        // access checks turned off.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Object certificate = ((Object[]) certificates.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(certificate);
    }

    /** IGoogleLocationManagerService: the last location, location updates, the location settings. */
    private static final class LocationService extends Binder {

        private final LocationManager locationManager;
        /**
         * Listeners are keyed by the client's callback binder, so a later remove request carrying
         * the same binder finds the listener to unregister.
         */
        private final Map<IBinder, LocationListener> listeners = new HashMap<>();

        LocationService(LocationManager locationManager) {
            this.locationManager = locationManager;
            // A null owner makes queryLocalInterface return null, so clients take the parcel path
            // and every call lands in onTransact.
            attachInterface(null, LOCATION_SERVICE);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Parcel.enforceInterface throws SecurityException if the call's token is not this
            // descriptor.
            data.enforceInterface(LOCATION_SERVICE);
            switch (code) {
                case 21: // getLastLocation(packageName)
                    reply.writeNoException();
                    // A null last location is written as a single 0, the null marker of
                    // writeParcelable.
                    writeParcelable(reply, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    return true;
                case 59: // updateLocationRequest(LocationRequestUpdateData)
                    updateLocationRequest(data);
                    reply.writeNoException();
                    return true;
                case 63: // requestLocationSettingsDialog(request, ISettingsCallbacks, packageName): whether a provider is on
                    // Skips the request's presence marker, then jumps to the end position that its
                    // SafeParcel object header gives, which lands on the callback binder written
                    // after it.
                    data.readInt();
                    data.setDataPosition(SafeParcelReader.validateObjectHeader(data));
                    IBinder settingsCallbacks = data.readStrongBinder();
                    reply.writeNoException();
                    // The settings check succeeds when either the GPS or the network provider is
                    // enabled; otherwise the status tells the client that the change is
                    // unavailable.
                    boolean on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    call(settingsCallbacks, "com.google.android.gms.location.internal.ISettingsCallbacks",
                            new LocationSettingsResult(on ? Status.RESULT_SUCCESS : new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
                    return true;
                default:
                    // Other codes go to Binder's own handling, which answers the framework's
                    // built-in transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Adds (operation 1) or removes (2) an ILocationCallback, then tells the IFusedLocationProviderCallback. */
        private void updateLocationRequest(Parcel data) throws RemoteException {
            int operation = 0;
            IBinder callback = null;
            IBinder result = null;
            // The update data follows a presence marker and is a SafeParcel object: fields are
            // read until its end position, and unknown ones are skipped so that the read position
            // stays aligned.
            data.readInt();
            int end = SafeParcelReader.validateObjectHeader(data);
            while (data.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(data);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: operation = SafeParcelReader.readInt(data, header); break;
                    case 5: callback = SafeParcelReader.readIBinder(data, header); break;
                    case 6: result = SafeParcelReader.readIBinder(data, header); break;
                    default: SafeParcelReader.skipUnknownField(data, header);
                }
            }
            // Operation 1 adds a listener. Any other value, such as 2 or a missing field left at
            // 0, only removes one, and only when that callback is already registered.
            if (operation == 1) {
                IBinder locationCallback = callback;
                // LocationListener cannot throw checked exceptions, so a failed call is rethrown
                // unchecked; each location goes out as a one-element LocationResult.
                LocationListener listener = location -> {
                    try {
                        call(locationCallback, "com.google.android.gms.location.ILocationCallback", LocationResult.create(List.of(location)));
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                };
                listeners.put(callback, listener);
                // Registers on every enabled provider with no minimum time or distance, so every
                // location the shadow reports is forwarded on the main looper.
                for (String provider : locationManager.getProviders(true)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            } else if (listeners.containsKey(callback)) {
                locationManager.removeUpdates(listeners.remove(callback));
            }
            // When the client passed a result callback, it gets a success status whatever the
            // operation did.
            if (result != null) {
                // FusedLocationProviderResult(status)
                Parcel status = Parcel.obtain();
                status.writeInterfaceToken("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                // Presence marker for the non-null result object, followed by a SafeParcel object
                // whose field 1 is the status.
                status.writeInt(1);
                int header = SafeParcelWriter.beginObjectHeader(status);
                SafeParcelWriter.writeParcelable(status, 1, Status.RESULT_SUCCESS, 0, false);
                SafeParcelWriter.finishObjectHeader(status, header);
                // A one-way transaction 1 with no reply parcel; the parcel is recycled only after
                // transact returns.
                result.transact(1, status, null, IBinder.FLAG_ONEWAY);
                status.recycle();
            }
        }

        /** Calls the first method of a client's callback interface with that parcelable. */
        private static void call(IBinder callback, String descriptor, Parcelable parcelable) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(descriptor);
            writeParcelable(data, parcelable);
            // Transaction code 1 is IBinder.FIRST_CALL_TRANSACTION, and a one-way call needs no
            // reply parcel.
            callback.transact(1, data, null, IBinder.FLAG_ONEWAY);
            data.recycle();
        }

        /**
         * Writes the nullable form that AIDL-generated stubs read: 0 for null, or 1 followed by
         * the object's own fields.
         */
        private static void writeParcelable(Parcel parcel, Parcelable parcelable) {
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, 0);
            }
        }
    }
}

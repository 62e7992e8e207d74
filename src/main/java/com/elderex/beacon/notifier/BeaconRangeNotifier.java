/*
 * Fans beacon manager callbacks out to registered ElderexNotifierListeners through one shared
 * instance that serves as both monitor and range notifier. Entry, exit and ranging are delivered
 * in registration order while holding the listener list's lock, and region state reports are
 * ignored. Exceptions during entry or exit are discarded. An exception during ranging is passed to
 * a logging method looked up by reflection, and a failure of that lookup is rethrown unchecked.
 */
package com.elderex.beacon.notifier;

import com.elderex.beacon.MonitorNotifier;
import com.elderex.beacon.RangeNotifier;
import com.elderex.beacon.Region;
import com.elderex.beacon.UBeacon;
import com.elderex.beacon.obfuscated.ReflectiveLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BeaconRangeNotifier implements MonitorNotifier, RangeNotifier {
    private static BeaconRangeNotifier instance = null;
    private ArrayList listeners;
    private static byte[] encryptedStrings = null;
    private static int key = 0;

    /**
     * Fills the byte table at class load, so the ranging error path can read it.
     */
    static
    {
        initEncryptedStrings();
    }

    /**
     * The whole check runs under the class lock, so callers always share one instance.
     */
    public static BeaconRangeNotifier getInstanceForApplication() {
        synchronized(BeaconRangeNotifier.class) {
            if(instance == null) {
                synchronized(BeaconRangeNotifier.class) {
                    if(instance == null) {
                        instance = new BeaconRangeNotifier();
                    }
                }
            }

            return instance;
        }
    }

    protected BeaconRangeNotifier() {
        this.listeners = new ArrayList();
    }

    /**
     * Re-adding a listener that is already present moves it to the end of the delivery order
     * rather than adding a duplicate.
     */
    public void addListener(ElderexNotifierListener listener) {
        synchronized(this.listeners) {
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            } else {
                this.listeners.remove(listener);
                this.listeners.add(listener);
            }

        }
    }

    public void removeListener(ElderexNotifierListener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * State changes are not forwarded; listeners see only entry and exit.
     */
    public void didDetermineStateForRegion(int state, Region region) {
    }

    public void didRangeBeaconsInRegion(Collection<UBeacon> beaconsCollection, Region region) {
        try {
            try {
                synchronized(this.listeners) {
                    // The collection is copied into one List that every listener receives.
                    List beacons = new ArrayList();
                    beacons.addAll(beaconsCollection);

                    Iterator iterator = this.listeners.iterator();

                    while(iterator.hasNext()) {
                        ElderexNotifierListener listener = (ElderexNotifierListener)iterator.next();
                        listener.rangedBeacons(region, beacons);
                    }
                }
            } catch (Exception e) {
                try {
                    Object[] args = new Object[3];
                    args[2] = e;
                    args[1] = "didRangeBeaconsInRegion caught exception";
                    args[0] = "beaconkit.BeaconRangeNotifier";
                    // The seed comes from table entry 18 and is passed as all three decryptString
                    // arguments.
                    byte seed = (byte) (encryptedStrings[18] - 1);
                    // logs the error through a class resolved by its encoded name
                    ((Integer) ReflectiveLoader.loadClass(decryptString(seed, seed, seed))
                            .getMethod("b", String.class, String.class, Throwable.class)
                            .invoke(null, args)).intValue();
                } catch (Throwable reflectionError) {
                    // A failure of the reflective call is replaced by its cause.
                    throw reflectionError.getCause();
                }
            }
        } catch (Throwable undeclared) {
            // Lets the checked Throwable escape without a throws clause on this callback.
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * A listener exception ends delivery to the remaining listeners and is discarded.
     */
    public void didEnterRegion(Region region) {
        try {
            synchronized(this.listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    ElderexNotifierListener listener = (ElderexNotifierListener)iterator.next();
                    listener.enteredRegion(region);
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Same delivery order and exception handling as didEnterRegion, applied to exits.
     */
    public void didExitRegion(Region region) {
        try {
            synchronized(this.listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    ElderexNotifierListener listener = (ElderexNotifierListener)iterator.next();
                    listener.exitedRegion(region);
                }

            }
        } catch (Exception e) {

        }

    }

    // Decodes a string from the encoded byte table as a running difference.
    private static String decryptString(short stringLength, int startIndex, byte encryptionKey) {
        // The output length is 29 minus three times stringLength, and the first table byte used is
        // at 4 minus three times startIndex. Each output char is the running value, and the next
        // table byte is then subtracted from it.
        int k = 99 - encryptionKey * 4;
        int length = 29 - stringLength * 3;
        int index = 3 - startIndex * 3;
        byte[] encryptedString = encryptedStrings;
        byte[] decryptedChars = new byte[length];
        int j = -1;
        int end = length - 1;
        if (encryptedString == null) {
            k = end - index;
        }
        while (true) {
            j++;
            index++;
            decryptedChars[j] = (byte) k;
            if (j == end) {
                return new String(decryptedChars, 0);
            }
            k -= encryptedString[index];
        }
    }

    private static void initEncryptedStrings() {
        encryptedStrings = new byte[]{19, 84, -37, -26, -12, 2, 63, -71, 19, -19, 17, -17, 71, -52, -3, 4, -2, -12, 1, 64, -65, 13, -4, -15, 2, 16, 2, -19, 15, 1, 54, -57};
        key = 213;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time and the throwable propagates
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

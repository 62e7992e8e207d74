/*
 * Keeps, in one process-wide instance, the latest sync data (a time code plus the clock time it
 * was received) for each stop id. Each put tells every registered listener, on the caller's
 * thread, and returns the entry it replaced. A remove does not notify listeners. The listener set
 * ignores adding the same listener twice.
 */
package com.aldenor.orpheodroidui.triggering.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyncManager {

    private static final SyncManager instance = new SyncManager();
    private final Set<SyncListener> listeners = new HashSet<>();
    private final Map<String, SyncData> map = new HashMap<>();

    public static SyncManager getInstance() {
        return instance;
    }

    private SyncManager() {
    }

    public SyncData get(String stopId) {
        return map.get(stopId);
    }

    public SyncData put(String stopId, SyncData data) {
        SyncData old = map.put(stopId, data);
        for (SyncListener listener : listeners) {
            listener.onSyncUpdated(stopId, data);
        }
        return old;
    }

    public void remove(String stopId) {
        map.remove(stopId);
    }

    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    public interface SyncListener {
        void onSyncUpdated(String stopId, SyncData data);
    }

    public static class SyncData {
        /**
         * Senders pass the current System.currentTimeMillis() or the receiver's timestamp as
         * timestamp, next to the received time code.
         */
        public long timeCode, timestamp;

        SyncData(long timeCode, long timestamp) {
            this.timeCode = timeCode;
            this.timestamp = timestamp;
        }
    }
}

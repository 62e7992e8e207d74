/*
 * Rebuilds the manager's map list from the SDK's application content. It walks every venue of the
 * application and loads each of the venue's maps from storage by uuid. Venues with no map list and
 * maps that fail to load are skipped. When there is no application, the existing list is left as
 * it is.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;
import com.elderex.indoorlocation.implementation.map.ElderexMap;
import com.elderex.indoorlocation.obfuscated.BeaconMatcher;

import java.util.concurrent.CopyOnWriteArrayList;

final class MapsLoader implements Runnable
{
    private ElderexIndoorLocationManager manager;
    
    MapsLoader(final ElderexIndoorLocationManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        final Application application = ElderexIndoorLocationSDK.getApplication();
        if (application != null) {
            // A fresh copy-on-write list replaces the old one, so maps loaded earlier are dropped
            // and readers can iterate while maps are added. For example, one venue without maps
            // plus one venue with three maps, one of which loads as null, gives a list of two.
            this.manager.maps = new CopyOnWriteArrayList<ElderexMap>();
            for (final Venue venue : application.u_venues) {
                if (venue.u_maps == null) continue;
                for (final Map map : venue.u_maps) {
                    // A null result means the map could not be loaded; it is skipped, so the list
                    // may hold fewer maps than the venues declare.
                    final ElderexMap loadedMap = BeaconMatcher.loadMap(this.manager.context, map.uuid);
                    if (loadedMap != null) {
                        this.manager.maps.add(loadedMap);
                    }
                }
            }
        }
    }
}

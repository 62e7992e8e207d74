/*
 * Keeps the app-wide current application, tour and stop in one shared instance, and answers
 * lookups over the TourML model: named properties, assets, sources, stops, connections and menu or
 * home blocks. Property lookups compare names case-insensitively and return the first match. Asset
 * lookups go from an owner's asset references to the matching entries in a tour's or application's
 * asset list. Setting the current tour also records its id in a set of opened tours, which is
 * cached in memory and saved to private shared preferences.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.aldenor.orpheodroidmodel.tourml.AppResource;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Block;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidutils.slideshow.Image;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourMLManager {

	private static final String OPENED_TOURS_PREFERENCES = "OPENED_TOURS_PREFERENCES";
	private static final String PREF_KEY_OPENED_TOURS = "PREF_KEY_OPENED_TOURS";

	/**
	 * Created on the first getInstance call; every caller then reads and writes the same current
	 * tour, stop and application.
	 */
	private static TourMLManager instance;
	private Tour currentTour;
	private Application currentApplication;
	private Stop currentStop;

	private TourMLManager(){
		// Exists only to defeat instantiation.
	}
	
	public static TourMLManager getInstance(){
		if(instance == null){
			instance = new TourMLManager();
		}
		return instance;
	}
	
	public void setCurrentStop(Stop stop){
		currentStop = stop;
	}
	
	public Stop getCurrentStop(){
		return currentStop;
	}
	
	/**
	 * Besides storing the tour, this records its id as opened and may write it to shared
	 * preferences, so a Context must be supplied.
	 */
	public void setCurrentTour(Tour tour, Context context){
		currentTour = tour;
		addOpenedTour(tour, context);
	}
	
	public Tour getCurrentTour(){
		return currentTour;
	}
	
	public void setCurrentApplication(Application application){
		currentApplication = application;
	}
	
	public Application getCurrentApplication(){
		return currentApplication;
	}
	
	/**
	 * Returns the first tour reference whose id equals the given one, or null when the application
	 * or its list is missing; each tour reference needs a non-null id.
	 */
	public TourRef getTourRef(Application application, String id){
		if(application != null && application.getTourRefList() != null){
			for(TourRef tourRef : application.getTourRefList()){
				if(tourRef.getId().equals(id)){
					return tourRef;
				}
			}
		}
		return null;
	}

	/**
	 * Collects every tour reference in the current application whose "tour_index" property parses
	 * to the given index; for example "2" matches index 2, while a missing or non-numeric value
	 * never matches. Returns an empty list when there is no current application.
	 */
	public List<TourRef> getTourRefByIndex(int index){
		List<TourRef> result = new ArrayList<TourRef>();
		Application application = getCurrentApplication();

		if(application != null && application.getTourRefList() != null){
			for(TourRef tourRef : application.getTourRefList()){
				Integer tourIndex = getIntProperty(tourRef, "tour_index");
				if(tourIndex != null && tourIndex == index)
					result.add(tourRef);
			}
		}
		return result;
	}

	/**
	 * Property names match regardless of case; the first matching property wins even when its
	 * value is null.
	 */
	public String getProperty(Stop stop, String key){
		if(stop != null && stop.getPropertySet() != null && stop.getPropertySet().getList() != null){
			for(Property property : stop.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					return property.getProperty();
				}
			}
		}
		return null;
	}

	public String getProperty(Asset asset, String key){
		if(asset != null && asset.getPropertySet() != null && asset.getPropertySet().getList() != null){
			for(Property property : asset.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					return property.getProperty();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the property is missing or not a decimal integer, so callers can tell
	 * "absent" apart from zero.
	 */
	public Integer getIntProperty(TourRef tourRef, String key){
		String value = getProperty(tourRef, key);
		if (value == null)
			return null;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null as well as on bad text, so a missing
	 * property also yields null here.
	 */
	public Integer getIntProperty(Stop stop, String key){
		try {
			return Integer.parseInt(getProperty(stop, key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Integer getIntProperty(Block block, String key){
		try {
			return Integer.parseInt(getProperty(block, key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The colour is stored as a signed decimal ARGB integer; see toColor for how it is read.
	 */
	public Integer getColorProperty(Stop stop, String key) {
		return toColor(getProperty(stop, key));
	}

	public Integer getColorProperty(Tour tour, String key){
		return toColor(getProperty(tour, key));
	}

	public Integer getColorProperty(TourRef tourRef, String key) {
		return toColor(getProperty(tourRef, key));
	}

	/**
	 * A colour whose alpha byte is zero is treated as unset. For example "-16777216" (0xFF000000,
	 * opaque black) is returned, while "16711680" (0x00FF0000) has alpha 0 and gives null. Text
	 * that does not parse also gives null.
	 */
	private static Integer toColor(String prop) {
		if (prop == null)
			return null;
		try {
			int color = Integer.parseInt(prop);
			if (Color.alpha(color) == 0)
				return null;
			return color;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The property list is the outer loop, so the first property in stored order that matches any
	 * key wins, not the first key. Properties with a null value are skipped, so a later property
	 * can still match.
	 */
	public String getProperty(Stop stop, Collection<String> keys){
		if(stop != null && stop.getPropertySet() != null && stop.getPropertySet().getList() != null){
			for(Property property : stop.getPropertySet().getList()){
				for(String key : keys){
					if(property.getName().equalsIgnoreCase(key) && property.getProperty() != null){
						return property.getProperty();
					}
				}
			}
		}
		return null;
	}

	/**
	 * True only when the value is "true" in any case; a missing property or any other text gives
	 * false.
	 */
	public boolean isProperty(Stop stop, String key) {
		return Boolean.parseBoolean(getProperty(stop, key));
	}

	/**
	 * Unlike the Stop version, a matching property with a null value is returned as null and ends
	 * the search.
	 */
	public String getProperty(TourRef tourRef, Collection<String> keys){
		if(tourRef != null && tourRef.getPropertySet() != null && tourRef.getPropertySet().getList() != null){
			for(Property property : tourRef.getPropertySet().getList()){
				for(String key : keys){
					if(property.getName().equalsIgnoreCase(key)){
						return property.getProperty();
					}
				}
			}
		}
		return null;
	}

	public String getProperty(TourRef tourRef, String key) {
		return getProperty(tourRef, key, null);
	}

	/**
	 * Skips matches whose value is null and returns defaultValue when no non-null match is found.
	 */
	public String getProperty(TourRef tourRef, String key, String defaultValue) {
		if(tourRef != null && tourRef.getPropertySet() != null && tourRef.getPropertySet().getList() != null){
			for(Property property : tourRef.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key) && property.getProperty() != null){
					return property.getProperty();
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Tour properties are read from the tour's metadata property set, not from the tour itself.
	 */
	public String getProperty(Tour tour, String key){
		if(tour != null && tour.getTourMetaData() != null && tour.getTourMetaData().getPropertySet() != null && tour.getTourMetaData().getPropertySet().getList() != null){
			for(Property property : tour.getTourMetaData().getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					return property.getProperty();
				}
			}
		}
		return null;
	}
	
	/**
	 * The first property whose name matches decides the result; later properties with the same
	 * name are never read.
	 */
	public boolean isProperty(Tour tour, String key){
		if(tour != null && tour.getTourMetaData() != null && tour.getTourMetaData().getPropertySet() != null && tour.getTourMetaData().getPropertySet().getList() != null){
			for(Property property : tour.getTourMetaData().getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					try {
						return Boolean.parseBoolean(property.getProperty());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public boolean isProperty(TourRef tour, String key){
		if(tour != null && tour.getPropertySet() != null && tour.getPropertySet().getList() != null){
			for(Property property : tour.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					try {
						return Boolean.parseBoolean(property.getProperty());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public String getProperty(Block block, String key){
		if(block != null && block.getPropertySet() != null && block.getPropertySet().getList() != null){
			for(Property property : block.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					return property.getProperty();
				}
			}
		}
		return null;
	}
	
	public boolean isProperty(Block block, String key){
		if(block != null && block.getPropertySet() != null && block.getPropertySet().getList() != null){
			for(Property property : block.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					try {
						return Boolean.parseBoolean(property.getProperty());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns every value whose name matches, in list order, so a block can carry a repeated key;
	 * the list is empty when nothing matches.
	 */
	public List<String> getProperties(Block block, String key){
		List<String> results = new ArrayList<String>();
		
		if(block != null && block.getPropertySet() != null && block.getPropertySet().getList() != null){
			for(Property property : block.getPropertySet().getList()){
				if(property.getName().equalsIgnoreCase(key)){
					results.add(property.getProperty());
				}
			}
		}
		return results;
	}
	
	/**
	 * As with the Stop version, property order decides the result over key order, but a null value
	 * here is returned rather than skipped.
	 */
	public String getProperty(Tour tour, Collection<String> keys){
		if(tour != null && tour.getTourMetaData() != null && tour.getTourMetaData().getPropertySet() != null && tour.getTourMetaData().getPropertySet().getList() != null){
			for(Property property : tour.getTourMetaData().getPropertySet().getList()){
				for(String key : keys){
					if(property.getName().equalsIgnoreCase(key)){
						return property.getProperty();
					}
				}
			}
		}
		return null;
	}
			
	/**
	 * The id must not be null, because equals is called on it; assets with a null id simply never
	 * match.
	 */
	public Asset getAsset(Application application, String id){
		if(application != null && application.getAssetList() != null){
			for(Asset asset : application.getAssetList()){
				if(id.equals(asset.getId())){
					return asset;
				}
			}
		}
		return null;
	}
	
	/**
	 * The tour and its asset list must both be non-null, since neither is checked.
	 */
	public Asset getAsset(Tour tour, String id){
		for(Asset asset : tour.getAssetList()){
			if(id.equals(asset.getId())){
				return asset;
			}
		}
		return null;
	}
	
	/**
	 * Walks the stop's references in order, comparing usage case-sensitively, and returns the
	 * first tour asset whose id matches. The asset's own type is not compared here.
	 */
	public Asset getAsset(Tour tour, Stop stop, String usage){
		if(stop != null && stop.getAssetRefList() != null){
			for(AssetRef ref : stop.getAssetRefList()){
				if(ref.getUsage().equals(usage)){
					for(Asset asset : tour.getAssetList()){
						if(ref.getId().equals(asset.getId())){
							return asset;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gathers every match, so a reference can contribute more than one asset if the tour lists
	 * several assets with the same id.
	 */
	public List<Asset> getAssets(Tour tour, Stop stop, String usage){
		List<Asset> assets = new ArrayList<Asset>();

		if(stop != null && stop.getAssetRefList() != null){
			for(AssetRef ref : stop.getAssetRefList()){
				if(ref.getUsage().equals(usage)){
					for(Asset asset : tour.getAssetList()){
						if(ref.getId().equals(asset.getId())){
							assets.add(asset);
						}
					}
				}
			}
		}
		return assets;
	}
	
	/**
	 * The application itself must be non-null, because its asset list is read in the first
	 * condition.
	 */
	public Asset getAsset(Application application, Block block, String usage){
		if(block != null && block.getAssetRefList() != null && application.getAssetList() != null){
			for(AssetRef ref : block.getAssetRefList()){
				if(ref.getUsage().equals(usage)){
					for(Asset asset : application.getAssetList()){
						if(ref.getId().equals(asset.getId())){
							return asset;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reference order takes priority over usage order, and the asset's type must also equal the
	 * reference's usage to count.
	 */
	public Asset getAsset(Tour tour, Stop stop, List<String> usages){
		if(stop != null && stop.getAssetRefList() != null){
			for(AssetRef ref : stop.getAssetRefList()){
				for(String usage : usages){
					if(ref.getUsage().equals(usage)){
						for(Asset asset : tour.getAssetList()){
							if(ref.getId().equals(asset.getId()) && (asset.getType() != null && asset.getType().equals(ref.getUsage()) )){
								return asset;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first source of the matching asset, so that asset must have a non-empty source
	 * list.
	 */
	public Source getSource(Tour tour, Stop stop, String usage){
		if(stop != null && stop.getAssetRefList() != null && tour != null){
			for(AssetRef ref : stop.getAssetRefList()){
				if(ref.getUsage().equals(usage)){
					for(Asset asset : tour.getAssetList()){
						if(ref.getId().equals(asset.getId() ) && (asset.getType() != null && asset.getType().equals(ref.getUsage()) )){
							return asset.getSourceList().get(0);
						}
					}
				}
			}
		}
		return null;	
	}
	
	/**
	 * Matches assets through the tour metadata's app resources, comparing usage
	 * case-insensitively; the tour's asset list order decides which match is returned first.
	 */
	public Source getSource(Tour tour, String usage) {
		if(tour.getTourMetaData() != null){
			for(Asset asset : tour.getAssetList()){
				if(tour.getTourMetaData().getAppResourceList() != null){
					for(AppResource appResource : tour.getTourMetaData().getAppResourceList()){
						if(appResource.getUsage().equalsIgnoreCase(usage) && asset.getId().equals(appResource.getId())){
							return asset.getSourceList().get(0);
						}
					}
				}
			}
		}
		return null;	
	}
	
	/**
	 * Follows each connection whose source id equals the stop id, ignoring case, to stops whose id
	 * equals the destination exactly. Stops with a non-null "poi_bag_type" property are left out.
	 * The result follows connection order and may repeat a stop reached by several connections.
	 */
	public List<Stop> getNextStops(Tour tour, Stop stop){
		List<Stop> nextStopList = new ArrayList<Stop>();
		
		if(tour != null && tour.getConnectionList() != null && stop != null){
			for(Connection connection : tour.getConnectionList()){
				if(connection.getSrcId().equalsIgnoreCase(stop.getId())){
					for(Stop nextStop : tour.getStopList()){
						if(nextStop.getId().equals(connection.getDestId())){
							if(TourMLManager.getInstance().getProperty(nextStop, "poi_bag_type") == null){
								nextStopList.add(nextStop);
							}
						}
					}
				}
			}
		}
		
		return nextStopList;
	}
	
	
	public Stop getStopById(Tour tour, String stopId){
		if(tour != null && tour.getStopList() != null){
			for(Stop stop : tour.getStopList()){
				if(stop.getId().equals(stopId)){
					return stop;
				}
			}
		}
		return null;
	}

	/**
	 * Reads each stop's "keycode" property as an integer; stops whose keycode is missing or not
	 * numeric are passed over.
	 */
	public Stop getStopByKeycode(Tour tour, int keycode) {
		if(tour != null && tour.getStopList() != null){
			for (Stop stop : tour.getStopList()) {
				Integer value = getInstance().getIntProperty(stop, "keycode");
				if (value != null && keycode == value) {
					return stop;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the tour metadata's asset references, not a stop's; the tour must have metadata.
	 */
	public AssetRef getAssetRef(Tour tour, Asset asset){
		List<AssetRef> assetRefList = tour.getTourMetaData().getAssetRefList();
		if(assetRefList != null){
			for(AssetRef ref : assetRefList){
				if(asset.getId().equals(ref.getId())){
					return ref;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only the stop's view is lowercased, so the argument should already be lowercase. For example
	 * "Map" never matches a view of "map", while "map" does. Every stop must have a non-null view.
	 */
	public Stop getStopByView(Tour tour, String view){
		if(tour != null && tour.getStopList() != null){
			for(Stop stop : tour.getStopList()){
				if(stop.getView().toLowerCase().contains(view)){
					return stop;
				}
			}
		}
		return null;
	}
	
	public List<Stop> getStopsByView(Tour tour, String view){
		List<Stop> stops = new ArrayList<Stop>();
		
		if(tour != null && tour.getStopList() != null){
			for(Stop stop : tour.getStopList()){
				if(stop.getView().toLowerCase().contains(view)){
					stops.add(stop);
				}
			}
		}
		
		return stops;
	}

	/**
	 * A reference with no usage accepts any asset with its id. A reference with a usage accepts
	 * only assets whose type equals that usage.
	 */
	public List<Asset> getAssets(Tour tour, Stop stop){
		List<Asset> assets = new ArrayList<Asset>();

		if(stop.getAssetRefList() != null){
			for(AssetRef ref : stop.getAssetRefList()){
				for(Asset asset : tour.getAssetList()){
					if(asset.getId().equals(ref.getId())){
						if((asset.getType() != null && ref.getUsage() != null && asset.getType().equals(ref.getUsage())) || ref.getUsage() == null ){
							assets.add(asset);
						}
					}
				}
			}
		}
		return assets;
	}
	
	/**
	 * For each "image" reference, only the first asset of type "image" with that id is turned into
	 * an Image; the break stops the search for further duplicates.
	 */
	public List<Image> getImages(Tour mTour, Stop mStop){
		List<Image> images = new ArrayList<Image>();

		if(mStop.getAssetRefList() == null) {
			return images;
		}
		
		for(AssetRef ref : mStop.getAssetRefList()){
			if(ref.getUsage().equals("image")){
				for(Asset asset : mTour.getAssetList()){
					if(asset.getType() != null && asset.getType().equals("image") && asset.getId().equals(ref.getId())){
						Image image = new Image();
						image.id = asset.getId();
						// The uri stays unset when the asset has no sources.
						if(asset.getSourceList() != null && asset.getSourceList().size() > 0){
							image.uri = asset.getSourceList().get(0).getUri();
						}
						if(asset.getPropertySet() != null && asset.getPropertySet().getList() != null){
							for(Property property : asset.getPropertySet().getList()){
								// Names are matched by substring, so "image_title_fr" also fills
								// the title; a later matching property overwrites an earlier one.
								if(property.getName().contains("image_title")){
									image.title = property.getProperty();
								} else if(property.getName().contains("image_description")){
									image.description = property.getProperty();
								} else if(property.getName().contains("image_legend")){
									image.legend = property.getProperty();
								}else if(property.getName().contains("image_copyright")){
									image.copyright = property.getProperty();
								}else if(property.getName().contains("image_timecode")){
									try {
										// The timecode is stored in seconds and kept in
										// milliseconds, so " 12 " becomes 12000. A missing or
										// non-numeric value leaves -1.
										image.timecode = Integer.parseInt(property.getProperty().trim()) * 1000;
									} catch (Exception e) {
										image.timecode = -1;
										e.printStackTrace();
									}
								}
							}
						}
						Log.d(getClass().getSimpleName(), "add image " + image.uri);
						images.add(image);
						break;
					}
				}
			}
		}

		return images;
	}
	
	/**
	 * True only when the menu has at least one block; hasHome applies the same test to the home
	 * section.
	 */
	public boolean hasMenu(Application application){
		return application != null && application.getApplicationMetadata() != null && application.getApplicationMetadata().getMenu() != null 
			&& application.getApplicationMetadata().getMenu().getBlocks() != null && application.getApplicationMetadata().getMenu().getBlocks().size() > 0;
	}
	
	public boolean hasHome(Application application){
		return application != null && application.getApplicationMetadata() != null && application.getApplicationMetadata().getHome() != null 
			&& application.getApplicationMetadata().getHome().getBlocks() != null && application.getApplicationMetadata().getHome().getBlocks().size() > 0;
	}
	
	/**
	 * The loop does not stop at the first match; the result is true if any menu block's "action"
	 * equals the searched value exactly.
	 */
	public boolean hasMenuAction(Application application, String actionToFind){
		boolean result = false;
		
		if(application != null && application.getApplicationMetadata() != null && application.getApplicationMetadata().getMenu() != null 
		&& application.getApplicationMetadata().getMenu().getBlocks() != null){
			for(Block block : application.getApplicationMetadata().getMenu().getBlocks()){
				String action = TourMLManager.getInstance().getProperty(block, "action");
				if(action != null && action.equals(actionToFind)){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public boolean hasHomeAction(Application application, String actionToFind){
		boolean result = false;
		
		if(application != null && application.getApplicationMetadata() != null && application.getApplicationMetadata().getHome() != null 
		&& application.getApplicationMetadata().getHome().getBlocks() != null){
			for(Block block : application.getApplicationMetadata().getHome().getBlocks()){
				String action = TourMLManager.getInstance().getProperty(block, "action");
				// A block without an action counts as "NONE", so searching for "NONE" finds home
				// blocks that declare no action.
				if(action == null){
					action = "NONE";
				}
				if(action.equals(actionToFind)){
					result = true;
				}
			}
		}
		
		return result;
	}

	public static boolean isOnSite() {
		// On-site detection is not implemented: always off site.
		return false;
	}

	/**
	 * With isOnSite returning false, "on_site_only" tours are hidden, while "store_only" tours,
	 * tours with any other value and tours with no value are shown.
	 */
	public boolean isTourVisible(TourRef tour) {
		String visibility = getProperty(tour, "tour_visibility", null);
		if ("store_only".equals(visibility) && isOnSite())
			return false;
		if ("on_site_only".equals(visibility) && !isOnSite())
			return false;

		return true;
	}

	public boolean isTourOpened(TourRef tour, Context context) {
		if(tour == null)
			return false;
		// The opened-tour set is loaded from preferences on first use and then served from memory.
		if(openedTours == null)
			openedTours = loadOpenedTours(context);
		return openedTours.contains(tour.getId());
	}

	/**
	 * In-memory copy of the opened tour ids; null until the first read or write loads it from
	 * preferences.
	 */
	private Set<String> openedTours;

	private void addOpenedTour(Tour tour, Context context) {
		if(tour == null)
			return;
		if(openedTours == null)
			openedTours = loadOpenedTours(context);

		// Set.add returns false for an id already present, so preferences are written only when a
		// new tour is opened.
		if(openedTours.add(tour.getId())) {
			SharedPreferences preferences = context.getSharedPreferences(OPENED_TOURS_PREFERENCES, Context.MODE_PRIVATE);
			preferences.edit().putStringSet(PREF_KEY_OPENED_TOURS, openedTours).apply();
		}
	}

	private Set<String> loadOpenedTours(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(OPENED_TOURS_PREFERENCES, Context.MODE_PRIVATE);
		Set<String> res = preferences.getStringSet(PREF_KEY_OPENED_TOURS, new HashSet<String>());
		// The set returned by getStringSet must not be modified, so a separate HashSet is returned
		// for later additions.
		return new HashSet<String>(res);
	}
}

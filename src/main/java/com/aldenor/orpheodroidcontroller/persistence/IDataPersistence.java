/*
 * Declares the storage contract for the application, tours, media sources, triggering
 * configuration, server URIs and application ID. Loads deliver their results through
 * PersistenceHandler callbacks, while the save methods without a handler and the is and get-string
 * methods act directly.
 */
package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import java.util.List;

public interface IDataPersistence
{
	public void getApplicationById(String applicationID, PersistenceHandler handler);
	public void getTourById(String tourID, PersistenceHandler handler);
	public void getTours(List<TourRef> tourRefs, PersistenceHandler handler);
	public void getSourceByUri(String sourceUri, PersistenceHandler handler);
	/**
	 * Both overloads take the handler first; the varargs form lets callers pass URIs inline.
	 */
	public void getSourcesByUris(PersistenceHandler handler, List<String> sourcesUris);
	public void getSourcesByUris(PersistenceHandler handler, String... sourcesUris);
	public void getTourSet(PersistenceHandler handler);
	public void getTriggeringConfig(PersistenceHandler handler);
	
	
	public void saveTriggeringConfig(String zonesTriggerJSON, String beaconsTriggerJSON, String triggersJSON);
	
	public void saveApplication(Application application, PersistenceHandler handler);
	public void saveTour(Tour tour, PersistenceHandler handler);
	public void saveSource(SourceDB sourceDB, PersistenceHandler handler);
	public void saveServerURIs(String[] uris);
	public void saveApplicationID(String applicationID);
	public void saveTourSet(TourSet tourSet, PersistenceHandler handler);
	/**
	 * Pairs with getTourLastModified, which returns the value stored for the same tour ID.
	 */
	public void saveTourLastModified(String tourID, String lastModified);
	
	
	public boolean isApplicationSaved(String applicationID);
	public boolean isTourSetSaved();
	public boolean isTourSaved(String tourID);
	public boolean isSourceSaved(String sourceUri);
	/**
	 * Checks every source of the given asset rather than a single URI.
	 */
	public boolean areSourcesSaved(Asset asset);
	
	public String getTourLastModified(String tourID);
	
	public String[] getServerURIs();
	public String getApplicationId();
}

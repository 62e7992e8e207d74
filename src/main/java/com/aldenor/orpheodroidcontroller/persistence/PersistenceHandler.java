/*
 * Callback object for IDataPersistence. Each method is an empty default, so a caller subclasses it
 * and overrides only the success callbacks it expects, plus onFailure.
 */
package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import java.util.List;

public class PersistenceHandler 
{
	public void onSuccessLoadApplication(Application application){};
	public void onSuccessLoadTour(Tour tour){};
	public void onSuccessLoadTours(List<Tour> tours){};
	public void onSuccessLoadSource(SourceDB source){};
	public void onSuccessLoadSources(List<SourceDB> source){};
	public void onSuccessLoadTourSet(TourSet tourSet){};
	public void onSuccessLoadTriggeringConfig(String jsonZones, String jsonBeacons, String jsonTriggers){};
	
	
	public void onSuccessSaveTour(Tour tour){};

	/**
	 * Receives a Throwable describing what could not be loaded or saved.
	 */
	public void onFailure(Throwable e){};
}

/*
 * Implements the storage contract as JSON files under a database folder inside the app data
 * directory, using Gson to convert model objects. The constructor creates the folder tree, and
 * each method then maps an ID to a file path: applications and tours use their ID as the file
 * name, sources use the last segment of their URI, and the triggering configuration lives in three
 * fixed files. Loads read the file, parse it and call the handler before returning; saves create
 * the file if needed and overwrite its content.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;

import com.google.gson.Gson;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidutils.IO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataFilesPersistence implements IDataPersistence
{
	/**
	 * Computed per instance from ApplicationIntentFeatures.instance, so that object's data
	 * directory must be set before a DataFilesPersistence is built. Paths below append directly to
	 * this value with no extra separator, hence the trailing slashes on the directory constants.
	 */
	private final String DATABASE_PATH = ApplicationIntentFeatures.instance.getDataDir()+"/database/";
	
	private static final String FILE_APPLICATION_ID = "application_id";
	private static final String FILE_SERVER_URI = "server_uris";
	private static final String DIR_APPLICATIONS = "applications/";
	private static final String DIR_TOURS = "tours/";
	private static final String DIR_SOURCES = "sources/";
	private static final String DIR_TRIGGERING = "triggering/";
	private static final String FILE_TRIGGERING_ZONES = "zones.json";
	private static final String FILE_TRIGGERING_BEACONS = "balises.json";
	private static final String FILE_TRIGGERING_TRIGGERS = "triggers.json";
	
	public DataFilesPersistence(Context context)
	{
		
		// Every subfolder is created here because the save methods only create files, and
		// createNewFile throws when the parent directory is missing.
		File database = new File(DATABASE_PATH);
		
		if(!database.exists())
			database.mkdirs();
		
		File applications = new File(DATABASE_PATH+DIR_APPLICATIONS);
		if(!applications.exists())
			applications.mkdirs();
		
		File tours = new File(DATABASE_PATH+DIR_TOURS);
		if(!tours.exists())
			tours.mkdirs();
		
		File sources = new File(DATABASE_PATH+DIR_SOURCES);
		if(!sources.exists())
			sources.mkdirs();
		
		File triggering = new File(DATABASE_PATH+DIR_TRIGGERING);
		if(!triggering.exists())
			triggering.mkdirs();
	}

	@Override
	public String[] getServerURIs() 
	{
		File file = new File(DATABASE_PATH+FILE_SERVER_URI);
		// With no saved file the result is null rather than an empty array.
		if(!file.exists())
			return null;
		
		String jsonContent = IO.readFromFile(file.getAbsolutePath());
		
		Gson gson = new Gson();
		
		// The file holds the JSON array written by saveServerURIs, so the round trip keeps the
		// order of the URIs.
		String[] uris = gson.fromJson(jsonContent, String[].class);
		
		return uris;
	}

	@Override
	public String getApplicationId() 
	{
		File file = new File(DATABASE_PATH+FILE_APPLICATION_ID);
		// Returns the raw file text written by saveApplicationID, with no JSON parsing.
		if(file.exists())
			return IO.readFromFile(file.getAbsolutePath());
		else
			return null;
	}

	@Override
	public void getApplicationById(String applicationID, PersistenceHandler handler) 
	{
		// The application ID is used as the file name, so it must be a valid file name inside the
		// applications folder.
		File file = new File(DATABASE_PATH+DIR_APPLICATIONS+applicationID);
		if(file.exists())
		{
			String jsonContent = IO.readFromFile(file.getAbsolutePath());
			Gson gson = new Gson();
			Application application = gson.fromJson(jsonContent, Application.class);
			handler.onSuccessLoadApplication(application);
		}
		else
			handler.onFailure(new Throwable("APPLICATION NOT FOUND"));
	}

	@Override
	public void getTourById(String tourID, PersistenceHandler handler)
	{
		File file = new File(DATABASE_PATH+DIR_TOURS+tourID);
		if(file.exists())
		{
			String jsonContent = IO.readFromFile(file.getAbsolutePath());
			Gson gson = new Gson();
			Tour tour = gson.fromJson(jsonContent, Tour.class);
			handler.onSuccessLoadTour(tour);
		}
		else
			handler.onFailure(new Throwable("TOUR NOT FOUND"));
	}

	@Override
	public void getTours(List<TourRef> tourRefs, PersistenceHandler handler) 
	{
		List<Tour> tours = new ArrayList<Tour>();
		// Tours are read in the order of tourRefs; the first missing file stops the loop and only
		// onFailure is called, so no partial list is delivered.
		for(TourRef ref : tourRefs)
		{
			File file = new File(DATABASE_PATH+DIR_TOURS+ref.getId());
			if(file.exists())
			{
				String jsonContent = IO.readFromFile(file.getAbsolutePath());
				Gson gson = new Gson();
				Tour tour = gson.fromJson(jsonContent, Tour.class);
				tours.add(tour);
			}
			else
			{
				handler.onFailure(new Throwable("TOUR NOT FOUND"));
				return;
			}
		}
		handler.onSuccessLoadTours(tours);
	}

	@Override
	public void getSourceByUri(String sourceUri, PersistenceHandler handler) 
	{
		if(sourceUri!=null)
		{
			// The source ID is the text after the last slash, so a URI ending in media/clip1.mp3
			// maps to clip1.mp3. A URI with no slash is used whole, because lastIndexOf returns -1
			// and the substring starts at 0.
			String sourceID = sourceUri.substring(sourceUri.lastIndexOf('/')+1);
			File file = new File(DATABASE_PATH+DIR_SOURCES+sourceID);
			if(file.exists())
			{
				String jsonContent = IO.readFromFile(file.getAbsolutePath());
				Gson gson = new Gson();
				SourceDB sourcedb = gson.fromJson(jsonContent, SourceDB.class);
				// Whatever file path the stored JSON held is replaced; the path is rebuilt as the
				// assets folder plus the same source ID.
				sourcedb.setFilePath(ApplicationIntentFeatures.instance.getDataDir()+"/assets/"+sourceID);
				handler.onSuccessLoadSource(sourcedb);
			}
			else
				handler.onFailure(new Throwable("SOURCE NOT FOUND"));
		}
		else
			handler.onFailure(new Throwable("SOURCE URI IS NULL"));
	}

	@Override
	public void getTriggeringConfig(PersistenceHandler handler) 
	{
		File zones = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_ZONES);
		File beacons = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_BEACONS);
		File triggers = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_TRIGGERS);
		
		// The configuration is delivered only when all three files exist; otherwise the handler
		// gets a failure even if one or two of them are present.
		if(zones.exists() && beacons.exists() && triggers.exists())
		{
			// Each file is passed as raw text, and parsing the JSON is left to the handler.
			handler.onSuccessLoadTriggeringConfig(
					IO.readFromFile(zones.getAbsolutePath()), 
					IO.readFromFile(beacons.getAbsolutePath()), 
					IO.readFromFile(triggers.getAbsolutePath()));
		}
		else
			handler.onFailure(new Throwable("TRIGGERING FILES NOT FOUND"));
	}

	@Override
	public void saveTriggeringConfig(String zonesTriggerJSON, String beaconsTriggerJSON, String triggersJSON) 
	{
		File zones = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_ZONES);
		File beacons = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_BEACONS);
		File triggers = new File(DATABASE_PATH+DIR_TRIGGERING+FILE_TRIGGERING_TRIGGERS);
		try
		{
			// All three files are created before any is written, and a creation error returns
			// early, so no file is overwritten.
			if(!zones.exists())
				zones.createNewFile();
			if(!beacons.exists())
				beacons.createNewFile();
			if(!triggers.exists())
				triggers.createNewFile();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return;
		}
		
		IO.writeToFile(zones.getAbsolutePath(),zonesTriggerJSON);
		IO.writeToFile(beacons.getAbsolutePath(),beaconsTriggerJSON);
		IO.writeToFile(triggers.getAbsolutePath(),triggersJSON);
	}

	@Override
	public void saveServerURIs(String[] uris) 
	{
		File file = new File(DATABASE_PATH+FILE_SERVER_URI);
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		Gson gson = new Gson();
		// Serialised as a JSON array so getServerURIs can read it back with Gson.
		String jsonUris = gson.toJson(uris);
		IO.writeToFile(file.getAbsolutePath(), jsonUris);
	}

	@Override
	public void saveApplicationID(String applicationID) 
	{
		File file = new File(DATABASE_PATH+FILE_APPLICATION_ID);
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		IO.writeToFile(file.getAbsolutePath(), applicationID);
	}

	@Override
	public void saveApplication(Application application, PersistenceHandler handler) 
	{
		// Uses the ID as the file name, so saving the same application again overwrites the
		// earlier copy.
		File file = new File(DATABASE_PATH+DIR_APPLICATIONS+application.getId());
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		Gson gson = new Gson();
		String jsonApp = gson.toJson(application);
		IO.writeToFile(file.getAbsolutePath(), jsonApp);
	}

	@Override
	public void saveTour(Tour tour, PersistenceHandler handler) 
	{
		// Exceptions from any step, including a null tour, are caught and passed to
		// handler.onFailure.
		try
		{
			File file = new File(DATABASE_PATH+DIR_TOURS+tour.getId());
			if(!file.exists())
			{
				try 
				{
					file.createNewFile();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			Gson gson = new Gson();
			String jsonTour = gson.toJson(tour);
			IO.writeToFile(file.getAbsolutePath(), jsonTour);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			handler.onFailure(e);
		}
	}

	@Override
	public void saveSource(SourceDB sourceDB, PersistenceHandler handler) 
	{
		// Uses the same URI-to-ID rule as getSourceByUri, so a saved source is found again by its
		// URI.
		String sourceId = sourceDB.getUri().substring(sourceDB.getUri().lastIndexOf('/')+1);
		File file = new File(DATABASE_PATH+DIR_SOURCES+sourceId);
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		Gson gson = new Gson();
		String jsonSource = gson.toJson(sourceDB);
		IO.writeToFile(file.getAbsolutePath(), jsonSource);
	}

	@Override
	public boolean isApplicationSaved(String applicationID)
	{
		// Only checks that the file exists; its content is not read or parsed.
		File file = new File(DATABASE_PATH+DIR_APPLICATIONS+applicationID);
		return file.exists();
	}

	@Override
	public boolean isTourSetSaved() 
	{
		return false;
	}

	@Override
	public boolean isTourSaved(String tourID) 
	{
		File file = new File(DATABASE_PATH+DIR_TOURS+tourID);
		return file.exists();
	}

	@Override
	public boolean isSourceSaved(String sourceUri) 
	{
		String sourceId = sourceUri.substring(sourceUri.lastIndexOf('/')+1);
		File file = new File(DATABASE_PATH+DIR_SOURCES+sourceId);
		return file.exists();
	}

	@Override
	public boolean areSourcesSaved(Asset asset) 
	{
		// An asset with a null or empty source list counts as fully saved; otherwise one missing
		// source file gives false.
		if(asset.getSourceList()!=null)
		{
			for(Source source : asset.getSourceList())
			{
				if(!isSourceSaved(source.getUri()))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Save the last time the tour was modified
	 * @param tourID The tour id
	 * @param modified The last modified date
	 */
	@Override
	public void saveTourLastModified(String tourID, String modified)
	{
		// The timestamp is kept in a separate file in the tours folder, named after the tour ID
		// with a _last_modified suffix.
		File file = new File(DATABASE_PATH+DIR_TOURS+tourID+"_last_modified");
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		IO.writeToFile(file.getAbsolutePath(), modified);
	}
	
	/**
	 * Return the last modification date for the tour with the given id
	 * @param tourID The tour id
	 * @return The last modification date
	 */
	@Override
	public String getTourLastModified(String tourID)
	{
		File file = new File(DATABASE_PATH+DIR_TOURS+tourID+"_last_modified");
		// Returns null when no timestamp was saved for this tour.
		if(file.exists())
			return IO.readFromFile(file.getAbsolutePath());
		else
			return null;
	}

	@Override
	public void getSourcesByUris(PersistenceHandler handler, String... sourcesUris)
	{
		// Arrays.asList wraps the varargs array, so the list overload does all the work.
		getSourcesByUris(handler, Arrays.asList(sourcesUris));
	}
	
	@Override
	public void getSourcesByUris(PersistenceHandler handler, List<String> sourcesUris)
	{
		List<SourceDB> list = new ArrayList<SourceDB>();
		if(sourcesUris!=null)
		{
			// Null URIs are skipped. Each missing file calls onFailure and the loop goes on, so
			// the handler can get several failures and then onSuccessLoadSources with only the
			// sources found, in input order.
			for(String sourceUri : sourcesUris)
			{
				if(sourceUri!=null)
				{
					String sourceID = sourceUri.substring(sourceUri.lastIndexOf('/')+1);
					File file = new File(DATABASE_PATH+DIR_SOURCES+sourceID);
					if(file.exists())
					{
						String jsonContent = IO.readFromFile(file.getAbsolutePath());
						Gson gson = new Gson();
						SourceDB sourcedb = gson.fromJson(jsonContent, SourceDB.class);
						sourcedb.setFilePath(ApplicationIntentFeatures.instance.getDataDir()+"/assets/"+sourceID);
						list.add(sourcedb);
					}
					else
						handler.onFailure(new Throwable("SOURCE NOT FOUND"));
				}
			}
		}
		else
			handler.onFailure(new Throwable("SOURCE URI IS NULL"));
		// Reached on every path, including after the null-list failure, in which case the list
		// passed is empty.
		handler.onSuccessLoadSources(list);
	}
	
	@Override
	public void getTourSet(PersistenceHandler handler) 
	{
		
	}

	@Override
	public void saveTourSet(TourSet tourSet, PersistenceHandler handler) 
	{
		
	}


}

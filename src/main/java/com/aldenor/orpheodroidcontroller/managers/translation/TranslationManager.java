/*
 * Stores translated strings per language and key, and resolves a key first from that store, then
 * from the app's Android string resources, then as a marker string. getInstance gives one shared
 * instance; init or addTranslation fill the store that getTranslation reads.
 */
package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;
import android.util.Log;

import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Translation;

import java.util.HashMap;
import java.util.Locale;

public class TranslationManager
{
	private HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();
	private static TranslationManager instance;
	
	private TranslationManager(){}
	
	public static TranslationManager getInstance()
	{
		if(instance==null)
			instance = new TranslationManager();
		return instance;
	}
	
	public void init(Application application)
	{
		if(application!=null && application.getApplicationMetadata()!=null)
		{
			if(application.getApplicationMetadata().getTranslationList()!=null)
			{
				// Only a non-null translation list replaces earlier entries; a null application,
				// metadata or list keeps the current map.
				translations = new HashMap<String, HashMap<String,String>>();
				for(Translation translation : application.getApplicationMetadata().getTranslationList())
					addTranslation(translation.getLang(), translation.getName(), translation.getValue());
			}
		}
	}
	
	public void addTranslation(String language, String key, String value)
	{
		// A repeated key for the same language overwrites the earlier value.
		if(!translations.containsKey(language))
			translations.put(language, new HashMap<String, String>());
		translations.get(language).put(key, value);
	}
	
	public String getTranslation(Context context, String language, String key)
	{
		String value = null;
		if(translations.containsKey(language) && translations.get(language).containsKey(key))
		{
			value = translations.get(language).get(key);
			if(value!=null)
			{
				// Turns each literal backslash-n pair in the stored text into a real line break.
				return value.replace("\\n", "\n");
			}
		}
		if(context==null)
			return "@" + key + "@";
		
		//get from app resources
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string resource has this name.
		int resId = context.getResources().getIdentifier(key, "string", packageName);
		
		if(resId > 0)
		{
			try
			{
				return context.getResources().getString(resId);
			}
			catch(Exception e)
			{
				Log.w("TranslationManager", "No translation found in app resource for key: " + key);
			}
		}
		
		// An unresolved key such as "title" comes back as "@title@".
		return "@" + key + "@";
	}
	
	public String getTranslationForDefaultLocale(Context context, String key)
	{
		// Passes only the language code, such as "fr", without the country.
		return getTranslation(context, Locale.getDefault().getLanguage(), key);
	}
}

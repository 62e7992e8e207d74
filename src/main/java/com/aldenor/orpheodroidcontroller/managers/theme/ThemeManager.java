/*
 * Holds theme settings read from an application's config entries in two string maps: named
 * properties, and asset URIs keyed by usage. init rebuilds both maps from scratch. The typed
 * getters then parse property strings on demand and fall back to null, false or a default when a
 * key is absent or cannot be parsed.
 */
package com.aldenor.orpheodroidcontroller.managers.theme;

import android.graphics.Color;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;

import java.util.HashMap;

public class ThemeManager {

  private static ThemeManager instance;

  private String cmsPublicationId;
  private HashMap<String, String> themeProperties = new HashMap<>();
  private HashMap<String, String> themeAssets = new HashMap<>();

  private ThemeManager() { }

  public static ThemeManager getInstance() {
    if (instance == null) {
      instance = new ThemeManager();
    }

    return instance;
  }

  public void init(Application app) {

    // New maps drop everything from an earlier init or from direct add calls, even when app is
    // null.
    themeProperties = new HashMap<>();
    themeAssets = new HashMap<>();

    if (app != null && app.getApplicationMetadata() != null && app.getApplicationMetadata().getConfigList() != null) {

      for (Config config : app.getApplicationMetadata().getConfigList()) {

        if (config.getPropertySet() != null && config.getPropertySet().getList() != null) {
          for (Property property : config.getPropertySet().getList()) {
            addProperty(property.getName(), property.getProperty());
          }
        }

        if (config.getAssetRefList() != null) {
          for (AssetRef ref : config.getAssetRefList()) {
            // Each ref is matched against every asset by id, and the URI of the asset's first
            // source is stored under the ref's usage; a later match for the same usage overwrites
            // an earlier one.
            for (Asset asset : app.getAssetList()) {
              if (ref.getId().equals(asset.getId()) && asset.getSourceList() != null && asset.getSourceList().get(0) != null) {
                addAssetUri(ref.getUsage(), ((Source) asset.getSourceList().get(0)).getUri());
              }
            }
          }
        }
      }
    }
  }

  public void addProperty(String key, String value) {
    // Keys are stored lowercased, so a property named "TextColor" is found by the getters only as
    // "textcolor".
    themeProperties.put(key.toLowerCase(), value);
  }

  public void addAssetUri(String key, String value) {
    themeAssets.put(key, value);
  }

  public Integer getProperty(String key) {

    if (themeProperties != null && themeProperties.containsKey(key)) {
      try {
        // Parses a decimal integer such as "-16777216"; text like "#FF0000" throws, and null is
        // returned.
        return Integer.parseInt(themeProperties.get(key));
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    return null;
  }

  public String getPropertyString(String key) {

    if (themeProperties != null && themeProperties.containsKey(key)) {
      try {
        return themeProperties.get(key);
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    return null;
  }

  public int getColor(String key, int defaultValue) {
    Integer color = getProperty(key);

    // A fully transparent value counts as unset: "255" parses to 0x000000FF, whose alpha is 0, so
    // defaultValue is returned.
    if (color != null && Color.alpha(color) > 0) {
      return color;

    } else {
      return defaultValue;
    }
  }

  public String getAssetUri(String key) {

    if (themeAssets != null && themeAssets.containsKey(key)) {
      return themeAssets.get(key);
    }

    return null;
  }

  public boolean isProperty(String key){
    if (themeProperties != null && themeProperties.containsKey(key)) {
      try {
        // Only "true", in any letter case, gives true; any other value, such as "1" or "yes",
        // gives false.
        return Boolean.parseBoolean(themeProperties.get(key));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  public String getCmsPublicationId() {
    return this.cmsPublicationId;
  }

  public void setCmsPublicationId(String publicationId) {
    this.cmsPublicationId = publicationId;
  }
}

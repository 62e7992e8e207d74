/*
 * Maps an application metadata XML element with Simple XML. It reads optional Home and Menu
 * children and repeated Config, Language, Server and Translation entries. Home and Menu stay null
 * when absent. The four list getters create an empty list on first call when no entries were read,
 * so callers get a list they can add to and the additions are kept.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ApplicationMetadata {

    @Element(name = "Home", required = false)
    protected Home home;

    @Element(name = "Menu", required = false)
    protected Menu menu;

    /**
     * Inline entries sit directly under this element as repeated siblings, with no wrapping list
     * element.
     */
    @ElementList(entry = "Config", inline = true, required = false)
    private List<Config> ConfigList;

    @ElementList(entry = "Language", inline = true, required = false)
    private List<Language> LanguageList;

    @ElementList(entry = "Server", inline = true, required = false)
    private List<Server> ServerList;

    @ElementList(entry = "Translation", inline = true, required = false)
    private List<Translation> TranslationList;

    /**
     * Creates and stores an empty list on first call when none was read, so later calls return the
     * same instance.
     */
    public List<Config> getConfigList() {
        if (ConfigList==null)
            ConfigList=new ArrayList<>();
        return ConfigList;
    }

    public List<Language> getLanguageList() {
        if (LanguageList==null)
            LanguageList=new ArrayList<>();
        return LanguageList;
    }

    public List<Server> getServerList() {
        if (ServerList==null)
            ServerList=new ArrayList<>();
        return ServerList;
    }

    public List<Translation> getTranslationList() {
        if (TranslationList==null)
            TranslationList=new ArrayList<>();
        return TranslationList;
    }

    /**
     * Returns null when the XML had no Home element and setHome was never called.
     */
    public Home getHome() {
        return home;
    }

    public void setHome(Home h){
        this.home = h;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu h){
        this.menu = h;
    }
}

/*
 * Maps a Language element to its optional lang and uri attributes and its text. Each value is
 * missing when absent.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/********************************************
 *
 * A language of the application: {@code <Language lang="fr" uri="flag url">Français</Language>}
 *
 */

public class Language {

    @Attribute(required = false)
    private String lang;

    @Attribute(required = false)
    private String uri;

    @Text(required = false)
    private String value;

    public String getLang() {
        return lang;
    }

    /**
     * The only setter, so lang is the one value that can change after parsing.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getUri() {
        return uri;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Maps a Translation element to its optional lang and name attributes and its text value. The
 * fields have getters only, so they keep whatever the parser set.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/********************************************
 *
 * A translated text: {@code <Translation lang="fr" name="ui_yes">Oui</Translation>}
 *
 */

public class Translation {

    @Attribute(required = false)
    private String lang;

    @Attribute(required = false)
    private String name;

    @Text(required = false)
    private String value;

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

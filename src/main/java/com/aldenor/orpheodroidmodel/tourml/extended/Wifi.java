/*
 * Maps a Wi-Fi element with optional Ssid and Password children, both kept as plain strings.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Element;

public class Wifi {

    @Element(name = "Password", required = false)
    private String Password;

    @Element(name = "Ssid", required = false)
    private String Ssid;

    public String getPassword ()
    {
        return Password;
    }

    public void setPassword (String Password)
    {
        this.Password = Password;
    }

    public String getSsid ()
    {
        return Ssid;
    }

    public void setSsid (String Ssid)
    {
        this.Ssid = Ssid;
    }

    /**
     * Renders both fields in one string, including null when a value is absent.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [Password = "+Password+", Ssid = "+Ssid+"]";
    }
}

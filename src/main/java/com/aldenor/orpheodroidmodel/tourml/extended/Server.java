package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Attribute;

/********************************************
 *
 * A content server: its name, its base uri and, for a local server, its ip.
 *
 */

public class Server {

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String uri;

    @Attribute(required = false)
    private String ip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}

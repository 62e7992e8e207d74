/*
 * No-op callback; override onCheckedServers to receive the found server or null.
 */
package com.aldenor.orpheodroidcontroller.managers.server;

import com.aldenor.orpheodroidmodel.tourml.extended.Server;

public class ServerHandler {

  public void onCheckedServers(Server server) {}
}

/*
 * Lazily created singleton that collects servers and remembers which one last passed a check.
 * checkServers wraps the caller's handler so that the result is stored before it is forwarded.
 * When offline, it reports null straight away without starting a task.
 */
package com.aldenor.orpheodroidcontroller.managers.server;

import android.content.Context;

import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidutils.Connection;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {

  private static ServerManager instance;

  private List<Server> servers = new ArrayList<>();
  private Server server;


  private ServerManager() { }

  public static ServerManager getInstance() {
    if (instance == null) {
      instance = new ServerManager();
    }

    return instance;
  }

  public void addServer(Server server) {
    servers.add(server);
  }

  public void checkServers(Context context, ServerHandler handler) {
    CheckServersTask task = new CheckServersTask(new ServerHandler() {
      @Override
      public void onCheckedServers(Server server) {
        // Stored first, so getCheckedServer already returns this result, including null, when the
        // caller's handler runs.
        ServerManager.this.server = server;

        if (handler != null) {
          handler.onCheckedServers(server);
        }
      }
    }, servers);

    // When offline, no task runs and the previously stored server is left unchanged.
    if (Connection.isInternetConnected(context)) {
      task.execute();

    } else if (handler != null) {
      handler.onCheckedServers(null);
    }
  }

  public Server getCheckedServer() {
    return server;
  }
}

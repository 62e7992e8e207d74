/*
 * Probes a list of servers on a background thread and reports the first one that answers. Each
 * server's URI is made to end with a slash, then its "test" path is fetched and read to the end;
 * an IOException moves on to the next server. The first server that responds is passed to the
 * handler through onPostExecute on the UI thread, or null if none does.
 */
package com.aldenor.orpheodroidcontroller.managers.server;

import android.os.AsyncTask;
import android.util.Log;

import com.aldenor.orpheodroidmodel.tourml.extended.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CheckServersTask extends AsyncTask<String, Integer, Server> {

  /**
   * Used as both the connect timeout and the read timeout for each probe.
   */
  private static final int CHECK_SERVER_TIMEOUT_MS = 6000;


  private ServerHandler handler;
  private List<Server> servers;

  CheckServersTask(ServerHandler handler, List<Server> servers) {
    this.handler = handler;
    this.servers = servers;
  }

  @Override
  protected Server doInBackground(String... urls) {
    if (servers.size() == 0) {
      Log.d(getClass().getSimpleName(), "NO SERVER TO CHECK...");
      return null;
    }

    // Check the most recently added servers first, without touching the shared list
    List<Server> serversToCheck = new ArrayList<>(servers);
    Collections.reverse(serversToCheck);

    for(Server server : serversToCheck) {
      String urlStr = server.getUri();

      if(urlStr != null && !urlStr.endsWith("/")) {
        urlStr += "/";
      }

      // The normalised URI is written back onto the Server object itself, so the change stays
      // after this task ends.
      server.setUri(urlStr);

      Log.d(getClass().getSimpleName(), "check server : " + urlStr);
      try {
        URL url = new URL(server.getUri() + "test");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(CHECK_SERVER_TIMEOUT_MS);
        urlConnection.setReadTimeout(CHECK_SERVER_TIMEOUT_MS);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line + "\n");
        }

        bufferedReader.close();

        Log.d(getClass().getSimpleName(), "URL " + url + " is valid");

        // The body is read only to confirm the request completes; its content is never inspected.
        return server;

      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Server result) {
    handler.onCheckedServers(result);
  }
}

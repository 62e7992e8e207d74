/*
 * Holds a URL and an HttpURLConnection that are assigned from outside, and opens the URL's stream
 * as a Response paired with the connection's reported content length.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpDownloader
{
    public URL url;

    public Context context;


    public HttpURLConnection connection;

    public HttpDownloader(Context context)
    {
        this.context = context;
    }

    public final Response openResponse()
    {

        try
        {
            // Both public fields must be assigned first; otherwise, or when opening fails, null is
            // returned.
            if (this.url != null && this.connection != null)
            {
                // openStream opens its own connection to the URL, while the length comes from the
                // separately held connection and is -1 when unknown.
                return new Response(this.url.openStream(), this.connection.getContentLength());
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public final class Response
    {
        public final InputStream stream;

        /**** PRIVATE *****/

        private HttpDownloader owner = HttpDownloader.this;
        private int contentLength;

        public Response(InputStream stream, int contentLength)
        {
            this.stream = stream;
            this.contentLength = contentLength;
        }
    }

}

/*
 * Measures wall-clock time between start() and complete() and logs it at debug level, and supplies
 * an SSLSocketFactory that passes every call to the platform's default HTTPS socket factory. Each
 * tracker holds one start time, so start() must come before complete(), and calling start() again
 * restarts the timer. complete() does not reset anything, so it can be called repeatedly and each
 * call measures from the same start.
 */
package com.elderex.indoorlocation.obfuscated;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Times an api request from its queuing to its response, and provides the socket factory of the request queue.
 */
public final class RequestTracker
{
    private static final String TAG = "RequestTracker";

    /**
     * Wall-clock milliseconds, so a clock change between start() and complete() skews the logged
     * duration.
     */
    private long startTime;

    public final void start()
    {
        startTime = System.currentTimeMillis();
    }

    public final void complete()
    {
        Log.d(TAG, "Request completed in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Adds no behaviour of its own: cipher suites and every kind of socket come straight from the
     * delegate.
     */
    public static final class TrustedSocketFactory extends SSLSocketFactory
    {
        /**
         * Read once per factory instance, so a later change of the default factory does not affect
         * an existing one.
         */
        private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

        @Override
        public String[] getDefaultCipherSuites()
        {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException
        {
            return delegate.createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            return delegate.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException
        {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
        {
            return delegate.createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException
        {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
        {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}

/*
 * Background task that sends a stop keycode as a UDP datagram up to five times, 200 ms apart. The
 * target comes from the default-locale translation of neo_udp_triggering_ip, either the Wi-Fi
 * subnet broadcast address or a resolved host name, and the port comes from an integer resource;
 * each try sends only while Wi-Fi is connected.
 */
package com.aldenor.orpheodroidui.menu;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.Connection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SendValueByUDP extends AsyncTask<String, Integer, Integer> {

    private String stopKeycode;
    /**
     * A weak reference lets the queued task hold the Context without keeping it alive; each use
     * calls get() again.
     */
    private WeakReference<Context> contextWeakReference;

    public SendValueByUDP(Context c, String value) {
        stopKeycode = value;
        contextWeakReference = new WeakReference<>(c);
    }

    @Override
    protected Integer doInBackground(String... strings) {

        DatagramSocket ds = null;
        DatagramPacket dp = null;
        InetAddress inetAddress = null;

        try {
            String ip = TranslationManager.getInstance().getTranslationForDefaultLocale(contextWeakReference.get(), "neo_udp_triggering_ip");
            // Any value containing the substring broadcast, not only the exact word, selects the
            // broadcast path.
            if (ip.contains("broadcast")){
                inetAddress = getBroadcastAddress();
            } else  {
                inetAddress = InetAddress.getByName(TranslationManager.getInstance().getTranslationForDefaultLocale(contextWeakReference.get(), "neo_udp_triggering_ip"));
            }

        } catch (IOException e) {
            // A failed lookup is only logged, and the send loop still runs.
            e.printStackTrace();
        }

        final int port = contextWeakReference.get().getResources().getInteger(R.integer.neo_upd_triggering_port);

        // Trying 5 times
        int tries = 5;

        // Each pass creates a new socket and packet, since the finally block closes the socket
        // after sending.
        while (tries > 0) {

            try {
                // Create datagram socket to send packet from
                ds = new DatagramSocket();
                ds.setSoTimeout(1000);

                // Convert string to byte array, and create datagram packet
                dp = new DatagramPacket(stopKeycode.getBytes(), stopKeycode.getBytes().length, inetAddress, port);
                ds.setBroadcast(true);
                ds.setReuseAddress(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // When Wi-Fi is down the try is skipped but still counted, so the task can finish
            // without sending anything.
            if (Connection.isWifiConnected(contextWeakReference.get())) {
                try {
                    Log.d(this.getClass().getSimpleName(), " !!! send " + stopKeycode  + " via udp");
                    // Send UDP message
                    ds.send(dp);
                }
                catch (SocketException se) {
                    Log.d(this.getClass().getSimpleName(), "Socket Exception");
                    se.printStackTrace();
                }
                catch (SocketTimeoutException e) {
                    Log.d(this.getClass().getSimpleName(), "Socket Timeout Exception");
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (ds != null)    ds.close();
                }
            }

            // The pause runs on every try, so the loop takes about one second even when every send
            // succeeds.
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tries--;
        }


        return null;
    }

    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) contextWeakReference.get().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo holds the first octet in the lowest byte, so shifting by k*8 emits the octets
        // in network order.
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
        }
        return InetAddress.getByAddress(quads);
    }

}

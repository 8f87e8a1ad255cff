package com.cmic.sso.sdk.h;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Holds one process-wide cellular network request. The ConnectivityManager is kept in static a,
 * and the last granted network in c.
 */
public class z_2 {

    public interface b_2 {
        void a(Network network);
    }

    private Network c;

    static ConnectivityManager a;
    private ConnectivityManager.NetworkCallback d;
    private boolean e;

    private static z_2 b = null;

    private z_2(Context context) {
        a = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Packs the first four address bytes of the host into an int, first byte lowest; -1 if the host can't be resolved
    static int a(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            byte[] bytes = address.getAddress();
            return (bytes[3] & 0xFF) << 24 | (bytes[2] & 0xFF) << 16 |
                    (bytes[1] & 0xFF) << 8 | bytes[0] & 0xFF;
        } catch (UnknownHostException e) {
            return -1;
        }
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static z_2 a(Context context) {
        if (b == null) {
            synchronized (z_2.class) {
                if (b == null) {
                    b = new z_2(context);
                }
            }
        }
        return b;
    }

    static String b(String url) {
        int start = 0;
        int protocolEnd = url.indexOf("://");
        if (protocolEnd > 0) {
            start = protocolEnd + 3;
            url = url.substring(start);
        }
        int portStart = url.indexOf(':');
        if (portStart >= 0) {
            url = url.substring(0, portStart);
        }
        int pathStart = url.indexOf('/');
        if (pathStart >= 0) {
            url = url.substring(0, pathStart);
        }
        int queryStart = url.indexOf('?');
        if (queryStart >= 0) {
            url = url.substring(0, queryStart);
        }
        return url;
    }

    void a(final b_2 listener) {
        // Before Lollipop the listener is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Reuses the last granted network unless onLost has fired since, or it is no longer
        // available.
        if (c != null && !e) {
            NetworkInfo networkInfo = a.getNetworkInfo(c);
            if (networkInfo != null && networkInfo.isAvailable()) {
                listener.a(c);
                return;
            }
        }

        // Drops the previous callback so only one request stays registered. d is cleared here only
        // when unregistering throws, and it is reassigned below anyway.
        if (d != null) {
            try {
                a.unregisterNetworkCallback(d);
            } catch (Exception e) {
                e.printStackTrace();
                d = null;
            }
            f_2.a("HttpUtils","clear: ");
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        d = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network net) {
                // c is stored before the listener runs. The callback stays registered until a(),
                // so the listener may be called again on each onAvailable.
                z_2.this.c = net;
                listener.a(net);
                z_2.this.e = false;
            }

            @Override
            public void onLost(Network net) {
                // Marks c as lost so the next call registers a new request instead of reusing it.
                z_2.this.e = true;
            }
        };
        a.requestNetwork(request, d);
    }

    /**
     * Releases the request and forgets the cached network. Does nothing unless both a and d are
     * set, and exceptions are only printed.
     */
    public void a() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(a != null && d != null) {
                    a.unregisterNetworkCallback(d);
                    d = null;
                    c = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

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
 * Holds one process-wide cellular network request. The ConnectivityManager is kept in static
 * connectivityManager, and the last granted network in network.
 */
public class CellularNetworkHelper {

    public interface NetworkListener {
        void onNetworkAvailable(Network network);
    }

    private Network network;

    static ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean networkLost;

    private static CellularNetworkHelper instance = null;

    private CellularNetworkHelper(Context context) {
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Packs the first four address bytes of the host into an int, first byte lowest; -1 if the host can't be resolved
    static int hostAddressToInt(String host) {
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
    public static CellularNetworkHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CellularNetworkHelper.class) {
                if (instance == null) {
                    instance = new CellularNetworkHelper(context);
                }
            }
        }
        return instance;
    }

    static String getHost(String url) {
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

    void requestNetwork(final NetworkListener listener) {
        // Before Lollipop the listener is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Reuses the last granted network unless onLost has fired since, or it is no longer
        // available.
        if (network != null && !networkLost) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.isAvailable()) {
                listener.onNetworkAvailable(network);
                return;
            }
        }

        // Drops the previous callback so only one request stays registered. networkCallback is
        // cleared here only when unregistering throws, and it is reassigned below anyway.
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
                networkCallback = null;
            }
            f_2.a("HttpUtils","clear: ");
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network net) {
                // network is stored before the listener runs. The callback stays registered until
                // release(), so the listener may be called again on each onAvailable.
                CellularNetworkHelper.this.network = net;
                listener.onNetworkAvailable(net);
                CellularNetworkHelper.this.networkLost = false;
            }

            @Override
            public void onLost(Network net) {
                // Marks network as lost so the next call registers a new request instead of
                // reusing it.
                CellularNetworkHelper.this.networkLost = true;
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Releases the request and forgets the cached network. Does nothing unless both
     * connectivityManager and networkCallback are set, and exceptions are only printed.
     */
    public void release() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(connectivityManager != null && networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                    network = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

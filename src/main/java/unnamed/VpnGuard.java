/*
 * Checks the active network's capabilities through ConnectivityManager and finishes the given
 * activity if VPN is one of its transports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class VpnGuard {

    /**
     * Ends the screen when a VPN is the active network; otherwise does nothing.
     */
    public static void checkAndTerminateIfVpnActive(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no service or no active network the capabilities are null, and the check passes.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) activity.finish();
    }
}

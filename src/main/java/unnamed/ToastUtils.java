/*
 * Shows a short toast via the application context, needing no Activity.
 */
package unnamed;

import android.widget.Toast;

import com.rensanix.android.tv.App;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Formats a string resource with arguments through the application context.
 */
package unnamed;

import com.rensanix.android.tv.App;

public class ResourceUtils {

    public static String getString(int resId, Object... args) {
        return App.get().getString(resId, args);
    }
}

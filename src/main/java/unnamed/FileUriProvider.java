package unnamed;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.rensanix.android.tv.App;

import java.io.File;

public class FileUriProvider {

    /**
     * A content Uri of the manifest's FileProvider, so local files can be shared.
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(App.get(), App.get().getPackageName() + ".provider", file);
    }
}

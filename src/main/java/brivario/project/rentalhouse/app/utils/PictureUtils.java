package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.os.Environment;

public class PictureUtils {
    /** The app's download folder; shared pictures are written here. */
    public static String getDownloadPath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}

/*
 * Returns a file Uri's path directly. Otherwise it asks the content resolver for the DATA column
 * of the first row, and gives null when there is no row.
 */
package rendanix.palestro.com.rendanix.model.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked Uri.
 */
public class FilePath {
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor is allowed here, because try-with-resources skips closing a null resource.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A row whose DATA value is null, as the Gallery provider in ScreensTest gives,
                // yields null as well. A projection without that column would throw instead.
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        }
        return null;
    }
}

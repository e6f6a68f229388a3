/*
 * Groups static picture helpers: shrinking and turning a Bitmap, writing it as a JPEG temp file,
 * and reading an EXIF rotation. Together they take a photo, with its orientation, to a small file
 * that can be sent as a multipart part. A last helper opens the store.
 */
package rendanix.palestro.com.rendanix.model.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the uploads, and the link to the maker's other apps.
 */
public class Util {
    /** The longest side, in pixels, of a picture that is uploaded. */
    private static final int MAX_SIDE = 1024;

    /** A copy of the picture no larger than MAX_SIDE on its longest side, turned by the matrix if one is given. */
    public static Bitmap transformImageToLowQuality(Bitmap bitmap, Matrix matrix) {
        // The given matrix is copied, so the postScale below leaves the caller's matrix untouched.
        Matrix transform = matrix == null ? new Matrix() : new Matrix(matrix);
        // It only ever shrinks. A 4000x3000 picture gives 1024/4000 = 0.256 and comes out
        // 1024x768. A 600x400 picture gives min(1, 1.7) = 1 and keeps its size.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The scale applies after any rotation in the matrix. Because it is worked out from the
        // longest side, a turned picture still fits within MAX_SIDE.
        transform.postScale(scale, scale);
        // Passing true filters the pixels while scaling, which smooths the shrunk picture.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
    }

    /** The picture written as a JPEG file, or null when it can't be written. */
    public static File bitmapToFile(Bitmap bitmap) {
        try {
            // Each call makes a new file in the default temp folder, and nothing here deletes it.
            File file = File.createTempFile("picture", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality is 80 on a scale of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The rotation, in degrees, that the photo's EXIF orientation asks for. */
    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        try {
            // A missing tag reads as normal. Mirrored and transposed orientations also fall
            // through to 0.
            switch (new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF can't be read counts as upright rather than failing the caller.
            return 0;
        }
    }

    /** Opens the store's list of the maker's apps. */
    public static void moreApp(Activity activity) {
        // The market scheme is opened by a store app. With none installed, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Palestro")));
    }
}

/*
 * Static bitmap and file helpers that keep no state. One rotates a bitmap. One copies whatever a
 * Uri points to into the app's cache directory so it can be handled as a File. One draws a
 * drawable resource into a bitmap at its intrinsic size and wraps it as a Maps marker icon.
 */
package melmemex.com.sym.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Image_Util {

    public static Bitmap rotateImage(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels, and the result is sized to the rotated
        // bounds, so turning a 200x100 source by 90 degrees gives 100x200.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * 고른 사진(content:// 또는 file://)을 업로드용 파일(캐시 폴더의 name)로 복사한다.
     */
    public static File ImageUriToFile(Context context, Uri uri, String name) throws IOException {
        // A cache file of the same name is overwritten, so callers that need several files at once
        // must pass distinct names.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. Throwing here still closes the output stream, but
            // the empty cache file it created stays behind.
            if (in == null) throw new IOException("no stream for " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public static File ImageUriToFile(Context context, String uriString, String name) throws IOException {
        return ImageUriToFile(context, Uri.parse(uriString), name);
    }

    /** 지도 마커 아이콘: 그림을 원래 크기의 비트맵으로 그려서 넘긴다. */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(context, vectorResId));
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, which
        // createBitmap rejects, so the resource needs an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

/*
 * SQLite-backed cache that stores icons as PNG blobs in a "bitmaps" table keyed by name and loads
 * them back as drawables. storeIcon writes rows directly. Icons collected in pendingIcons are
 * instead handed as one snapshot to a background task by flush, which close2 runs when the last
 * lock is being released.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Database cache for icon bitmaps.
 */
public final class IconCache extends RefCountedDatabase {
    public static final int VERSION = 0;
    // largest edge of a cached icon in px, 0 when not limited
    public static int maxIconSize = 0;

    /**
     * Icons waiting to be written; access is synchronized on the map itself.
     */
    public final HashMap pendingIcons;

    public IconCache(Context context) {
        super(context, new ConnectionPolicy(7));
        this.pendingIcons = new HashMap();
    }

    @Override
    public final void close2() {
        // Pending icons are written when the last lock on the database is released.
        if (open && getLockCount() == 1) {
            flush();
        }
        super.close2();
    }

    public final void flush() {
        HashMap copy;
        // Copying and clearing under the lock hands each pending icon off exactly once and lets
        // new entries arrive while the copy is written.
        synchronized (this.pendingIcons) {
            copy = new HashMap(this.pendingIcons);
            this.pendingIcons.clear();
        }

        if (copy.size() != 0) {
            // An empty snapshot starts nothing; otherwise a BackgroundTask of kind 7 receives this
            // cache and the snapshot.
            new BackgroundTask(7, this, copy);
        }
    }

    /**
     * Returns the stored icon for name as a drawable, or null when no row matches or any step
     * throws; the cursor is closed in every case.
     */
    public final BitmapDrawable getIcon(String name) {
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().query("bitmaps", new String[]{"icon"}, "name = ?", new String[]{name}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
                Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                return new BitmapDrawable(this.context.getResources(), bitmap);
            }
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed loading package drawable " + name, e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }


    /**
     * Turns the drawable into a bitmap, scales it to origWidth by origHeight, and writes its PNG
     * bytes under name. Failures are logged, not thrown.
     */
    public final void storeIcon(String name, Drawable drawable, int origWidth, int origHeight) {
        Bitmap bitmap = null, scaled = null;

        try {
            // get bitmap
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // A drawable that is not a BitmapDrawable is drawn onto a new ARGB bitmap of the
                // requested size, which this method owns and later recycles.
                bitmap = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, origWidth, origHeight);
                drawable.draw(canvas);
            }

            if (bitmap != null) {
                // scale bitmap
                Matrix matrix = new Matrix();

                // calculate the scale
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Scale factors map the bitmap onto the requested size, e.g. a 96-pixel-wide
                // bitmap with origWidth 48 gives 0.5; drawn bitmaps get 1 on both axes.
                float scaleWidth = (float) origWidth / width;
                float scaleHeight = (float) origHeight / height;

                // createa matrix for the manipulation
                matrix.postScale(scaleWidth, scaleHeight);

                scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

                if (scaled != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect.
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] icon = stream.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("icon", icon);
                    getDatabase().replace("bitmaps", null, values);
                    // createBitmap can return bitmap itself, which must not be recycled twice.
                    if (scaled != bitmap)
                        scaled.recycle();
                }
                // A bitmap taken from a BitmapDrawable still belongs to that drawable, so only a
                // bitmap created here is recycled.
                if (!(drawable instanceof BitmapDrawable))
                    bitmap.recycle();
            }

        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to set icon to DB for " + name, e);
        }
    }
}

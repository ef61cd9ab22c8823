package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import ccc71.bw.R;

/**
 * Tinted drawables are cached only for the current usage color: in hueCache by resource id and in
 * the bitmap database under "hue." plus the id.
 */
public abstract class HueDrawables {

	public final static SparseArray hueCache = new SparseArray();

	/**
	 * Clear hue drawable cache
	 * 
	 * @param context
	 *            Context to use
	 */
	public static void clearHueCache(Context context) {
		// clear database cache
		IconCache cache = new IconCache(context);
		try {
            SQLiteDatabase db = cache.getDatabase();
			// The pattern matches the "hue." keys written by getHueDrawable.
			String where = "name GLOB '" + "hue*" + "'";
			db.delete("bitmaps", where, null);

			cache.flush();
		} catch (Exception e) {
			Log.e("3c.ui.utils", "Failed to delete hue drawables", e);
		}
		// Runs whether or not the delete failed, since the exception is caught above.
		cache.close2();

		// clear memory cache
		hueCache.clear();
	}

	/**
	 * Get a colored copy of a drawable resource It maintains Transparency
	 * 
	 * @param context
	 *            Context to use
	 * @param id
	 *            A drawable resource id
	 * @param color
	 *            A target color
	 *
	 * @return A drawable
	 */
	public static BitmapDrawable getHueDrawable(Context context, int id, int color) {
		int usage = AppState.getUsageColor();
		// if no color, then color is usage
		if (color == 0)
			color = usage;

		// Other colors skip both caches and are tinted on every call.
		if (color == usage) {
			BitmapDrawable bmp = (BitmapDrawable) hueCache.get(id);
			if (bmp != null) {
				return bmp;
			}

			IconCache imgDb = new IconCache(context);
			bmp = imgDb.getIcon("hue." + id);
			imgDb.close2();

			if (bmp != null) {
				return bmp;
			}
		}

		Color.colorToHSV(color, new float[3]);

		BitmapDrawable d = tintDrawable(context, AppState.getDrawableSafe(context, id), color, null);

		if (color == usage) {
			// store bitmap in database
			IconCache db = new IconCache(context);
			db.storeIcon("hue." + id, d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			db.close2();

			// store bitmap in cache
			hueCache.put(id, d);
		}

		return d;
	}

	public static BitmapDrawable tintDrawable(Context context, Drawable drawable, int color, HueTask hueTask) {
		float hue;
		float sat;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];

		BitmapDrawable d;
		if (drawable instanceof  BitmapDrawable){
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			// Zero saturation means a gray target, so the icon is desaturated instead of re-hued.
			if (sat == 0.0f){
				bitmapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				// convert to grayscale
				Bitmap bitmap = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				paint.setColorFilter(new ColorMatrixColorFilter(cm));
				canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, paint);
				d = new BitmapDrawable(context.getResources(), bitmap);
			} else {
				// copy bitmap to discard
				Bitmap source = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas sourceCanvas = new Canvas(source);

				Paint p = new Paint();
				sourceCanvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, p);
				d = new BitmapDrawable(context.getResources(), applyHueToBitmap(source, hue, sat, hueTask));
			}
		} else {
			// render the drawable into a bitmap
			Bitmap source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			// Non-bitmap drawables are rasterized at their intrinsic size before tinting.
			Canvas sourceCanvas = new Canvas(source);
			drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
			drawable.draw(sourceCanvas);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), source);
			if (sat == 0.0f){
				// The recursion receives a BitmapDrawable, so it takes the bitmap branch and ends
				// there.
				return tintDrawable(context, bitmapDrawable, color, hueTask);
			}
			d = new BitmapDrawable(context.getResources(), applyHueToBitmap(bitmapDrawable.getBitmap(), hue, sat, hueTask));
		}

		return d;

	}

	/**
	 * applyHue starts an asynchronous task to tint the icon colors within an
	 * ImageView. It maintains Transparency
	 * 
	 * @param context
	 *            The context we use
	 * @param image
	 *            the ImageView where the result will be set.
	 */
	public static void applyHue(int id, int color, Context context, ImageView image) {
		if (id == 0)
			return;

		// The tag holds {task, id, color}, as written at the end of this method.
		Object[] tag = (Object[]) image.getTag(R.id.tag_hue);
		if (tag != null) {
			HueTask task = (HueTask) tag[0];
			int tagId = (Integer) tag[1];
			int tagColor = (Integer) tag[2];
			if (tagId == id && tagColor == color) {
				// Same job already scheduled, nothing to do
				return;
			}
			if (task != null) {
				// The earlier task for this view is cancelled before a new one is tagged.
				task.cancel(false);
			}
		}

		HueTask task = new ImageLoadTask(id, color, context, image);
		task.execute(new Void[0]);
		image.setTag(R.id.tag_hue, new Object[]{task, id, color});
	}

	public static Bitmap applyHueToBitmap(Bitmap image, float hue, float sat, HueTask hueTask) {
		int size = image.getWidth() * image.getHeight();
		int start = 0;
		int[] pixels = new int[size];
		float[] tmpHsv = new float[3];
		int alpha;
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// Per pixel, hue is replaced, saturation scaled and value kept; a saturation of 0.8 with
		// sat 0.5 becomes 0.4.
		for (int position = start; position < size; position++) {
			// The signed shift keeps any nonzero alpha nonzero: alpha 0xFF gives -1, so only fully
			// transparent pixels read as zero.
			alpha = (pixels[position]) >> 24; // stores the alpha level
			// fully transparent pixels are not processed
			if (alpha == 0)
				continue;

			// On cancellation the input bitmap is returned untouched, since edits so far live only
			// in the pixels array.
			if (hueTask != null && hueTask.future.isCancelled()) {
				return image;
			}
			// RGB to HSV
			Color.colorToHSV(pixels[position], tmpHsv);
			// fixed H
			tmpHsv[0] = hue;
			// scale S level
			tmpHsv[1] = tmpHsv[1] * sat;
			// keep V level

			// Converting back HSV to RGB with fixed alpha
			pixels[position] = Color.HSVToColor(alpha, tmpHsv);
		}

		return Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
	}
}

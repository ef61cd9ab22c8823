/*
 * Builds a hue-tinted drawable off the main thread and then shows it in an ImageView.
 * doInBackground fills the bitmap field from HueDrawables using the id and color. onPostExecute
 * later applies that drawable, but only while the view still belongs to this task.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ccc71.bw.R;

public final class ImageLoadTask extends HueTask {

    public final Context context;

    public final int color;

    public final ImageView imageView;

    public BitmapDrawable bitmap;

    public final int id;

    public ImageLoadTask(final int id, final int color, final Context context, final ImageView imageView) {
        super();
        this.context = context;
        this.id = id;
        this.color = color;
        this.imageView = imageView;
    }

    @Override
    public void onPostExecute(final Object o) {
        // The view's tag_hue tag must be an array whose first slot is this task. If another task
        // has since been stored there, or the future was cancelled, or the view has no parent, the
        // drawable is dropped.
        final Object tag = imageView.getTag(R.id.tag_hue);
        if (tag instanceof Object[]) {
            final Object[] array = (Object[]) tag;
            if (array[0] == this && !future.isCancelled() && imageView.getParent() != null) {
                imageView.setImageDrawable(this.bitmap);
                imageView.invalidate();
            }
        }
    }

    @Override
    public void doInBackground(final Object[] array) {
        // The result is stored in a field so that onPostExecute can set it later.
        this.bitmap = HueDrawables.getHueDrawable(this.context, this.id, this.color);
    }
}

package app.support;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ccc71.bw.R;

public final class ImageLoadTask extends HueTask {

    public final Context context;

    public final int height;

    public final ImageView imageView;

    public BitmapDrawable bitmap;

    public final int width;

    public ImageLoadTask(final int width, final int height, final Context context, final ImageView imageView) {
        super();
        this.context = context;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
    }

    @Override
    public void onPostExecute(final Object o) {
        final Void void1 = (Void) o;
        final ImageView imageView = this.imageView;
        // The view's tag holds an Object[] whose first element is the task that currently owns the
        // view. The drawable is applied only if that task is still this one, the load was not
        // cancelled and the view is attached, so a stale load never overwrites a reused view.
        final Object tag = imageView.getTag(R.id.tag_hue);
        if (tag instanceof Object[]) {
            final Object[] array = (Object[]) tag;
            if ((HueTask) array[0] == this && !future.isCancelled() && imageView.getParent() != null) {
                imageView.setImageDrawable(this.bitmap);
                imageView.invalidate();
            }
        }
    }

    @Override
    public void doInBackground(final Object[] array) {
        final Void[] voids = (Void[]) array;
        // The result is stored in a field so that applyBitmap can set it later.
        this.bitmap = HueDrawables.getHueDrawable(this.context, this.width, this.height);
    }
}

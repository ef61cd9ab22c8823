/*
 * Rebuilds lib3c_graphic_history objects from a parcel. Its reads must match, one for one, the
 * order in which the history was written.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lib3c.services.data.lib3c_graphic_history;

/**
 * Parcelable.Creator of the library's parcelables, by kind: 9 is lib3c_graphic_history (a count,
 * then each sample as two ints).
 */
public final class IndexedParcelCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // The switch has only a default branch, so every kind is read as a graphic history.
        switch (kind) {
            default: {
                lib3c_graphic_history history = new lib3c_graphic_history();
                int count = source.readInt();
                history.samples = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    // The two readInt calls run left to right; e.g. the ints 2, 10, 20, 11, 21
                    // give the samples [10,20] and [11,21].
                    history.samples.add(new int[]{source.readInt(), source.readInt()});
                }
                return history;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            default:
                return new lib3c_graphic_history[size];
        }
    }
}

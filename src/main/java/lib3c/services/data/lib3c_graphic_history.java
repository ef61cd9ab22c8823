package lib3c.services.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.support.IndexedParcelCreator;

import java.util.ArrayList;
import java.util.Iterator;

public class lib3c_graphic_history implements Parcelable {
    public ArrayList samples;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The sample count comes first, then each sample as two consecutive ints, element 0 then
        // element 1. Elements past index 1 are not written.
        dest.writeInt(samples.size());
        Iterator it = samples.iterator();
        while (it.hasNext()) {
            int[] sample = (int[]) it.next();
            dest.writeInt(sample[0]);
            dest.writeInt(sample[1]);
        }
    }

    public static final Parcelable.Creator<lib3c_graphic_history> CREATOR = new IndexedParcelCreator(9);
}

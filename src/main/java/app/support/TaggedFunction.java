/*
 * Implements several single-method interfaces in one class and uses the constructor's kind to pick
 * a branch where a method has several. getInterpolation delegates to a Transition method chosen by
 * kind. apply(Object) covers calendar conversions, lock-timeout exceptions and cursor reads over
 * transport tables. onResult, apply(CornerSize) and countLength ignore kind.
 */
package app.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.util.Base64;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TaggedFunction implements Interpolator, Callback, Mapper, Transform, ShapeAppearanceModel.CornerSizeUnaryOperator,
        TextInputLayout.LengthCounter, Converter {
	/**
	 * getInterpolation handles 0 to 5 and sends anything else to its default. apply(Object)
	 * handles 8 to 14 and 17 to 24, and any other value, including 0 to 7, 15 and 16, concatenates
	 * blobs.
	 */
	public final int kind;

	public TaggedFunction(int kind) {
		this.kind = kind;
	}

	@Override
    public float getInterpolation(float f) {
		switch (this.kind) {
			case 0:
				return Transition.a(f);
			case 1:
				return Transition.h(f);
			case 2:
				return Transition.f(f);
			case 3:
				return Transition.e(f);
			case 4:
				return Transition.c(f);
			case 5:
				return Transition.g(f);
			default:
				return Transition.b(f);
		}
	}

	@Override
    public void onResult(boolean z) {
		// Ends the process with status 0 whatever the argument is.
		System.exit(0);
	}

	@Override
    public CornerSize apply(CornerSize cornerSize) {
		return MaskableFrameLayout.a(cornerSize);
	}

	@Override
    public int countLength(Editable editable) {
		return TextInputLayout.b(editable);
	}

	@Override
    public Object apply(Object obj) {
		switch (this.kind) {
			case 8:
				// Kinds 8 and 10 both unwrap a CalendarHolder and return the same result.
				return ((CalendarHolder) obj).calendar;
			case 9:
				Calendar calendar = (Calendar) obj;
				return calendar;
			case 10:
				return ((CalendarHolder) obj).calendar;
			case 11:
				Calendar calendar2 = (Calendar) obj;
				// Kinds 11 and 13 behave alike: the same Calendar object passed in is returned
				// after clearTimeOfDay.
				Lib3cUtils.clearTimeOfDay(calendar2);
				return calendar2;
			case 12:
				Calendar calendar3 = (Calendar) obj;
				Lib3cUtils.clearTimeOfDay(calendar3);
				return new CalendarHolder(calendar3);
			case 13:
				Calendar calendar4 = (Calendar) obj;
				Lib3cUtils.clearTimeOfDay(calendar4);
				return calendar4;
			case 14:
				return Long.valueOf(((Calendar) obj).getTimeInMillis());
			case 17:
				Throwable th = (Throwable) obj;
				// Kinds 17 and 18 never return a value; they throw with the given Throwable as
				// cause.
				throw new LockTimeoutException("Timed out while trying to acquire the lock.", th);
			case 18:
				Throwable th2 = (Throwable) obj;
				throw new LockTimeoutException("Timed out while trying to open db.", th2);
			case 19:
				final Cursor query = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
				// DISTINCT lists each context referenced by at least one event once, and kind 21
				// turns each of those rows into a built transport context.
				return (List) TransportDatabase.withCursor(query, new TaggedFunction(21));
			case 20:
				Cursor countCursor = (Cursor) obj;
				// An empty result reads as 0, so a count query with no row still yields a number.
				return countCursor.moveToNext() ? Long.valueOf(countCursor.getLong(0)) : Long.valueOf(0L);
			case 21:
				Cursor cursor = (Cursor) obj;
				ArrayList arrayList = new ArrayList();
				while (cursor.moveToNext()) {
					TransportContextBuilder builder = TransportContextFactory.builder();
					builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.fromValue(cursor.getInt(2)));
					String string = cursor.getString(3);
					// The extras column holds Base64 text decoded with default flags, and a null
					// column stays null rather than being decoded.
					builder.extras = string == null ? null : Base64.decode(string, 0);
					arrayList.add(builder.build());
				}
				return arrayList;
			case 22:
				return Boolean.valueOf(((Cursor) obj).moveToNext());
			case 23:
				Cursor cursor2 = (Cursor) obj;
				if (cursor2.moveToNext()) {
					return Long.valueOf(cursor2.getLong(0));
				}
				// Unlike kind 20, a missing row yields null here, not 0.
				return null;
			case 24:
				Cursor rowsCursor = (Cursor) obj;
				// getCount reports whether any row exists without moving the cursor.
				return Boolean.valueOf(rowsCursor.getCount() > 0);
			default:
				// concatenates the blobs of all rows
				Cursor blobCursor = (Cursor) obj;
				ArrayList blobs = new ArrayList();
				int total = 0;
				while (blobCursor.moveToNext()) {
					byte[] blob = blobCursor.getBlob(0);
					blobs.add(blob);
					total += blob.length;
				}
				// The first pass sums the lengths so the array is allocated once. For example,
				// blobs of 3 and 5 bytes give an 8-byte array, with the second blob copied at
				// offset 3.
				byte[] joined = new byte[total];
				int length = 0;
				for (int i = 0; i < blobs.size(); i++) {
					byte[] part = (byte[]) blobs.get(i);
					System.arraycopy(part, 0, joined, length, part.length);
					length += part.length;
				}
				return joined;
		}
	}
}

package lib3c.files;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.support.BrowseEntry;
import app.support.FileFactory;
import app.support.FileEntry;
import app.support.PipeTransferThread;
import app.support.TaggedFunction;

import java.io.FileNotFoundException;
import java.io.IOException;

public class file_provider extends FileProvider  {
    // state of the last transfer
    public static int status;

    /**
     * Converts a file path to an URI of this provider (authority: package name + ".files"), the
     * reverse of toFilePath
     *
     * @param path The absolute file path
     * @return Uri The content URI
     */
    public static Uri getUri(Context context, String path) {
        // Colons are replaced by %2A, which toFilePath turns back into colons; for example
        // "/sdcard/a:b.txt" gets the path "/root_files/sdcard/a%2Ab.txt".
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".files")
                .path("/root_files" + path.replace(":", "%2A")).build();
    }

    @Override
    public final ParcelFileDescriptor openFile(final Uri uri, final String mode) throws java.io.FileNotFoundException {
        // Routes the two-argument call into the three-argument version with no cancellation
        // signal, so both entry points use the same pipe transfer.
        return openFile(uri, mode, null);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws java.io.FileNotFoundException {
        // Routes into the three-argument version with a null cancellation signal.
        return openAssetFile(uri, mode, null);
    }

    public static String[] copyOf(String[] original, int newLength) {
        String[] result = new String[newLength];
        // newLength must not exceed original.length, or arraycopy throws
        // IndexOutOfBoundsException; query uses this to drop the unfilled tail slots.
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    public static Object[] copyOf(Object[] original, int newLength) {
        Object[] result = new Object[newLength];
        // Same trimming for the value array; the elements are copied by reference.
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    /**
     * Converts an URI to a file path
     *
     * @param uri The file URI
     * @return String The file path
     */
    public static String toFilePath(Uri uri) {
        String path = uri.getPath();
        if (path != null) {
            // Colons are restored before the prefix is stripped, and replace() removes every
            // "/root_files/", not only a leading one. Tracing the getUri example:
            // "/root_files/sdcard/a%2Ab.txt" becomes "/root_files/sdcard/a:b.txt", then
            // "sdcard/a:b.txt", and the leading slash added below gives "/sdcard/a:b.txt".
            path = path.replace("%2A", ":").replace("%2F", "/").replace("/root_files/", "");
            // If all files, map to /sdcard/
            if (path.startsWith("/all_files/")) {
                path = path.replace("/all_files/","/sdcard/");
            }

            // Add leading slash if not present
            if (!(path.startsWith("/") || path.contains(":/"))) {
                path = "/" + path;
            }
        }
        // Null only when the URI has no path; every caller then falls back to FileProvider.
        return path;
    }

    /**
     * Get the MIME type from a file URI
     *
     * @param uri The file URI
     */
    @Override
    public final String getType(Uri uri) {
        // The type comes from the FileFactory entry for the mapped path; the superclass is
        // consulted only when no path could be derived.
        String fileName = toFilePath(uri);
        if (fileName != null)
            return FileFactory.get(fileName).getMimeType();
        return super.getType(uri);
    }

    @Override
    public final String getTypeAnonymous(Uri uri) {
        // Anonymous callers get the same answer as getType.
        return getType(uri);
    }

    /**
     * Load a file URI, with a cancellation signal
     *
     * @param uri  The URI to load
     * @param mode The opening mode
     * @return The assets file descriptor
     * @throws FileNotFoundException If the assets file descriptor cannot be obtained
     */
    @Override
    public final AssetFileDescriptor openAssetFile(final Uri uri, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
        String path = toFilePath(uri);
        if (path != null) {
            final FileEntry file = FileFactory.get(path);

            try {
                TaggedFunction progress = new TaggedFunction(28);
                // The size is read before the transfer starts and becomes the declared length of
                // the returned descriptor.
                long size = file.length();
                // pipe[0] is the read end handed to the caller, and pipe[1] is the write end fed
                // by the thread; AutoCloseOutputStream closes the write end when the stream is
                // closed, which lets the reader see end of file.
                final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // start transferring data to the output file descriptor on a background thread
                new PipeTransferThread(file,
                        new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]),
                        cancellationSignal,
                        progress
                ).start();
                // The descriptor spans bytes 0 to size of the pipe's read end; reads block until
                // the transfer thread writes data.
                return new AssetFileDescriptor(pipe[0], 0L, size);
            } catch (IOException e) {
                // An IOException from length() or createPipe is logged and not rethrown.
                Log.e("3c.files", "file_provider.openAssetFile Failed to send through input stream", e);
            }
        }
        // The fallback does not pass the cancellation signal on.
        return super.openAssetFile(uri, mode);
    }

    /**
     * Load a file URI, with a cancellation signal
     *
     * @param uri  The URI to load
     * @param mode The opening mode
     *
     * @return The file descriptor
     * @throws FileNotFoundException If the file descriptor cannot be obtained
     */
    @Override
    public final ParcelFileDescriptor openFile(final Uri uri, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
        String path = toFilePath(uri);
        if (path != null) {
            final FileEntry file = FileFactory.get(path);

            try {
                TaggedFunction progress = new TaggedFunction(29);
                final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // start transferring data to the output file descriptor on a background thread
                new PipeTransferThread(file,
                        new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]),
                        cancellationSignal,
                        progress
                ).start();
                // Unlike openAssetFile, no length is attached; the caller reads the pipe until the
                // writer closes it.
                return pipe[0];
            } catch (IOException e) {
                Log.e("3c.files", "file_provider.openFile Failed to send through input stream", e);
            }
        }
        return super.openFile(uri, mode);
    }

    public static final int DEFAULT_FLAGS = 0;

    // get the result of a query as a single row
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = toFilePath(uri);
        if (path != null) {
            BrowseEntry be = FileFactory.get(path);
            // If no projection is given, use the default projection
            if (projection == null) {
                // A null projection yields a display name and a size.
                projection = new String[] {
                        Document.COLUMN_DISPLAY_NAME,
                        Document.COLUMN_SIZE
                };
            }

            // Both arrays are sized for every requested column, and i counts only the columns that
            // are recognised.
            String[] cols = new String[projection.length];
            Object[] vals = new Object[projection.length];
            int i = 0;
            for (String column : projection) {
                // Unknown columns are skipped and duplicates are repeated. For example,
                // {"_display_name", "foo", "_size"} leaves i = 2, with the columns name and size.
                if (Document.COLUMN_DISPLAY_NAME.equals(column)) {
                    cols[i] = Document.COLUMN_DISPLAY_NAME;
                    vals[i++] = be.getName();
                } else if (Document.COLUMN_SIZE.equals(column)) {
                    cols[i] = Document.COLUMN_SIZE;
                    vals[i++] = be.length();
                } else if ("_data".equals(column)) {
                    cols[i] = "_data";
                    // _data is given the content URI string, not the file path.
                    vals[i++] = uri.toString();
                }
            }
            // Trims off the unused trailing slots so that the column names and the values line up
            // one to one.
            cols = copyOf(cols, i);
            vals = copyOf(vals, i);

            // The cursor always holds exactly one row, describing the single file the URI names.
            final MatrixCursor cursor = new MatrixCursor(cols, 1);
            cursor.addRow(vals);
            return cursor;
        }
        // Reached only when the URI has no path.
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}

/*
 * Daemon thread that copies a file entry's data into a ParcelFileDescriptor output stream in 1 MiB
 * chunks. It stops when the input ends or the cancellation signal fires, and always closes the
 * output, so the reading side sees the end of the data. Exceptions are logged rather than thrown.
 */
package app.support;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

import lib3c.files.file_provider;

public final class PipeTransferThread extends Thread {
    public final BrowseEntry source;
    public final OutputStream output;
    public final TaggedFunction tagged;
    public final CancellationSignal cancellation;

    public PipeTransferThread(FileEntry source, ParcelFileDescriptor.AutoCloseOutputStream output, CancellationSignal cancellation, TaggedFunction tagged) {
        super("ParcelFileDescriptor Transfer Thread");
        this.source = source;
        this.output = output;
        this.tagged = tagged;
        this.cancellation = cancellation;
        setDaemon(true);
    }

    @Override
    public final void run() {
        int read = 0;
        byte[] buffer = new byte[(1024 * 1024)];
        try {
            InputStream in = null;
            if (source != null) {
                in = source.getInputStream();
            }

            try {
                // Each chunk is flushed at once so the reader can use it. Cancellation is checked
                // after each read, so the last chunk read before a cancel is not written.
                while ((read = in.read(buffer)) > 0 && (cancellation == null || !cancellation.isCanceled())) {
                    output.write(buffer, 0, read);
                    output.flush();
                }

                output.flush();
            } catch (Throwable error) {
                // On failure the input is closed with any close error attached as suppressed, then
                // the original error is rethrown to the outer handler.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable closeError) {
                        {
                            error.addSuppressed(closeError);
                        }
                    }
                }

                throw error;
            }
            in.close();
        } catch (Exception exception) {
            // The logged count is the size of the last read, not a running total.
            Log.e("3c.files", "file_provider.writing failed for " + read + " bytes", exception);
        } finally {
            try {
                // Closing the output ends the pipe for the reader even after a failure; a close
                // error is ignored.
                output.close();
            } catch (Exception ignored) {
            }

        }

        if (tagged != null) {
            switch (tagged.kind) {
                default: {
                    int providerStatus = file_provider.status;
                    break;
                }
            }
        }

    }
}

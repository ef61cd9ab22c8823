/*
 * Walks a TAR archive as a forward-only stream of 512-byte blocks. getNextEntry reads one header
 * block and sets remaining to the entry's size, and the read and skip overrides then stop at that
 * size. The next getNextEntry first skips whatever the caller left unread, plus the padding up to
 * the block boundary. position counts every byte taken from the wrapped stream, so the padding can
 * be worked out and seekTo can jump forward to a known header offset.
 */
package app.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a TAR stream entry by entry: getNextEntry() reads the next header, then the stream reads
 * that entry's data only. position counts the bytes consumed from the start of the archive.
 */
public final class TarInputStream extends FilterInputStream {
    public static final int BLOCK = 512;

    public long position = 0;
    /**
     * Bytes of the current entry's data not yet consumed; the read methods return -1 once it
     * reaches 0.
     */
    public long remaining = 0;
    public boolean ended = false;

    public TarInputStream(InputStream in) {
        super(in);
    }

    /**
     * @return the next entry, or null at the end of the archive
     */
    public final TarEntry getNextEntry() throws IOException {
        if (ended)
            return null;
        skipPadding();
        byte[] header = new byte[BLOCK];
        int read = 0;
        // A read may return fewer bytes than asked for, so this loops until the whole block is in
        // or the stream ends.
        while (read < BLOCK) {
            int n = in.read(header, read, BLOCK - read);
            if (n < 0)
                break;
            read += n;
        }
        position += read;
        boolean empty = true;
        for (int i = 0; i < read && empty; i++) {
            if (header[i] != 0)
                empty = false;
        }
        // a zero block (or a truncated one) ends the archive
        if (read < BLOCK || empty) {
            ended = true;
            return null;
        }
        ArchiveHeader archiveHeader = new ArchiveHeader(header);
        remaining = archiveHeader.size;
        return new TarEntry(archiveHeader);
    }

    /**
     * Skips what is left of the current entry and the padding to the next header.
     */
    public final void skipPadding() throws IOException {
        skipFully(remaining);
        remaining = 0;
        // Example: a 100-byte entry after a header at 0 leaves position at 612, so 412 bytes are
        // skipped to reach 1024; the outer modulo makes the skip 0 when position is already
        // aligned.
        skipFully((BLOCK - position % BLOCK) % BLOCK);
    }

    /**
     * Moves forward to an absolute position, the start of a header.
     */
    public final void seekTo(long target) throws IOException {
        if (target < position)
            throw new IOException("Cannot seek back from " + position + " to " + target);
        remaining = 0;
        ended = false;
        skipFully(target - position);
    }

    private void skipFully(long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            // skip may return 0 while the stream has not ended, so one byte is read to tell the
            // two cases apart.
            if (n <= 0) {
                if (in.read() < 0)
                    throw new IOException("Unexpected end of TAR stream");
                n = 1;
            }
            position += n;
            count -= n;
        }
    }

    @Override
    public final int read() throws IOException {
        if (remaining <= 0)
            return -1;
        int b = in.read();
        if (b >= 0) {
            position++;
            remaining--;
        }
        return b;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining <= 0)
            return -1;
        int n = in.read(buffer, offset, (int) Math.min(length, remaining));
        if (n > 0) {
            position += n;
            remaining -= n;
        }
        return n;
    }

    @Override
    public final long skip(long count) throws IOException {
        long n = Math.min(count, remaining);
        skipFully(n);
        remaining -= n;
        return n;
    }

    @Override
    public final int available() throws IOException {
        return (int) Math.min(remaining, in.available());
    }

    @Override
    public final boolean markSupported() {
        return false;
    }
}

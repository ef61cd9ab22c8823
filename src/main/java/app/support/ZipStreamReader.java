package app.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * ZipStreamReader reads ZIP entries one after another from a stream,
 * using the local entry headers.
 */
public final class ZipStreamReader extends FilterInputStream {

  public final ZipHeaderParser headerBuffer;
  /**
   * Data bytes left in the current entry; read returns -1 once this reaches zero.
   */
  public long entryByteCount;
  public byte[] buffer;
  public boolean endOfStream;
  public boolean endOfArchive;

  /**
   * Creates a ZipStreamReader instance encapsulating the specified InputStream.
   *
   * @param in the input stream
   */
  @SuppressWarnings("WeakerAccess")
  public ZipStreamReader(final InputStream in) {
    super(in);

    // constants
    headerBuffer = new ZipHeaderParser();
    // 4 KiB to start; grown when a header's name part is longer.
    buffer = new byte[1024 * 4];

    // init data
    endOfStream = false;
    endOfArchive = false;
  }

  /**
   * Fetches the next zip entry.
   * If the current entry was not read to the end, it is skipped and the next one
   * is selected.
   * If the end of the stream or archive was already encountered, an entry with
   * size -1 is returned.
   *
   * @return the next zip entry
   * @throws IOException if an I/O error occurs
   */
  public final ZipEntryHeader readNextEntry() throws IOException {
    // if the current entry was not entirely read, do so now
    if (entryByteCount > 0) {
      // Drains the rest of the current entry so the stream sits at the next local header.
      do {
        // just read the data so it is skipped
      } while (read(buffer) != -1);
    }

    // read either first entry or next entry
    if (!endOfStream && !endOfArchive) {

      // read header without file name
      if (!fillBuffer(30)) {
        // The fixed 30-byte header part came up short; the partial parse is still returned, and no
        // further entries are read.
        endOfStream = true;
        return headerBuffer.toEntry();
      } else {
        final ZipEntryHeader header = headerBuffer.toEntry();

        // if the end of the central directory is reached, it makes no sense to go on
        if (header.isCentralDirectory) {
          endOfArchive = true;
          return header;
        }

        // entries bigger than 4GiB are not supported
        if (header.size == 4294967295L) {
          // 0xFFFFFFFF in the size field marks a size that needs more than 32 bits.
          throw new SessionException("Files bigger than 4GiB are not supported.");
        }

        // read file name
        final int file_name_len = headerBuffer.headerLength - 30;
        if (file_name_len > buffer.length) {
          // allocate memory for longer file name
          int factor = buffer.length;
          // Doubles until the name fits; e.g. a 5000-byte name grows 4096 to 8192.
          do {
            factor += factor;
          } while (factor < file_name_len);
          buffer = Arrays.copyOf(buffer, factor);
        }

        if (!fillBuffer(file_name_len)) {
          endOfStream = true;
          return headerBuffer.toEntry();
        } else {
          // remember remaining bytes
          final ZipEntryHeader entry = headerBuffer.toEntry();
          // Entry data is limited to the header's size; read never passes that point.
          entryByteCount = entry.size;
          return entry;
        }
      }
    }

    // signalize end of stream
    return new ZipEntryHeader(null, -1, -1, false, false, null);
  }

  /**
   * Reads until exactly the requested bytes are collected or the stream ends, and parses whatever
   * arrived; false means the stream ended short.
   */
  public final boolean fillBuffer(int bytes) throws IOException {
    // fill buffer and handle EOF
    int bytesRead = Math.max(0, super.read(buffer, 0, bytes));
    int chunk = bytesRead;
    while (bytesRead != bytes && chunk > 0) {
      chunk = super.read(buffer, bytesRead, bytes - bytesRead);
      bytesRead += Math.max(0, chunk);
    }
    if (bytesRead != bytes) {
      headerBuffer.parse(0, bytesRead, buffer);
      return false;
    }
    // parse buffer
    headerBuffer.parse(0, bytes, buffer);
    return true;
  }

  @Override
  public final int read() throws IOException {
    final byte[] one = new byte[1];
    return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
  }

  @Override
  public final long skip(final long n) throws IOException {
    // like read, never passes the end of the current entry
    if (entryByteCount <= 0 || endOfStream) {
      return 0;
    }
    final long skipped = Math.max(0, super.skip(Math.min(entryByteCount, n)));
    entryByteCount -= skipped;
    return skipped;
  }

  @Override
  public final int read(final byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public final int read(final byte[] buffer, final int offset, final int length) throws IOException {
    // no entry entered yet or already EOF
    if (entryByteCount <= 0 || endOfStream) {
      return -1;
    }

    // prevent stream overflow
    final int amountOfBytesToRead = (int) Math.min(entryByteCount, length);

    // read the data
    final int bytesRead = Math.max(0, super.read(buffer, offset, amountOfBytesToRead));

    // decrement the data in entry to read
    entryByteCount -= bytesRead;

    // nothing read: treat as end of stream
    if (bytesRead == 0) {
      // A zero-byte read ends the stream for all later entries too, and every later read returns
      // -1.
      endOfStream = true;
      return 0;
    }

    return bytesRead;
  }

}

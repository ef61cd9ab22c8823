/*
 * Parses the fixed fields of one TAR header block. Text fields end at their first NUL, and numeric
 * fields are read as octal through Lib3cUtils.parseOctal.
 */
package app.support;

/**
 * One 512-byte TAR header (ustar layout): the entry's path (key), its size, mode, modification
 * time in seconds and type flag.
 */
public final class ArchiveHeader {
    public final StringBuilder key = new StringBuilder();
    public final long size;
    public final int mode;
    public final long modifiedSeconds;
    public final byte typeFlag;
    public final String linkName;

    public ArchiveHeader(byte[] header) {
        // ustar keeps long paths split in a prefix (345-500) and a name (0-100)
        String prefix = readString(header, 345, 155);
        // The prefix is used only with the "ustar" magic, e.g. prefix "a/b" and name "c.txt" give
        // the key "a/b/c.txt".
        if ("ustar".equals(readString(header, 257, 5)) && prefix.length() != 0) {
            key.append(prefix).append('/');
        }
        key.append(readString(header, 0, 100));
        mode = (int) Lib3cUtils.parseOctal(100, 8, header);
        size = Lib3cUtils.parseOctal(124, 12, header);
        modifiedSeconds = Lib3cUtils.parseOctal(136, 12, header);
        typeFlag = header[156];
        linkName = readString(header, 157, 100);
    }

    public final boolean isDirectory() {
        // Either the directory type flag or a trailing slash marks a directory; an empty key is
        // not a directory unless its flag says so.
        return typeFlag == '5' || (key.length() != 0 && key.charAt(key.length() - 1) == '/');
    }

    private static String readString(byte[] header, int offset, int length) {
        int end = offset;
        // Stops at the first NUL or at the field end, so a name that fills all 100 bytes with no
        // NUL is kept whole.
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8);
    }
}

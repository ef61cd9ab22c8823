/*
 * Lets a byte source update several message digests and report its length.
 */
package app.support;

import java.io.IOException;
import java.security.MessageDigest;

public interface DigestSource {
	public void updateDigests(MessageDigest[] digests, long length, int flags) throws IOException;
	public long length();
}

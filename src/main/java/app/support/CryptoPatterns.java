/*
 * Static helpers that build MediaCodec.CryptoInfo.Pattern objects, either all-zero or from encrypt
 * and skip block counts; warmUp does nothing.
 */
package app.support;

import android.media.MediaCodec;

public abstract class CryptoPatterns {
   public static void warmUp() {
   }

   public static MediaCodec.CryptoInfo.Pattern emptyPattern() {
      return new MediaCodec.CryptoInfo.Pattern(0, 0);
   }

   public static MediaCodec.CryptoInfo.Pattern newPattern(int blocksToEncrypt, int blocksToSkip) {
      return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
   }
}

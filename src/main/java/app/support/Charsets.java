/*
 * Resolves standard charsets once, at class initialization, and exposes UTF-8 as UTF_8.
 */
package app.support;

import java.nio.charset.Charset;

public abstract class Charsets {

    public static final Charset UTF_8;

    static {
        // Charset.forName throws for an unsupported name rather than returning null, so a failed
        // lookup here surfaces as a class initialization error on first use of Charsets.
        Charset charset = Charset.forName("UTF-8");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
        UTF_8 = charset;
        charset = Charset.forName("UTF-16");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
        charset = Charset.forName("UTF-16BE");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
        charset = Charset.forName("UTF-16LE");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
        charset = Charset.forName("US-ASCII");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
        charset = Charset.forName("ISO-8859-1");
        ContextChecks.checkNotNullExpressionValue(charset, "forName(...)");
    }
}

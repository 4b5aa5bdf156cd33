package app.account;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Set charset to ISO-8859-1 **/
public abstract class TextEncodings
{
    /**
     * Shared by form encoding, request writing and response decoding, so the client and the server
     * must agree on ISO-8859-1.
     */
    public final static Charset charset = StandardCharsets.ISO_8859_1;

    /** UpdatedAt value of the last board update that triggered a notification **/
    public static String lastUpdatedAt;
}

package com.norlerio.app;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class CompressString {
    /**
     * Gzips the UTF-8 text and Base64-encodes it without line breaks, so the result can sit
     * inside a single-quoted JS string.
     */
    public static String encode(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Writes to memory do not fail; this only satisfies the stream's signature.
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

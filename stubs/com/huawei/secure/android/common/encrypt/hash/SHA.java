/*
 * Stand-in for com.huawei.secure.android.common.encrypt.hash.SHA, part of Huawei's secure coding
 * library, which no registry serves: SHA-256 digests through java.security.
 */
package com.huawei.secure.android.common.encrypt.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA {
    private SHA() {
    }

    /**
     * The SHA-256 digest of the UTF-8 bytes of the text, in lower-case hex; "" for null or empty
     * text or when the digest is not available.
     */
    public static String sha256Encrypt(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}

package com.welvirel.vietbando.otp;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 6238 time-based one-time codes: HMAC-SHA1 over the 30 s step count, 6 digits, from a Base32
 * key. syncClock moves the clock to the server's time.
 */
public class Totp {

    private final byte[] key;
    private long offset;

    public Totp(String base32Key) {
        key = base32Decode(base32Key);
    }

    /** @param serverTime the server's clock in milliseconds since the epoch (GetStoreTime's value) */
    public void syncClock(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    public String now() {
        return code((System.currentTimeMillis() + offset) / 30000L);
    }

    /** The code of the given 30 s step since the epoch. */
    public String code(long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int byteOffset = hash[hash.length - 1] & 0xf;
            int code = (ByteBuffer.wrap(hash, byteOffset, 4).getInt() & 0x7fffffff) % 1000000;
            return String.format(Locale.US, "%06d", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32Decode(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        s = s.replace("=", "").replace(" ", "").toUpperCase(Locale.US);
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8);
        int bits = 0, value = 0;
        for (char c : s.toCharArray()) {
            value = (value << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (value >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}

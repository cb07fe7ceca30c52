/*
 * Computes a raw HMAC over the current 30-second time step. The step number is written as an
 * 8-byte big-endian long and signed with the given key. The whole MAC is returned without being
 * cut down to digits.
 */
package client.net2;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.time.Instant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * Time-based one-time codes: the HMAC of the number of 30-second steps since the epoch.
 */
public final class TOTPGenerator {
    public static final long STEP_SECONDS = 30;

    public enum Algorithm {
        HMAC_SHA256("HmacSHA256");

        private final String macName;

        Algorithm(String macName) {
            this.macName = macName;
        }
    }

    private TOTPGenerator() {
    }

    @NotNull
    public static byte[] generate(@NotNull Algorithm algorithm, @NotNull byte[] key, @NotNull Instant time) {
        // floorDiv keeps steps right before the epoch as well: 59 s gives step 1, 60 s gives step
        // 2, and -1 s gives step -1.
        long step = Math.floorDiv(time.getEpochSecond(), STEP_SECONDS);
        try {
            Mac mac = Mac.getInstance(algorithm.macName);
            mac.init(new SecretKeySpec(key, algorithm.macName));
            return mac.doFinal(ByteBuffer.allocate(Long.BYTES).putLong(step).array());
        } catch (GeneralSecurityException e) {
            // Algorithm and key errors are rethrown as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}

package com.zenlevel.lib;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates hashes for content based on content
 * input streams.
 */
public class HashGenerator {

    /**
     * Create a message digest with a given algorithm.
     *
     * @param algorithm The algorithm to be used
     * @return The resulting message digest
     */
    private static MessageDigest createMessageDigest(String algorithm) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // If the platform lacks the algorithm, a fallback digest is used instead of failing.
            messageDigest = new ZeroMessageDigest();
        }
        return messageDigest;
    }

    /**
     * Generates a hash based on an input stream creator.
     * @param inputStreamCreator The input stream creator.
     */
    public static String generateHash(InputStreamCreator inputStreamCreator) {
        String hash = null;
        try {
            // FileNotFoundException from creation gives a null hash rather than an exception.
            InputStream inputStream = inputStreamCreator.create();
            hash = generateHash(inputStream);
        } catch (FileNotFoundException e) {
            // Just return null
        }
        return hash;
    }

    /**
     * Generates a hash based on an input stream.
     *
     * @param inputStream The input stream.
     */
    public static String generateHash(InputStream inputStream) {
        final String ALGORITHM = "SHA-256";

        // Read all the data from the stream
        MessageDigest messageDigest = createMessageDigest(ALGORITHM);
        DigestInputStream digestInputStream = new DigestInputStream(inputStream, messageDigest);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(digestInputStream);

        String hash = null;
        try {
            byte[] buffer = new byte[8192];
            // Only reads the stream through to the end; the DigestInputStream updates the digest
            // as data passes.
            while (bufferedInputStream.read(buffer) > 0) {

            }

            // Generate the hash
            byte[] digest = messageDigest.digest();
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so the hash can
            // be shorter than 64 hex digits.
            BigInteger integer = new BigInteger(1, digest);
            hash = integer.toString(16);
        } catch (IOException e) {
            // Just return null
        } finally {
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                // A failed close leaves the result as it is
            }
        }
        return hash;
    }
}

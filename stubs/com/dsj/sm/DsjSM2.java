package com.dsj.sm;

/**
 * Stand-in for the SM2 licence crypto library. It holds no key: decrypt hands its bytes back as
 * they are and verify always fails, so no licence file passes the check.
 */
public class DsjSM2 {
    public static byte[] decrypt(byte[] data) {
        return data;
    }

    public static int verify(byte[] data, byte[] signature) {
        return -1;
    }
}

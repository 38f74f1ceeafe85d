package com.valratra.pub;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with an 8-byte key, 3DES with a 16-byte (K1 K2 K1) or 24-byte key, on whole 8-byte blocks
 * (ECB, a last short block filled with zeros), as the PSAM card computes its authentications.
 */
public class DesUtil {
    private final byte[] key;

    /**
     * The array is kept as given, not copied, so later changes to it change the key.
     */
    public DesUtil(byte[] key) {
        this.key = key;
    }

    /** mode 1 encrypts, any other decrypts. */
    public byte[] DesEncrypt(byte[] data, int mode) throws Exception {
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        } else {
            // A 16-byte key is widened to K1 K2 K1, and a 24-byte key is used whole. Lengths below
            // 24 other than 8 and 16 throw in arraycopy.
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, key.length == 16 ? 0 : 16, key24, 16, 8);
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        }
        // Rounds up to whole 8-byte blocks: 13 bytes become 16, ending in three zero bytes. Empty
        // input gives an empty result.
        byte[] blocks = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, blocks, 0, data.length);
        return cipher.doFinal(blocks);
    }
}

/*
 * Wraps the JCE triple-DES cipher in ECB and CBC modes without padding. Every call first zero-pads
 * the data to a multiple of 8 with Fill8Char and widens the key to 24 bytes with Fill24Key. Each
 * encode or decode method builds a fresh key and Cipher, so calls share no state. Decoding pads
 * its input too, and its output keeps any zero bytes added before encryption, which the caller
 * must strip.
 */
package com.telvetor;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class InvsDes3 {

    public static final String KEY_ALGORITHM = "desede";
    /**
     * NoPadding makes the cipher reject input whose length is not a multiple of 8, which is why
     * Fill8Char runs before every doFinal.
     */
    public static final String CIPHER_ALGORITHM = "desede/CBC/NoPadding";
    
    // Pads the data with zero bytes up to a multiple of 8
    public static byte[] Fill8Char(byte[] data) {
    	int iLen = data.length % 8;
 
    	byte dataa[] = null;
    	int i = 0;
    	if (iLen != 0) {
    		
    		 // Rounds up to the next block: a 13-byte input gives 13 % 8 = 5, so (13/8+1)*8 = 16
    		 // bytes, with the last 3 zero.
    		 dataa = new byte[(data.length/8+1) * 8];
    		 System.arraycopy(data, 0, dataa, 0, data.length);
    		 for ( i=0;i < (8-iLen); i++) {
    		     dataa[data.length + i] = 0;
    		 }
    		 
    		 return dataa; 
    		 
    	}  
    	else { 
    		// Already aligned, including empty input, which yields an empty array and an empty
    		// cipher result.
    		dataa = new byte[data.length];
    		System.arraycopy(data, 0, dataa, 0, data.length);
    	}
    	return dataa; 
    }
    
    // Expands a 16-byte key to 24 bytes by repeating the first 8 bytes
    public static byte[] Fill24Key(byte[] key) {
        
    	// A key longer than 24 bytes makes the arraycopy throw; any shorter key is copied to the
    	// front.
    	byte keya[] = new byte[24];

        System.arraycopy(key, 0, keya, 0, key.length);
    	
        // A 16-byte key K1K2 becomes K1K2K1, the two-key triple-DES layout; other lengths get no
        // repeat.
        if (key.length == 16)  System.arraycopy(key, 0, keya, 16, 8);
        
    	return keya;
    }
    
	public static byte[] des3EncodeECB(byte[] key, byte[] data) throws Exception{
		byte dataa[] = Fill8Char(data);
		byte keya[]  = Fill24Key(key);
		
        // DESedeKeySpec needs at least 24 key bytes, which Fill24Key guarantees.
        DESedeKeySpec dks = new DESedeKeySpec(keya);
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        Key deskey = keyFactory.generateSecret(dks);
        
        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);
        
        byte[] bOut = cipher.doFinal(dataa);
        
        return bOut;
	}
    
	public static byte[] des3DecodeECB(byte[] key, byte[] data) throws Exception{
		byte dataa[] = Fill8Char(data);
		byte keya[]  = Fill24Key(key);
		
        DESedeKeySpec dks = new DESedeKeySpec(keya);
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        Key deskey = keyFactory.generateSecret(dks);
        
        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");  
        cipher.init(Cipher.DECRYPT_MODE, deskey);  
        
        byte[] bOut = cipher.doFinal(dataa);
        
        return bOut; 
	}
    
	public static byte[] des3EncodeCBC(byte[] key, byte[] keyiv, byte[] data) throws Exception{
		byte dataa[] = Fill8Char(data);
		byte keya[]  = Fill24Key(key);
		
        DESedeKeySpec dks = new DESedeKeySpec(keya);
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        Key deskey = keyFactory.generateSecret(dks);
        
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        byte[] iv = keyiv;
        // A null IV falls back to the bytes 0,1,...,7. Decryption must use the same IV as
        // encryption, and des3DecodeCBC applies the identical fallback.
        if (keyiv == null) {
        	iv = new byte[8];
        	for (int i = 0; i < iv.length; i++) iv[i] = (byte) i;
        }
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        
        byte[] bOut = cipher.doFinal(dataa);
        
        return bOut;
	}
    
	public static byte[] des3DecodeCBC(byte[] key, byte[] keyiv, byte[] data) throws Exception{
		// For ciphertext produced by these methods the length is already a multiple of 8, so this
		// copy leaves it unchanged.
		byte dataa[] = Fill8Char(data);
		byte keya[]  = Fill24Key(key);
		
        DESedeKeySpec dks = new DESedeKeySpec(keya);
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        Key deskey = keyFactory.generateSecret(dks);
        
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        byte[] iv = keyiv;
        if (keyiv == null) {
        	iv = new byte[8];
        	for (int i = 0; i < iv.length; i++) iv[i] = (byte) i;
        }
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        
        byte[] bOut = cipher.doFinal(dataa);
        
        return bOut;
	}
}

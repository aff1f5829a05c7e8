/*
 * Encrypts a string for transport by padding it to 16-character blocks, prefixing a random
 * 16-character salt and xoring each block with a digest of a rolling key. The key starts from the
 * salt, and after each block it becomes that block's ciphertext followed by the previous key,
 * capped at 512 bytes, so each block's output depends on the blocks before it. The result is
 * URL-safe Base64 with no line breaks. The file also holds a separate reversible character xor and
 * the hex helpers used when the digest has to be taken through its hex form.
 */
package com.ixvoza;

import android.util.Base64;

import java.security.MessageDigest;

public class AdEncryption {
    private final static String placeholder = "";

    private static String randomToken() {
        // Builds 16 characters, each picked from index 0 to 61 of this alphabet, so the alphabet
        // must hold at least 62 characters.
        String characters = AdJSInterface.decode("");
        int remaining = 16;
        String token = "";
        while (remaining > 0) {
            int seed = (int) (Math.random() * 62.0);
            String character = characters.substring(seed, seed + 1);
            token = token + character;
            remaining -= 1;
        }
        return token;
    }

    private static String repeat(char character, int count) {
        StringBuilder builder = new StringBuilder();
        for (;;) {
            // A count of zero or less gives an empty string.
            if (count <= 0) {
                return builder.toString();
            }
            builder.append(character);
            count -= 1;
        }
    }

    private static String bytesToHex(byte bytes[]) throws Exception {
        StringBuilder builder = new StringBuilder();
        for(byte b: bytes){
            // Adding 256 forces three hex digits and substring(1) drops the leading 1, giving a
            // zero-padded pair, for example 10 becomes 266, then "10a", then "0a".
            builder.append(Integer.toString((b&0xFF)+256,16).substring(1));
        }
        return builder.toString();
    }

    private static byte[] hexToBytes(String str) {
        // Starts with one slot and grows by one on each index past the end, so "0aff" fills index
        // 0 first and then grows to two bytes for index 1.
        byte bytes[] = new byte[1];
        for(int elements = 0; elements < Math.ceil(str.length()/2); elements++){
            String hex = null;
            try{
                hex = str.substring(elements*2, 2+(elements*2));
            }catch(Exception e){
                hex = str.substring(elements*2, 1+(elements*2)) + AdJSInterface.decode("");
            }
            byte myByte = (byte)Integer.parseInt(hex, 16);
            try{
                bytes[elements] = myByte;
            }catch(Exception e){
                // grow the array by one when the index runs past its end
                byte newBytes[] = new byte[bytes.length + 1];
                int i = 0;
                for (byte b : bytes) {
                    newBytes[i++] = b;
                }
                newBytes[newBytes.length-1] = myByte;
                bytes = newBytes;
            }
        }
        return bytes;
    }

    private static byte[] xorBytes(byte[] bytesA, byte[] bytesB) {
        byte[] bytes = new byte[bytesA.length];
        for(int i = 0; i < bytesA.length; i++){
            // The result always has bytesA's length and bytesB repeats cyclically: with lengths 5
            // and 2 the indices used in bytesB are 0,1,0,1,0, so bytesB must be non-empty or the
            // modulo throws.
            bytes[i] = (byte)(bytesA[i] ^ bytesB[i % bytesB.length]);
        }
        return bytes;
    }

    public static String encrypt(String str) {
        // Character 19 marks the end of the text, then NUL padding fills to a multiple of 16, for
        // example "hello" becomes 6 characters plus 10 NULs.
        str += (char) 19;
        if(str.length()%16 != 0){
            str += repeat((char) 0, 16-(str.length()%16));
        }

        byte[] salt = randomToken().getBytes();

        byte[] key = "".getBytes();

        key = xorBytes(key, salt);

        // Keeps only the first 512 bytes, the same cap applied after every block.
        if (key.length > 512) {
            byte[] slice = new byte[512];
            int i = 0;
            for (byte b : key) {
                slice[i++] = b;
                if (i >= 512) {
                    break;
                }
            }
            key = slice;
        }

        int offset = 0;
        // the cipher text starts with the salt, followed by each encrypted 16-character block
        byte[] cipherText = salt;
        while(offset < str.length()){
            byte[] keyHash;
            try{
                keyHash = MessageDigest.getInstance(AdDefines.decode("")).digest(key);
            }catch(Exception e){
                // Falls back to the same digest taken through its hex string and parsed back into
                // bytes.
                keyHash = hexToBytes(digestHex(key));
            }
            String block = null;
            if(offset+16 > str.length()){
                block = str.substring(offset);
            }else{
                block = str.substring(offset, 16+offset);
            }
            // Uses the platform default charset, so non-ASCII characters can make a block longer
            // than 16 bytes; the digest then repeats across it.
            byte[] blockBytes = block.getBytes();

            byte[] encryptedBlock = xorBytes(blockBytes, keyHash);
            byte[] newCipherText = new byte[cipherText.length + encryptedBlock.length];
            System.arraycopy(cipherText, 0, newCipherText, 0, cipherText.length);
            System.arraycopy(encryptedBlock, 0, newCipherText, cipherText.length, encryptedBlock.length);

            cipherText = newCipherText;
            // the key for the next block is derived from this block's ciphertext and the previous key
            byte[] newKey = new byte[encryptedBlock.length + key.length];

            System.arraycopy(encryptedBlock, 0, newKey, 0, encryptedBlock.length);
            System.arraycopy(key, 0, newKey, encryptedBlock.length, key.length);

            key = newKey;
            if (key.length > 512) {
                byte[] slice = new byte[512];
                int i = 0;
                for (byte b : key) {
                    slice[i++] = b;
                    if (i >= 512) {
                        break;
                    }
                }
                key = slice;
            }
            // The xor result takes the length of the fixed byte string, not of the rolling key.
            key = xorBytes("".getBytes(), key);
            offset += 16;
        }
        return Base64.encodeToString(cipherText, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String xorString(String text) {
        int i = text.length();
        char[] chars = new char[i];
        i--;
        // walks backwards, alternating the xor key between 123 and 125
        while (i >= 0) {
            int i2 = i - 1;
            chars[i] = (char) (text.charAt(i) ^ 123);
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            chars[i2] = (char) (text.charAt(i2) ^ 125);
        }
        return new String(chars);
    }

    private static String digestHex(byte bytes[]) {
        String hex = null;
        try{
            hex = bytesToHex(MessageDigest.getInstance(AdDefines.decode("")).digest(bytes));
        }catch(Exception e){}
        // Returns null when the digest algorithm is unavailable.
        return hex;
    }
}

package com.ixvoza;

import android.util.Base64;

import java.security.MessageDigest;

public class AdEncryption {
    private final static String placeholder = "";

    private static String randomToken() {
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
            builder.append(Integer.toString((b&0xFF)+256,16).substring(1));
        }
        return builder.toString();
    }

    private static byte[] hexToBytes(String str) {
        byte bytes[] = new byte[1];
        for(int elements = 0; elements < Math.ceil(str.length()/2); elements++){
            String hex = null;
            try{
                hex = str.substring(0+(elements*2), 2+(elements*2));
            }catch(Exception e){
                hex = str.substring(0+(elements*2), 1+(elements*2)) + AdJSInterface.decode("");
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
            bytes[i] = (byte)(bytesA[i] ^ bytesB[i % bytesB.length]);
        }
        return bytes;
    }

    public static String encrypt(String str) {
        str += String.valueOf((char)19);
        if(str.length()%16 != 0){
            str += repeat(String.valueOf((char)0).charAt(0), 16-(str.length()%16));
        }

        byte[] mySlicedLongPasswordBytesSalt = randomToken().getBytes();

        byte[] mySlicedLongPasswordBytes = "".getBytes();

        mySlicedLongPasswordBytes = xorBytes(mySlicedLongPasswordBytes, mySlicedLongPasswordBytesSalt);

        if (mySlicedLongPasswordBytes.length > 512) {
            byte[] slice = new byte[512];
            int i = 0;
            for (byte b : mySlicedLongPasswordBytes) {
                slice[i++] = b;
                if (i >= 512) {
                    break;
                }
            }
            mySlicedLongPasswordBytes = slice;
        }

        int i2 = 0;
        // the output starts with the salt, followed by each encrypted 16-character block
        byte[] oldMySlicedLongPasswordBytesSalt = mySlicedLongPasswordBytesSalt;
        while(i2 < str.length()){
            byte[] mySlicedLongPasswordBytesSHAHash;
            try{
                mySlicedLongPasswordBytesSHAHash = MessageDigest.getInstance(AdDefines.decode("")).digest(mySlicedLongPasswordBytes);
            }catch(Exception e){
                mySlicedLongPasswordBytesSHAHash = hexToBytes(digestHex(mySlicedLongPasswordBytes));
            }
            String mystr = null;
            if(i2+16 > str.length()){
                mystr = str.substring(i2);
            }else{
                mystr = str.substring(i2, 16+i2);
            }
            byte[] mystrBytes = mystr.getBytes();

            byte[] myStrXox = xorBytes(mystrBytes, mySlicedLongPasswordBytesSHAHash);
            byte[] output2 = new byte[oldMySlicedLongPasswordBytesSalt.length + myStrXox.length];
            System.arraycopy(oldMySlicedLongPasswordBytesSalt, 0, output2, 0, oldMySlicedLongPasswordBytesSalt.length);
            System.arraycopy(myStrXox, 0, output2, oldMySlicedLongPasswordBytesSalt.length, myStrXox.length);

            oldMySlicedLongPasswordBytesSalt = output2.clone();
            // the key for the next block is derived from this block's ciphertext and the previous key
            byte[] output = new byte[myStrXox.length + mySlicedLongPasswordBytes.length];

            System.arraycopy(myStrXox, 0, output, 0, myStrXox.length);
            System.arraycopy(mySlicedLongPasswordBytes, 0, output, myStrXox.length, mySlicedLongPasswordBytes.length);

            mySlicedLongPasswordBytes = output.clone();
            if (mySlicedLongPasswordBytes.length > 512) {
                byte[] slice = new byte[512];
                int i = 0;
                for (byte b : mySlicedLongPasswordBytes) {
                    slice[i++] = b;
                    if (i >= 512) {
                        break;
                    }
                }
                mySlicedLongPasswordBytes = slice;
            }
            mySlicedLongPasswordBytes = xorBytes("".getBytes(), mySlicedLongPasswordBytes);
            i2 += 16;
        }
        return Base64.encodeToString(oldMySlicedLongPasswordBytesSalt, Base64.URL_SAFE | Base64.NO_WRAP);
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
        return hex;
    }
}

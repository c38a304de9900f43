/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.hc.wanlian.client.common.utils;

public class Md5Util
{
    /**
     * Provides the md5 hash function
     * 
     * @param input
     *            the string to hash
     * @return the hex-encoded MD5 hash
     */
    public static String md5(String input)
    {
        String res = null;
        try
        {
            java.security.MessageDigest mdigest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the result depends on that charset
            // for non-ASCII text; a null input throws.
            byte[] md5s = mdigest.digest(input.getBytes());

            StringBuilder builder = new StringBuilder();
            for (byte md5 : md5s)
            {
                // Masking with 0xFF reads the byte as unsigned, and a single digit gets a leading
                // zero: byte -1 gives "ff" and byte 10 gives "0a".
                String tempString = Integer.toHexString(0xFF & md5);
                if (tempString.length() == 1)
                {
                    builder.append("0").append(tempString);
                }
                else
                {
                    builder.append(tempString);
                }
            }

            res = builder.toString();
        }
        catch (java.security.NoSuchAlgorithmException ex)
        {
            // A missing MD5 provider is rethrown unchecked, so callers never get null back.
            throw new RuntimeException(ex);
        }

        return res;
    }
}

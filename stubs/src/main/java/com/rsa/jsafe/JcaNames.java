/*
 * Part of the stand-in for the maker's crypto library JSAFE (com.rsa.jsafe),
 * which Maven Central does not serve: translates the crypto library style algorithm
 * names ("SHA1", "HMAC/SHA256", "SHA256/RSA/PKCS1Block01Pad") into JCA names.
 */
package com.rsa.jsafe;

/**
 * Algorithm-name translation from the crypto library style names to JCA names.
 */
final class JcaNames {

    private JcaNames() {
    }

    /**
     * @return the JCA digest name: "SHA1" becomes "SHA-1", "SHA256" "SHA-256"
     */
    static String digest(String name) {
        String n = name.toUpperCase();
        if (n.startsWith("SHA") && n.length() > 3 && Character.isDigit(n.charAt(3))) {
            return "SHA-" + n.substring(3);
        }
        return n;
    }

    /**
     * @return the JCA MAC name: "HMAC/SHA1" becomes "HmacSHA1"
     */
    static String mac(String name) {
        String[] parts = name.split("/");
        if (parts.length > 1 && parts[0].equalsIgnoreCase("HMAC")) {
            return "Hmac" + parts[1].replace("-", "").toUpperCase();
        }
        return name;
    }

    /**
     * @return the JCA signature name: "SHA1/RSA/..." becomes "SHA1withRSA"
     */
    static String signature(String name) {
        String[] parts = name.split("/");
        if (parts.length > 1) {
            return parts[0].replace("-", "").toUpperCase() + "with" + parts[1].toUpperCase();
        }
        return name;
    }

    /**
     * @return the JCA transformation of an asymmetric cipher: "RSA/PKCS1Block02Pad"
     *         becomes "RSA/ECB/PKCS1Padding", "RSA/OAEP..." "RSA/ECB/OAEPPadding"
     */
    static String asymmetricCipher(String name) {
        String[] parts = name.split("/");
        if (parts.length == 2) {
            String pad = parts[1].toUpperCase();
            if (pad.startsWith("OAEP")) {
                return parts[0] + "/ECB/OAEPPadding";
            }
            if (pad.startsWith("PKCS1")) {
                return parts[0] + "/ECB/PKCS1Padding";
            }
            if (pad.startsWith("NO")) {
                return parts[0] + "/ECB/NoPadding";
            }
        }
        return name;
    }

    /**
     * @return the key algorithm of a transformation: its first part
     */
    static String keyAlgorithm(String name) {
        return name.split("/")[0];
    }
}

package com.rsa.riat.ws.security.trust;

/*
 * 
 * Represents the types of KeyType the STS server can either accept or issue 
 * 
 * KeyType can either be PublicKey or Bearer
 *
 */
public enum KeyType {

    PUBLIC_KEY("http://docs.oasis-open.org/ws-sx/ws-trust/200512/PublicKey"), BEARER("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer");

    private final String uri;

    KeyType(String uri) {
        this.uri = uri;
    }

    /**
     * The input is trimmed before comparison, and the match is case-sensitive. An unknown URI
     * returns null; a null argument throws a NullPointerException.
     */
    public static KeyType findByKeyType(String uri) {

        final KeyType[] values = values();

        for (KeyType value : values) {
            if (value.uri.equals(uri.trim())) {
                return value;
            }
        }

        return null;
    }

    public String getURI() {
        return this.uri;
    }

    /**
     * Returns the WS-Trust URI rather than the constant name.
     */
    public String toString() {
        return this.uri;
    }
}

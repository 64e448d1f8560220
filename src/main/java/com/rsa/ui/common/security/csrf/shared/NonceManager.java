package com.rsa.ui.common.security.csrf.shared;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds nonces shared by all threads of this JVM, kept per session and, within
 * a session, per id.
 */
public final class NonceManager {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final NonceManager INSTANCE = new NonceManager();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null session id, id or nonce throws
     * NullPointerException.
     */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();

    private NonceManager() {
    }

    /**
     * @return the nonce manager of this JVM
     */
    public static NonceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores a nonce, replacing the one the session held under the id.
     */
    public void addNonce(String sessionId, String id, String nonce) {
        Map<String, String> nonces = sessions.get(sessionId);
        if (nonces == null) {
            // putIfAbsent plus the re-read keep one map per session when two threads add at once;
            // a plain put could drop a nonce already stored.
            sessions.putIfAbsent(sessionId, new ConcurrentHashMap<String, String>());
            nonces = sessions.get(sessionId);
        }
        nonces.put(id, nonce);
    }

    /**
     * @return the nonce the session holds under the id, or null
     */
    public String getNonce(String sessionId, String id) {
        Map<String, String> nonces = sessions.get(sessionId);
        return nonces == null ? null : nonces.get(id);
    }

    /**
     * Removes the nonce the session holds under the id.
     */
    public void removeNonce(String sessionId, String id) {
        Map<String, String> nonces = sessions.get(sessionId);
        if (nonces != null) {
            nonces.remove(id);
        }
    }
}

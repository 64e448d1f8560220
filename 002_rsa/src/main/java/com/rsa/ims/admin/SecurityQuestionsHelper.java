package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Helper class for processing security question responses such that
 * they can be stored in the database.
 *
 */
public class SecurityQuestionsHelper {

    public static final String SPRING_ID = "SecurityQuestionsHelper";
    private static final String KEY_BIND_NAME = "ims:securityquestions:enc:key";

    /**
     * Safe as a separator because Base64 output never contains "|"; a plain answer that holds "|"
     * would break the string format.
     */
    static final String SECURITY_QUESTIONS_DELIMITER="|";

    private DataEnciphermentKey key = null;
    private KeyManager keyManager = null;
    private final AuditLog auditLog = AuditLogFactory.getLog(SecurityQuestionsHelper.class);
    private boolean normalize;

    /**
     * Converts a {@link java.util.Map < Integer, String >} to a delimited
     * string
     *
     * @param map
     *            The security questions as a map
     * @return The security questions as a delimited string
     * @throws com.rsa.common.InvalidArgumentException
     */
    public String securityQuestionsMapToString(Map<Integer, String> map) throws InvalidArgumentException {
        // Both a null map and an empty map give null, never an empty string. Each pair is written
        // as "id|value|", for example {3="abc"} becomes "3|abc|", and entry order follows the
        // map's iteration.
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                sb.append(entry.getKey()).append(SECURITY_QUESTIONS_DELIMITER).append(entry.getValue()).append(SECURITY_QUESTIONS_DELIMITER);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Keeps only ASCII letters and digits and lowercases them, so "Fido-2!" becomes "fido2".
     * Accented or other non-ASCII letters are dropped, so an answer made only of them normalizes
     * to empty.
     */
    private String normalize(String in) {
        StringBuilder answer = new StringBuilder();
        char[] chars = in.toCharArray();
        for (char c : chars) {
            if (CharUtils.isAsciiAlphanumeric(c)) {
                answer.append(Character.toLowerCase(c));
            }
        }
        return answer.toString();
    }

    private String encryptAndEncode(byte[] data) throws InvalidArgumentException {
        try {
            return Base64.encodeBytes(getKey().encrypt(data));
        } catch (CryptoException e) {
            auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new InvalidArgumentException("error while encrypting answers to security questions", "SECURITY_QUESTIONS_ERROR", e);
        }
    }

    /**
     * The security questions responses are normalized and encrypted. All this
     * data is base 64 encoded to allow it to be stored as a delimited string.
     *
     * @param in
     *            The security questions and answers
     * @return The security questions with encrypted and encoded answers
     * @throws com.rsa.common.InvalidArgumentException
     */
    public Map<Integer, String> normalizeEncryptAndEncode(Map<Integer, String> in) throws InvalidArgumentException {
        if (in == null) {
            return null;
        }
        // The entries are rewritten on a copy, so the caller's map keeps its plain answers.
        Map<Integer, String> answer = new HashMap<Integer, String>(in);
        for (Map.Entry<Integer, String> entry : answer.entrySet()) {
            // With normalization on, the stored value is the normalized form, and
            // validateSubmittedAnswers must normalize submitted answers in the same way to match.
            String value = normalize ? normalize(entry.getValue()) : entry.getValue();
            // Rejects empty answers, including answers that normalize to nothing, such as "!!!".
            if (StringUtils.isEmpty(value)) {
                auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.INVALID_SECURITY_QUES_ANSWER);
                throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR");
            }
            try {
                entry.setValue(encryptAndEncode(value.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
                throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
            }
        }
        return answer;
    }

    /**
     * The key is fetched lazily once and cached in a field with no synchronization, so concurrent
     * first calls may each look it up.
     */
    private DataEnciphermentKey getKey() {
        if (key != null) {
            return key;
        }
        try {
            // The lookup runs as system, so callers do not need key-manager rights; the generator
            // lets KeyManagerUtils create the key under KEY_BIND_NAME if none is bound.
            key = (DataEnciphermentKey) KeyUtils.cast2CryptoKey(SecurityContext.doAsSystem(new PrivilegedExceptionAction<ManagedKey>() {
                @Override
                public ManagedKey run() throws Exception {
                    return KeyManagerUtils.getKey(KEY_BIND_NAME, null, keyManager, new ManagedKeyGenerator(DataEnciphermentKey.class));
                }
            }));
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            // Any failure here is turned into an unchecked SystemException, not
            // InvalidArgumentException.
            throw new SystemException("error retrieving encryption key", e);
        }
        return key;
    }

    /**
     * Package-private, so a key can be put in place without going through the key manager.
     */
    void setKey(DataEnciphermentKey key) {
        this.key = key;
    }

     /**
     * converts the string (delimited by "|") format of security qn/ans pair to {@link Map} object
     *
     * @param securityQuestions
     *            a delimited string
     * @return The security questions as a {@link java.util.Map < Integer, String >}
     * @throws com.rsa.common.InvalidArgumentException
     */
    public Map<Integer, String> securityQuestionsStringToMap(String securityQuestions) throws InvalidArgumentException {

        if (securityQuestions == null) {
            return null;
        }

        // StringTokenizer skips empty tokens, so "1||2|x|" parses the same as "1|2|x|".
        StringTokenizer st = new StringTokenizer(securityQuestions, SECURITY_QUESTIONS_DELIMITER);

        // An odd token count means an id has no answer; an empty string is rejected even though it
        // gives zero tokens.
        if (st.countTokens() % 2 != 0 || securityQuestions.length() == 0) {
            auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.MALFORMED_SECURITY_QUES_STRING);
            throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR");
        }

        Map<Integer, String> map = new HashMap<Integer, String>();
        while (st.hasMoreTokens()) {
            try {
                // The two nextToken calls are evaluated left to right, id then value; a repeated
                // id keeps the last value.
                map.put(Integer.parseInt(st.nextToken()), st.nextToken());
            } catch (NumberFormatException e) {
                auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
                throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
            }
        }

        return map;
    }

    /**
     * Verifies the security questions and answers against the stored answers
     *
     * @param answers
     *            Security questions and answers provided by the user
     * @param storedAnswers
     *            Encrypted security questions and answers stored in the
     *            password
     * @param minKBQRequired
     *            Minimum number of questions that must be matched
     * @param questionIds
     *            Ids of the questions to check
     * @return True if the user has matched the required number of questions
     * @throws com.rsa.common.InvalidArgumentException
     */
    public boolean validateSubmittedAnswers(Map<Integer, String> answers, Map<Integer, String> storedAnswers, int minKBQRequired, Integer[] questionIds) throws InvalidArgumentException {
        // Fails early when fewer answers are submitted than required, before any decryption is
        // done.
        if (answers == null || storedAnswers == null || answers.size() < minKBQRequired) {
            return false;
        }
        // Stored answers are decrypted on a copy; any value that cannot be decoded or decrypted
        // fails the whole check.
        Map<Integer, String> map = new HashMap<Integer, String>(storedAnswers);
        try {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                byte[] encrypted = Base64.decode(entry.getValue());
                entry.setValue(new String(getKey().decrypt(encrypted), "UTF-8"));
            }
        } catch (IOException e) {
            auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
        } catch (CryptoException e) {
            auditLog.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
        }
        int numberCorrect = 0;
        // Only the listed question ids count, and each correct one counts once. Ids missing from
        // either map are skipped rather than failed, and a null questionIds throws
        // NullPointerException.
        for (Integer questionId : questionIds) {
            if (answers.containsKey(questionId) && map.containsKey(questionId)) {
                String submitted = answers.get(questionId);
                String stored = map.get(questionId);
                // Stored values were normalized before encryption, so only the submitted side is
                // normalized here. The comparison is exact and case-sensitive when normalization
                // is off.
                if (StringUtils.equals(normalize ? normalize(submitted) : submitted, stored)) {
                    numberCorrect++;
                }
            }
        }
        // With minKBQRequired of zero or less, this returns true even when no answers match.
        return numberCorrect >= minKBQRequired;
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }
}

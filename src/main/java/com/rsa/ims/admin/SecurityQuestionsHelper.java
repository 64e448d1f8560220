/*
 * Turns security-question answers into encrypted, Base64-encoded text for storage, flattens answer
 * maps to and from a pipe-delimited string, and checks submitted answers against the decrypted
 * stored ones. Encryption and decryption share one DataEnciphermentKey, which getKey loads from
 * the key manager on first use and then caches in a field. The key manager, questions
 * administration, configuration service and normalize flag arrive through setters and must be set
 * before the methods that use them run. validateSubmittedAnswers records in an instance field
 * whether any answer matched only in legacy-normalized form, so callers read that flag after each
 * validation.
 */
package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * Help Class to process Security Questions related operations.
 * 
 */
public class SecurityQuestionsHelper {

	public static final String SPRING_ID = "SecurityQuestionsHelper";

	/**
	 * Binding name passed to KeyManagerUtils.getKey, together with a ManagedKeyGenerator for
	 * DataEnciphermentKey, when getKey loads the answer-encryption key.
	 */
	private static final String KEY_BIND_NAME = "ims:securityquestions:enc:key";

	/**
	 * A single character that securityQuestionsMapToString writes and securityQuestionsStringToMap
	 * splits on, both between a question id and its answer and between pairs.
	 */
	private static final String SECURITY_QUESTIONS_DELIMITER = "|";

	/**
	 * Configuration key that compareAnswers reads on every comparison; a missing or unreadable
	 * value leaves matching exact.
	 */
	private static final String SECURITY_QUESTIONS_INEXACT_MATCHING_KEY = "ims.security_questions.inexact_matching.enabled";
	
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(SecurityQuestionsHelper.class);
	
	/**
	 * Cached key, null until the first getKey call or a setKey call fills it.
	 */
	private DataEnciphermentKey key = null;

    private KeyManager keyManager = null;

    private SecurityQuestionsAdministration securityQuestionsAdministration = null;
    
    private ConfigurationService configurationService = null;
    
    // whether the answers are normalized before they are encrypted and encoded
    private boolean normalize;
    
    // Set to true during validation when a submitted answer matched the correct answer
    // only after legacy normalization (lowercase and alphanumeric only).
    private boolean validateSubmittedAnswersOfLegacyType;

    public SecurityQuestionsHelper() {
    }

    /**
     * Converts security questions and answers(map) to a delimited string.
     * 
     * @param answers
     * 
     * @return String, or null if there are no answers
     */
    public String securityQuestionsMapToString(Map<String, String> answers) {
        // A null or empty map yields null rather than an empty string, and
        // securityQuestionsStringToMap turns null back into null.
        if (answers == null || answers.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Each pair writes id, delimiter, answer, delimiter in map iteration order, so the result
        // always ends with a delimiter; {"3"->"blue"} gives "3|blue|".
        for (Map.Entry<String, String> entry : answers.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append(SECURITY_QUESTIONS_DELIMITER);
            stringBuilder.append(entry.getValue());
            stringBuilder.append(SECURITY_QUESTIONS_DELIMITER);
        }
        return stringBuilder.toString();
    }
    
    /**
     * Only maps null to the empty string and otherwise returns the text unchanged; a null answer
     * therefore becomes empty and is rejected by the emptiness check in normalizeEncryptAndEncode.
     */
    private String normalize(String text) {
    	if (null == text) {
    		return StringUtils.EMPTY;
    	}
    	return text;
    }
    
    /**
     * Keeps only ASCII letters and digits, lowercased, so "New York!" becomes "newyork"; null
     * stays null.
     */
    private String normalizeLegacy(String text) {
    	if (null == text) {
    		return null;
    	}
    	
    	StringBuilder normalizedText = new StringBuilder();
    	
    	for (char ch : text.toCharArray()) {
    		if (CharUtils.isAsciiAlphanumeric(ch)) {
    			normalizedText.append(Character.toLowerCase(ch));
    		}
    	}
    	
    	return normalizedText.toString();
    }
    
    /**
     * Any CryptoException is audited and rethrown as InvalidArgumentException, while a failure to
     * load the key surfaces from getKey as SystemException.
     */
    private String encryptAndEncode(byte[] bytes) throws InvalidArgumentException {
		try {
			byte[] encryptedBytes = getKey().encrypt(bytes);
			return Base64.encodeBytes(encryptedBytes);
		} catch (CryptoException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new InvalidArgumentException("error while encrypting answers to security questions", "SECURITY_QUESTIONS_ERROR", e);
		}
    }
    
    /**
     * This method will normalize (optional), encrypt and encode security question answers
     * with DataEnciphermentKey.
     * 
     * @param answers
     * 
     * 
     */
    public Map<String, String> normalizeEncryptAndEncode(Map<String, String> answers) throws InvalidArgumentException{
    	if (answers == null) {
    		return null;
    	}
    		
    	// Works on a copy, so the caller's map keeps its plain answers; replacing values through
    	// entry.setValue changes no structure and is allowed while iterating.
    	Map<String, String> returnMap = new HashMap<String, String>(answers);
    	for (Map.Entry<String, String> entry : returnMap.entrySet()) {   	
    		
    		String answer = (normalize ? normalize(entry.getValue()) : entry.getValue());
            
            // StringUtils.isEmpty is true for null too, so a null answer is rejected whether or
            // not normalize is on; the first empty answer aborts the whole call and no partial map
            // is returned.
            if (StringUtils.isEmpty(answer)){
                AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
                        ReasonKey.INVALID_SECURITY_QUES_ANSWER);
                throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR");
            }
            
            try {
              	// UTF-8 bytes are encrypted so that decryptCorrectAnswers, which decodes with the
              	// same charset, gets the original text back.
              	entry.setValue(encryptAndEncode(answer.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, e);
                throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
			}
        }
    	return returnMap;
    	
    }

    /**
     * Returns the cached key when present; otherwise runs the key-manager lookup as the system
     * identity via SecurityContext.doAsSystem, casts the result through KeyUtils, caches it, and
     * turns any failure into an audited SystemException.
     */
    private DataEnciphermentKey getKey() {
		if (key != null) {
			return key;
		}

		try {
			ManagedKey managedKey = SecurityContext.doAsSystem(new PrivilegedExceptionAction<ManagedKey>() {
				public ManagedKey run() throws Exception {
					return (KeyManagerUtils.getKey(KEY_BIND_NAME, null, keyManager,
							new ManagedKeyGenerator(DataEnciphermentKey.class)));
				}
			});

			key = (DataEnciphermentKey) KeyUtils.cast2CryptoKey(managedKey);

		} catch (Exception e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new SystemException("error retrieving encryption key", e);
		}

		return key;
	}

	/**
	 * Package-private, so code in this package can supply the key directly and skip the
	 * key-manager lookup entirely.
	 */
	void setKey(DataEnciphermentKey key) {
		this.key = key;
	}
    
    /**
     * Converts a delimited string of security questions and answers back into a map.
     * 
     * @param answers
     * 
     * @return Map<String, String>
     * @throws InvalidArgumentException 
     */
    public Map<String, String> securityQuestionsStringToMap(String answers) throws InvalidArgumentException{
    	
        if (answers == null) {
            return null;
        }

        // StringTokenizer skips empty tokens, so the trailing delimiter that
        // securityQuestionsMapToString writes adds no token: "3|blue|" gives the two tokens "3"
        // and "blue".
        StringTokenizer st = new StringTokenizer(answers,SECURITY_QUESTIONS_DELIMITER);
        int nTokens = st.countTokens();    
        // An odd token count means an id without an answer, so "3|blue|7|" with three tokens
        // fails; an empty string is rejected here as well.
        if ((nTokens % 2 != 0) || answers.length()==0) {        	
        	AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
					ReasonKey.MALFORMED_SECURITY_QUES_STRING);
        	throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR");      
        }

        Map<String, String> map = new HashMap<String, String>();
       
        
        // Tokens are consumed two at a time as id then answer, and the even-count check guarantees
        // the second nextToken has a token to return; a repeated id keeps the later answer.
        while(st.hasMoreTokens()){
        	try {
        		map.put(new String(st.nextToken()),st.nextToken());
        	    
        	} catch (NumberFormatException e){
        		AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
    					ReasonKey.UNEXPECTED_EXCEPTION, e);
        		throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
    		}
        }
        
        return map;
    }    
    
    /**
     * Validates the user submitted security question answers against
     * the given encrypted correct answers
     * 
     * @param submittedAnswers
     * @param requestedQuestionIds
     * @param correctAnswers
     * @param minCorrectAnswers
     * @return true if enough answers are correct
     * @throws InvalidArgumentException 
     */
    public boolean validateSubmittedAnswers(Map<String,String> submittedAnswers, 
												List<String> requestedQuestionIds,
												Map<String, String> correctAnswers, int minCorrectAnswers) 
												throws InvalidArgumentException {
    	Map<String, String> decryptedAnswers;
    	
    	// reset the flag for this validation
    	validateSubmittedAnswersOfLegacyType = false;
    
        // Returns false without decrypting anything when either map is null, fewer answers than
        // the minimum were submitted, or the submitted count differs from the number requested.
        if ((submittedAnswers == null) || (correctAnswers == null)  
                || (submittedAnswers.size() < minCorrectAnswers) 
                		|| (submittedAnswers.size() != requestedQuestionIds.size())) {
            return false;
        }

        // All requested answers must be submitted.
        Set<String> submittedAnswerIds = submittedAnswers.keySet();
        
        // With the sizes already equal and the list holding no duplicates, this makes the
        // submitted ids the same set as the requested ones.
        if (!submittedAnswerIds.containsAll(requestedQuestionIds)) {
        	return false;
        }
        
        // Decrypt the correct answers
        decryptedAnswers = decryptCorrectAnswers(correctAnswers);
        
        // Compare the submitted answers to the correct answers
        // Keep a count of how many were correct
        int numberCorrect = 0;
        
        for (Map.Entry<String, String> submittedAnswer : submittedAnswers.entrySet()) {
           
        	String submittedAnswerValue = submittedAnswer.getValue();
            // An id missing from the stored answers gives null here, which no non-null submitted
            // answer equals.
            String correctAnswer = decryptedAnswers.get(submittedAnswer.getKey());
            
            // compare the answer as submitted first
            if (compareAnswers(submittedAnswerValue, correctAnswer)) {
            	numberCorrect++;
            } else {
            	// otherwise retry with the legacy-normalized submitted answer
                String normalizedAnswerValue = normalizeLegacy(submittedAnswer.getValue());
                if (compareAnswers(normalizedAnswerValue, correctAnswer)) {
                	
                	// the answer matched only in its legacy normalized form
                	validateSubmittedAnswersOfLegacyType = true;               	
                	numberCorrect++;
                	
                }
            }
        }
        
        boolean enoughCorrectAnswers = false;

        // For example, three answers submitted with two matches and a minimum of two gives true.
        if (numberCorrect >= minCorrectAnswers) {
            enoughCorrectAnswers = true;
        }
        
        return enoughCorrectAnswers;
    }
    
    /**
     * Compares two answers case-insensitively, using inexact matching when it is
     * enabled in the configuration
     */
    private boolean compareAnswers(String submittedAnswer, String correctAnswer) {
    	boolean useInexactMatching = false;
     	
    	try {
    		// Read on every call, so a configuration change takes effect without a restart; if the
    		// lookup throws, the value is absent (unboxing null) or not a Boolean, the catch
    		// leaves matching exact.
    		Map<String, Object> values = configurationService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), SECURITY_QUESTIONS_INEXACT_MATCHING_KEY);
    		Boolean inexactMatchingValue = (Boolean)values.get(SECURITY_QUESTIONS_INEXACT_MATCHING_KEY);
    		useInexactMatching = inexactMatchingValue; 
    	} catch (Exception e) {
    		// fall back to exact matching
    	} 
    	
    	// all comparisons are case insensitive
    	submittedAnswer = StringUtils.lowerCase(submittedAnswer);
    	// StringUtils.lowerCase keeps null as null, and StringUtils.equals treats two nulls as
    	// equal and a null against text as unequal.
    	correctAnswer = StringUtils.lowerCase(correctAnswer);
    	
    	if (useInexactMatching) {
    		return doInexactMatching(submittedAnswer, correctAnswer);
    	} else {
    		return StringUtils.equals(submittedAnswer, correctAnswer);
    	}

    }
    
    /**
     * Inexact string matching; not implemented, always returns false
     */
    private boolean doInexactMatching(String submittedAnswer, String correctAnswer) {
    	return false;
    }
    
    /**
     * Checks given set of security question answers can
     * be stored as attribute values on a Principal for the
     * given locale
     * @param principal
     * @param answers
     * @param language
     * @param country
     * @param variant
     * @return true if enough answers are given for registration
     * @throws InvalidArgumentException 
     */
    public boolean checkAnswersForRegistration(Principal principal, Map<String,String> answers,
            String language, String country, String variant) throws InvalidArgumentException {
        
        // Answer keys are checked before the count, so an unknown question id or blank answer
        // throws even when enough answers were given.
        int numAnswers = principal.getSecurityQuestionsRequiredReg();
        
        checkValidAnswerKeys(answers, language, country, variant);
        
        // For example, a principal requiring three answers with only two supplied gives false.
        if (answers.size() < numAnswers) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Checks the key of each answer (which should be the id of the question) is a valid
     * question id that is mapped to current locale
     * @throws InvalidArgumentException 
     */
    private void checkValidAnswerKeys(Map<String,String> answers, final String language, 
            final String country, final String variant) throws InvalidArgumentException {
        
        // Fetches the questions for the full locale as the system identity and, when that locale
        // has none, retries with no variant; the ids of the resulting map are the valid answer
        // keys.
        PrivilegedExceptionAction<Set<String>> action = new PrivilegedExceptionAction<Set<String>>() {

            public Set<String> run() throws Exception {            	
            	NameValuePair[] questions = securityQuestionsAdministration.getSecurityQuestions(
            			language, country, variant).getSecurityQuestions();
            	
            	if(null == questions || questions.length == 0) {
            		// fall back on the questions without a variant
            		questions = securityQuestionsAdministration.getSecurityQuestions(
            				language, country, null).getSecurityQuestions();
            	}
            	
                Map<String, String> questionMap = NameValuePair.toMap(questions, String.class,String.class);

                return questionMap.keySet();
            }};
       
            Set<String> questionIds;
			try {
				// Any failure in the lookup is wrapped in an unchecked SystemException without an
				// audit entry.
				questionIds = SecurityContext.doAsSystem(action);
				
			} catch (Exception e) {
				throw new SystemException(e);
			}
			// The first answer whose key is not a known question id, or whose value is null or
			// only whitespace, stops the check with an InvalidArgumentException.
			for(String id : answers.keySet()) {
            
            if (!questionIds.contains(id)) {
                throw new InvalidArgumentException("The specified security question doesnt exist.", "SECURITY_QUESTION_INVALID");
            } else if (answers.get(id) == null || answers.get(id).trim().length() == 0){
                throw new InvalidArgumentException("The specified answers are invalid. " +
                		"The answer cannot be null.", "SECURITY_QUESTION_NULL_ERROR");          
            }
        }
    }
    
    /**
     * Decrypts the encrypted and encoded correct answers
     * @param encryptedAnswers
     * @return
     * @throws InvalidArgumentException 
     */
    public Map<String, String> decryptCorrectAnswers(Map<String, String> encryptedAnswers) throws InvalidArgumentException {
    	
    	// Reverses normalizeEncryptAndEncode: each value is Base64-decoded and decrypted with the
    	// same cached key, and any failure aborts the whole map rather than skipping the entry.
    	Map<String, String> decryptedAnswers = new HashMap<String, String>();
    	
    	try {
	    	for (Map.Entry<String, String> answer : encryptedAnswers.entrySet()) { 	
	  	        byte[] encryptedBytes = Base64.decode(answer.getValue());
	  	        
	  	        // UTF-8 matches the charset used before encryption, so the decrypted bytes rebuild
	  	        // the original answer.
	  	        String decryptedText = new String(getKey().decrypt(encryptedBytes),"UTF-8");	  	    
	    		decryptedAnswers.put(answer.getKey(), decryptedText);
	        } 
	    	
	      	return  decryptedAnswers;
	      	
 		} catch(IOException e){
		    		AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
							ReasonKey.UNEXPECTED_EXCEPTION, e);
		    		throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
 		}
 		catch (CryptoException e) {
 			AUDIT_LOG.logSystemEvent(SystemActionKey.PROCESS_SECURITY_QUESTIONS, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new InvalidArgumentException("Error occured while processing security questions.", "SECURITY_QUESTIONS_ERROR", e);
		}     
    }

    /**
     * Needed before the first getKey lookup unless setKey already supplied a key.
     */
    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    /**
     * Used by checkValidAnswerKeys to fetch the questions defined for a locale.
     */
    public void setSecurityQuestionsAdministration(SecurityQuestionsAdministration securityQuestionsAdministration) {
        this.securityQuestionsAdministration = securityQuestionsAdministration;
    }

	/**
	 * Read by compareAnswers on every comparison to decide whether inexact matching is on.
	 */
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * When true, normalizeEncryptAndEncode passes each answer through normalize before encrypting
	 * it.
	 */
	public void setNormalize(boolean normalize) {
		this.normalize = normalize;
	}
	
	/**
	 * Reflects only the most recent validateSubmittedAnswers call, because that method resets the
	 * flag at its start.
	 */
	public boolean getValidateSubmittedAnswersOfLegacyType() {
		return validateSubmittedAnswersOfLegacyType;
	}

	/**
	 * Lets a caller clear or set the flag between validations; the next validateSubmittedAnswers
	 * call resets it anyway.
	 */
	public void setValidateSubmittedAnswersOfLegacyType(boolean flag) {
		this.validateSubmittedAnswersOfLegacyType = flag;
	}
    
    
}

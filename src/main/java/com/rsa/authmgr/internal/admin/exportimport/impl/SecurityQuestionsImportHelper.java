package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.authmgr.admin.exportimport.ImportInfoDTO;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * Maps imported security question answers onto a principal, translating the imported question keys
 * to this system's keys by matching question labels per locale.
 */
public class SecurityQuestionsImportHelper {

    // ===========================
    // Class Fields
    // ===========================

    public static final String BEAN_NAME = "SecurityQuestionsImportHelper";

    /**
     * Static, so one audit log is shared by every instance of this helper.
     */
    private static AuditLog auditLog = AuditLogFactory.getLog(SecurityQuestionsImportHelper.class);

    /**
     * Both collaborators are set through the setters below and must be set before
     * prepareSecurityQuestionAnswersForImport is called.
     */
    private SecurityQuestionsAdministration securityQuestionsAdministration;
    private SecurityQuestionsHelper securityQuestionsHelper;
    /**
     * Keys are held strongly and values softly, so a cached per-locale label map can be reclaimed
     * under memory pressure. It is then rebuilt on the next lookup.
     */
    private ReferenceMap answerCache = new ReferenceMap(ReferenceMap.HARD,ReferenceMap.SOFT);

    /**
     * Filled once, on first use, from the supported languages and never refreshed. A language
     * added afterwards is not seen by this instance.
     */
    private Set<String> languageIds;

    // ===========================
    // Public Method(s)
    // ===========================

    public void setSecurityQuestionsAdministration(
            SecurityQuestionsAdministration securityQuestionsAdministration) {
        this.securityQuestionsAdministration = securityQuestionsAdministration;
    }

    public void setSecurityQuestionsHelper(SecurityQuestionsHelper securityQuestionsHelper) {
        this.securityQuestionsHelper = securityQuestionsHelper;
    }

    /**
     * If import of security questions is applicable, prepare the principal to have all supported
     * information imported.  If not all import criteria are satisfied, a warning is logged and
     * false is returned.
     *
     * @return returns false if security questions do not meet import criteria and should not
     *         be imported for the user, true otherwise.
     */
    public boolean prepareSecurityQuestionAnswersForImport(Principal principal, String country, String language, String variant,
                                                           Map<String, String> answerMap, Map<String, Map<String,String>> questionMapKeyedByLocale,
                                                           ImportInfoDTO importInfo, String locationOfImport)
            throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {

        // The registered bit is cleared before any check, so every path that returns false leaves
        // security questions marked as unregistered.
        AuthenticatorBitSet bitSet = principal.getAuthenticators();
        // bit 4 marks security questions as registered
        bitSet.clear(4);
        // A null or empty answer map falls through to return false without a warning or an audit
        // event.
        if(answerMap != null && !answerMap.isEmpty()) {
            // get the policy settings for the 'register' flow
            int requiredQuestions = principal.getSecurityQuestionsRequiredReg();

            // check against the policy
            if(requiredQuestions <= answerMap.size()) {
                // Check against the supported languages
                if(languageIds == null) {
                    // An empty set here means every locale is rejected as unsupported.
                    Set<String> ids = new HashSet<String>();

                    // get the list of languages and their ids
                    Language[] supportedLanguages = securityQuestionsAdministration.getSupportedLanguages();
                    // A null array leaves the set empty, and that empty set is kept. Every locale
                    // is then rejected for the life of this instance.
                    if(supportedLanguages != null) {
                        for(Language supportedLanguage : supportedLanguages) {
                            ids.add(supportedLanguage.getLanguageId());
                        }
                    }
                    // The field is assigned only after the set is complete. If
                    // getSupportedLanguages throws, the field stays null and the next call tries
                    // again.
                    languageIds = ids;
                }
                // For example, language "en", country "US" and no variant give "en_US", and
                // language "en" alone gives "en". This string must match the ids returned by
                // getSupportedLanguages.
                String localeString = buildLocaleString(country, language, variant);
                if(languageIds.contains(localeString)) {
                    // check for reference map; check if answers are in proper form; then import them into the current principal
                    Map<String,String> questionsNameAndLabel = (Map<String,String>) answerCache.get(localeString);

                    // A null entry means the locale was never cached or its soft value was
                    // cleared.
                    if (questionsNameAndLabel == null) {
                        questionsNameAndLabel = new HashMap<String, String>();

                        // fetch all the available question keys and labels
                        NameValuePair[] possibleQuestions = securityQuestionsAdministration.getSecurityQuestions(localeString).getSecurityQuestions();

                        // create a map of question labels to question keys
                        for(NameValuePair question : possibleQuestions)
                        {
                            // Keyed by label (the pair's value) so that an imported label can be
                            // looked up to find the local question key (the pair's name).
                            String key = (String) question.getValue();
                            String value = (String) question.getName();
                            // If two questions share a label, the later pair replaces the earlier
                            // one, so only one local key can be reached for that label.
                            questionsNameAndLabel.put(key, value);
                        }

                        // The label map is cached before the imported data is checked, so an
                        // import that is then rejected still fills the cache for this locale.
                        answerCache.put(localeString, questionsNameAndLabel);
                    }

                    // imported question labels for this locale, keyed by imported question key
                    Map<String,String> localeQuestionMap = questionMapKeyedByLocale.get(localeString);

                    // answers whose imported question key differs from the local question key
                    Map<String,String> removeFromMap = new HashMap<String, String>();

                    // Entries are removed through the iterator and re-added only after the loop,
                    // so the map is never structurally changed outside the iterator while it is
                    // being iterated.
                    for(Iterator<String> iter = answerMap.keySet().iterator(); iter.hasNext();)
                    {
                        String questionKeyFromImportedData = iter.next();
                        // The answer is read before the entry may be removed through the iterator.
                        // If two imported keys resolve to the same local key, one answer replaces
                        // the other when the re-keyed answers are merged back.
                        String answer	= answerMap.get(questionKeyFromImportedData);
                        // Each imported key is resolved to its label for this locale, since keys
                        // may differ between systems while labels match.
                        String questionLabelFromImportedData = localeQuestionMap.get(questionKeyFromImportedData);

                        // check if supported question
                        if(!questionsNameAndLabel.containsKey(questionLabelFromImportedData)) {
                            // Answers already re-keyed in this loop have been removed from
                            // answerMap and are not put back, so the caller's map is left changed
                            // when this path is taken.
                            auditLog.logSystemEvent(AMSystemActionKey.IMPORT_USER_FROM_EXPORTED_DATA,
                                    Result.WARN,
                                    AMReasonKey.USER_IMPORT_ANSWERS_SKIPPED_UNKNOWN_QUESTION,
                                    locationOfImport,
                                    principal.getUserID(),
                                    principal.getIdentitySource().getId());

                            // increment warning count in import info rep
                            importInfo.setNumWarnings(importInfo.getNumWarnings()+1);

                            // One unknown question rejects every answer for this user, not just
                            // that one.
                            return false;
                        }

                        // This is the local key for the same label. It replaces the imported key
                        // when they differ.
                        String questionKey	= questionsNameAndLabel.get(questionLabelFromImportedData);

                        // does the imported question key match the local question key
                        if(!questionKeyFromImportedData.equals(questionKey)) {
                            // remove the entry under the imported key
                            iter.remove();
                            // keep the answer to be re-added under the local question key
                            removeFromMap.put(questionKey, answer);
                        }
                    }


                    // put the re-keyed question/answer pairs back into the answer map
                    if (!removeFromMap.isEmpty())
                        answerMap.putAll(removeFromMap);

                    // At this point every answer is keyed by a local question key.
                    principal.setSecurityQuestionsAnswers(securityQuestionsHelper.normalizeEncryptAndEncode(answerMap));

                    // record the locale the questions were answered in
                    principal.setSecurityQuestionsLocaleCountry(country);
                    // The raw country, language and variant are stored, possibly null, rather than
                    // the normalized locale string.
                    principal.setSecurityQuestionsLocaleLanguage(language);
                    principal.setSecurityQuestionsLocaleVariant(variant);

                    // set the registration flag to true
                    bitSet.set(4);

                    // This is the only path that returns true and the only one that sets bit 4.
                    return true;
                } else {
                    // Reached when the built locale string is not among the supported language
                    // ids. One warning is audited and counted.
                    auditLog.logSystemEvent(AMSystemActionKey.IMPORT_USER_FROM_EXPORTED_DATA,
                            Result.WARN,
                            AMReasonKey.USER_IMPORT_ANSWERS_SKIPPED_UNSUPPORTED_LANGUAGE,
                            locationOfImport,
                            principal.getUserID(),
                            principal.getIdentitySource().getId());

                    // increment warning count in import info rep
                    importInfo.setNumWarnings(importInfo.getNumWarnings()+1);

                    return false;
                }
            } else {
                // Reached when the policy requires more answers than were imported, for example
                // three required and two supplied.
                auditLog.logSystemEvent(AMSystemActionKey.IMPORT_USER_FROM_EXPORTED_DATA,
                        Result.WARN,
                        AMReasonKey.USER_IMPORT_ANSWERS_SKIPPED_STRICT_POLICY,
                        locationOfImport,
                        principal.getUserID(),
                        principal.getIdentitySource().getId());

                // increment warning count in import info rep
                importInfo.setNumWarnings(importInfo.getNumWarnings()+1);

                return false;
            }
        }

        // Bit 4 was already cleared above, so even this path leaves the principal marked
        // unregistered for security questions.
        return false; // no security questions, required or otherwise should be touched
    }

    // ===========================
    // Private Helper Method(s)
    // ===========================

    private String buildLocaleString(String country, String language, String variant) {
        // Nulls become empty strings because the Locale constructor rejects null arguments.
        if(language == null) language = "";
        if(country == null) country = "";
        if(variant == null) variant = "";

        // Locale lowercases the language and uppercases the country, so "EN" and "us" give
        // "en_US". A variant without a country gives a double underscore, for example "en__POSIX".
        return (new Locale(language, country, variant)).toString();
    }
}

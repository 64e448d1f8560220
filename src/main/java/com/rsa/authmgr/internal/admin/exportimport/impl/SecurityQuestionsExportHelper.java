/*
 * Gathers the security questions configured for each supported language and decrypts stored
 * answers for export. getSecurityQuestionsSet asks the administration service for its languages.
 * For each language it fetches the question set and turns its name-value pairs into a
 * String-to-String map, stored under the language id. decryptSecurityQuestionAnswers hands a map
 * of answers to the helper's decryptCorrectAnswers.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;

import java.util.HashMap;
import java.util.Map;

public class SecurityQuestionsExportHelper
{
    /**
     * Name under which this helper is meant to be looked up as a bean.
     */
    public static final String BEAN_NAME = "SecurityQuestionsExportHelper";
    private SecurityQuestionsAdministration securityQuestionsAdministration;
    private SecurityQuestionsHelper securityQuestionsHelper;
    
    public void setSecurityQuestionsAdministration(final SecurityQuestionsAdministration securityQuestionsAdministration) {
        this.securityQuestionsAdministration = securityQuestionsAdministration;
    }
    
    public void setSecurityQuestionsHelper(final SecurityQuestionsHelper securityQuestionsHelper) {
        this.securityQuestionsHelper = securityQuestionsHelper;
    }
    
    public Map<String, Map<String, String>> getSecurityQuestionsSet() throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
        // When controlFlowFlag is zero and the language list is null or empty, this map is
        // returned empty.
        final Map<String, Map<String, String>> hashMap = new HashMap<String, Map<String, String>>();
        final Language[] supportedLanguages = this.securityQuestionsAdministration.getSupportedLanguages();
        if (ExportImportManagerImpl.controlFlowFlag != 0 || supportedLanguages != null) {
            if (ExportImportManagerImpl.controlFlowFlag != 0 || supportedLanguages.length != 0) {
                final Language[] array = supportedLanguages;
                for (int length = array.length, i = 0; i < length; ++i) {
                    final Language language = array[i];
                    // Uses two service calls per language. If two languages shared an id, the
                    // later put would overwrite the earlier map.
                    final Map<String, String> map = NameValuePair.toMap(this.securityQuestionsAdministration.getSecurityQuestions(language.getLanguageId()).getSecurityQuestions(), String.class, String.class);
                    hashMap.put(language.getLanguageId(), map);
                }
            }
        }
        return hashMap;
    }
    
    public Map<String, String> decryptSecurityQuestionAnswers(final Map<String, String> map) throws InvalidArgumentException {
        // A nonzero controlFlowFlag returns the input map as is, without decrypting.
        if (ExportImportManagerImpl.controlFlowFlag != 0) {
            return map;
        }
        // A null map yields null. Otherwise the helper returns the decrypted answers.
        if (map != null) {
            return this.securityQuestionsHelper.decryptCorrectAnswers(map);
        }
        return null;
    }
}

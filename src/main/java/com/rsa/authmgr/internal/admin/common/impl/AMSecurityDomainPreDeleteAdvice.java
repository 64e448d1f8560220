package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Predelete advice for SecurityDomain Objects.
 */

public class AMSecurityDomainPreDeleteAdvice implements MethodBeforeAdvice {
    private static final String[] encodedStrings;
	// J-
	private static AuditLog auditLog = AuditLogFactory.getLog(AMSecurityDomainPreDeleteAdvice.class);
	private static TraceLog traceLog = TraceLog.getTraceLogger(AMSecurityDomainPreDeleteAdvice.class);
// J+

    /**
     * Rejects the deletion of a top-level security domain that still holds
     * policy groups, policies, tokens or agents.
     */
    @Override
    public void before(Method method, Object[] args, Object target)
            throws Throwable {

        /* Find the security domain and check if it is the top-level one */
        
        List<String> objStrings = new ArrayList<String>();
        GUID sdID = (GUID)args[0];

        if(sdID == null) {
            throw new InvalidArgumentException(encodedStrings[15], encodedStrings[13]);
        }
        SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean(encodedStrings[14]);
        SecurityDomain sd = sdAdmin.lookup(sdID);
        if (sd.isTopLevel()) {
            checkPolicyGroups(sdID, objStrings);
            checkPolicies(sdID, objStrings);
            checkTokens(sdID, objStrings);
            checkAgents(sdID, objStrings);
            
        }
        throwIfInUse(sdID, objStrings);
    }

    /**
     * Called to check for any Agents attached to this Security Domain.  The Delete Security Domain flow will fail
     * If Agents exist.
     * @param sdID the security domain id
     * @param objStrings the collected reasons
     */
    private static void checkAgents(GUID sdID, List<String> objStrings) {
        // Get the Agent objects in this security domain
		AgentAccess agentAccess = (AgentAccess) ComponentUtils.getBean(encodedStrings[2]);
        Collection<?> agents = agentAccess.search(Filter.empty(),sdID, encodedStrings[1],0);
        if (agents != null ){
            // Are there any in the collection ?
            int number = agents.size();
            if (number > 0) { 
                // Yes, record it as a reason this security domain can't be deleted
                addMessage(objStrings, encodedStrings[0]);
                if (traceLog.isEnabled(Level.VERBOSE)){
                    traceLog.log(Level.VERBOSE, getObjectFoundMsg(encodedStrings[0], sdID));
                }
            }
        }
    }

    /**
     * Called to check for Tokens associated with this Security Domain.  The Delete Security Domain flow will fail
     * If tokens exist.
     * @param sdID the security domain id
     * @param objStrings the collected reasons
     */
    private static void checkTokens(GUID sdID, List<String> objStrings) {
        // Get the tokens in this security domain
		TokenAccess tokenAccess = (TokenAccess) ComponentUtils.getBean(encodedStrings[3]);
        Collection<?> tokens = tokenAccess.search(Filter.empty(),sdID, encodedStrings[1],0);
        if (tokens != null ){
            // Are there any in the collection ?
            int number = tokens.size();
            if (number > 0) { 
                // Yes, record it as a reason this security domain can't be deleted
               addMessage(objStrings, encodedStrings[5]);
               if (traceLog.isEnabled(Level.VERBOSE)){
                    traceLog.log(Level.VERBOSE, getObjectFoundMsg(encodedStrings[5], sdID));
               }
           }
           // Check if any of these tokens have attributes
           for (Object token : tokens){
               Collection<?> attributes = ((Token) token).getAttribtues();
               if (attributes != null && attributes.size() > 0){
                   // A token with attributes was found
                    addMessage(objStrings, encodedStrings[4]);
                   if (traceLog.isEnabled(Level.VERBOSE)){
                       traceLog.log(Level.VERBOSE, getObjectFoundMsg(encodedStrings[4], sdID));
                   }
                   // That's all we need, one is enough to trigger an exception,
                   // don't need to look for the rest
                   break;
                   
               }
           }
        }
    }

    /**
     * Called to check for Policies attached to this Security Domain.  The Delete Security Domain flow will fail
     * If Policies exist.
     * @param sdID the security domain id
     * @param objStrings the collected reasons
     */
    private static void checkPolicies(GUID sdID, List<String> objStrings) {
        // Get the policies in this security domain
		PolicyAccess policyAccess = (PolicyAccess) ComponentUtils.getBean(encodedStrings[8]);
        Collection<?> policys = policyAccess.search(sdID, Filter.empty(),0);
        if (policys != null ){
            // Are there any in the collection ?
            int number = policys.size();
            if (number > 0) { 
                // Yes, record it as a reason this security domain can't be deleted
                addMessage(objStrings, encodedStrings[7]);
                if (traceLog.isEnabled(Level.VERBOSE)){
                    traceLog.log(Level.VERBOSE, getObjectFoundMsg(encodedStrings[7], sdID));
                }
            }
        }
    }

    private static void checkPolicyGroups(GUID sdID,List<String> objStrings) {
        // Get the policyGroups in this security domain 
		PolicyAccess policyAccess = (PolicyAccess) ComponentUtils.getBean(encodedStrings[11]);
        Collection<?> policyGroups = policyAccess.search(sdID, Filter.empty(),0);
        if (policyGroups != null ){
            // Are there any in the collection ?
            int number = policyGroups.size();
            if (number > 0 ) { 
                // Yes, record it as a reason this security domain can't be deleted
                addMessage(objStrings, encodedStrings[12]);
                if (traceLog.isEnabled(Level.VERBOSE)){
                    traceLog.log(Level.VERBOSE, getObjectFoundMsg(encodedStrings[12], sdID));
                }
            }
        }
    }

    private static void addMessage(List<String> reasons, String objString) {
        reasons.add(objString);
        
    }

    /**
     * Check whether there was a reason found and throw an exception for it.
     * @param sdID the security domain id
     * @param objStrings the collected reasons
     * @throws ObjectInUseException if any reason was found
     */
    private void throwIfInUse(GUID sdID,List<String> objStrings)
        throws ObjectInUseException {
        
        if (!objStrings.isEmpty()){
            String[] referenceList = objStrings.toArray(new String[objStrings.size()]);
            String exceptionMsg = new StringBuilder(encodedStrings[10]).append(sdID.toString()).toString();
            ObjectInUseException oiue = new ObjectInUseException(exceptionMsg, encodedStrings[9],referenceList);
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_SD_PREDELETE_VALIDATION, Result.FAIL, AMReasonKey.AUTHMGR_SD_PREDELETE_VALIDATION_FAILED,oiue, referenceList);

            throw oiue;
        }
        
    }

    protected void lookupSecurityDomain(GUID sdID)
        throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {

        // No checks are performed here.
    }
	
    
    /**
     * Convenience method to construct trace message for when objects are found associated with
     * the security domain id.
     * @param objectClass the kind of object found
     * @param sdID the security domain id
     * @return String
     */
    protected static String getObjectFoundMsg(String objectClass, GUID sdID) {
    	// J-
    	return new StringBuilder(
    		String.valueOf(objectClass))
			.append(encodedStrings[6])
			.append(sdID.toString())
			.toString();
        // J+
    }

	// J-
	static {
		encodedStrings = new String[]{
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
				decodeString(decodeKey("")),
		};
	}


	private static char[] decodeKey(String string) {
		char key[] = string.toCharArray();
		if (key.length < 2)
			key[0] ^= 'K';
		return key;
	}

	private static String decodeString(char array1[]) {
		int j;
		char ac[];
		j = (ac = array1).length;
		for (int i = 0; i < j; i++) {
			char c = ac[i];
			switch (i % 5) {
				case 0 : // '\0'
					ac[i] = (char) (c ^ '=');
					break;

				case 1 : // '\001'
					ac[i] = (char) (c ^ '9');
					break;

				case 2 : // '\002'
					ac[i] = (char) (c ^ ';');
					break;

				case 3 : // '\003'
					ac[i] = (char) (c ^ '\024');
					break;

				default:
					ac[i] = (char) (c ^ 'K');
					break;
			}
		}

		return (new String(array1)).intern();
	}
// J+
}

/*
 * Runs a multi-step SecurID check through the ACE agent API, one login call per step. Each call
 * reads the method state held by the AuthenticationContext and runs the handler for that step. The
 * handler then marks the context authenticated or failed, or leaves it in progress with the next
 * state, a form name and prompt fields. The agent handle is an IntHolder kept as a session note so
 * later steps reuse it, and the user-or-system PIN choice sits in a second note. Handlers open the
 * agent API from the sd conf path of the config locator, and a success or a passcode failure
 * closes the handle and zeroes the holder.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PrincipalResolver;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.PinChoiceParameter;
import com.rsa.ims.authn.data.UserPinParameter;
import com.rsa.ims.authn.impl.aceagent.AceAgentAPI;
import com.rsa.ims.authn.impl.aceagent.AceAgentClient;
import com.rsa.ims.authn.impl.aceagent.IntHolder;
import com.rsa.ims.authn.impl.aceagent.LongHolder;
import com.rsa.ims.authn.impl.aceagent.PinParams;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Authentication method that checks SecurID passcodes through the ACE agent,
 * covering the next token code step and new PIN steps (user-selected or system-generated PIN).
 */
public class AceProxyAuthenticationMethod extends AuthenticationMethodImpl {

    /**
     * Session note keys. ACE_HANDLE_NOTE holds the IntHolder written by getAuthHandleValue and
     * read back by getAceHandleFromSession. PIN_CHOICE_NOTE holds "ACEPROXY_SYSGENPIN" or
     * "ACEPROXY_USERPIN", and NEW_PIN_NOTE is set to "1" by showSystemPin.
     */
    static final String ACE_HANDLE_NOTE = "AceProxyAuthenticationMethod.AceHandle";
    static final String PIN_CHOICE_NOTE = "AceProxyAuthenticationMethod.PinChoice";
    static final String NEW_PIN_NOTE = "AceProxyAuthenticationMethod.SysGenPin";
    /**
     * Step numbers carried in the context's method state; login treats a missing or unknown value
     * as STATE_PASSCODE.
     */
    static final int STATE_PASSCODE = 1;
    static final int STATE_NEXTCODE = 2;
    static final int STATE_NEWPIN = 3;
    static final int STATE_NEWPIN_CHOICE = 4;
    static final int STATE_SYSPIN = 5;
    static final int STATE_SYSPIN_SET = 6;
    /**
     * Boxed forms of the step numbers, passed as the next state to
     * modifyContextForMethodInProgress.
     */
    static final Integer STATE_PASSCODE_OBJ = new Integer(STATE_PASSCODE);
    static final Integer STATE_NEXTCODE_OBJ = new Integer(STATE_NEXTCODE);
    static final Integer STATE_NEWPIN_OBJ = new Integer(STATE_NEWPIN);
    static final Integer STATE_NEWPIN_CHOICE_OBJ = new Integer(STATE_NEWPIN_CHOICE);
    static final Integer STATE_USERNAME_OBJ = new Integer(STATE_SYSPIN);
    static final Integer STATE_SYSPIN_SET_OBJ = new Integer(STATE_SYSPIN_SET);
    /**
     * Filled by init with the single passcode prompt key.
     */
    private List<String> requiredParameters;
    private AuthenticationConfigLocator authenticationConfigLocator;
    private AuthenticationContextModifier contextModifier;
    private PrincipalResolver principalResolver;
    private SessionManager sessionManager;

    /**
     * Entry point for every step: loads the agent handle from the session, picks the step from the
     * method state and lets the matching handler set the outcome on the context.
     */
    public void login(AuthenticationContext context) throws AuthenticationException {

        Principal p = context.getPrincipal();

        // A holder whose value is 0 means no handle yet; the handle checks then call SD_Init.
        IntHolder aceAgentIntegerHolder = getAceHandleFromSession(context, new IntHolder(0));

        Integer state = context.getMethodState();
        int currentState;
        // No stored state means this is the first request, so the passcode step runs.
        if (state == null) {
            currentState = STATE_PASSCODE;
        } else {
            currentState = state.intValue();
        }

        switch (currentState) {
            case STATE_PASSCODE:
            // Unknown state numbers fall through to the passcode step as well.
            default:
                doUserNamePassCode(context, aceAgentIntegerHolder, p.getUserID());
                break;
            case STATE_NEXTCODE:
                doNextCode(context, aceAgentIntegerHolder);
                break;
            // The three PIN-entry states share doNewPin, which branches on the state it is given.
            case STATE_NEWPIN:
                doNewPin(context, currentState, aceAgentIntegerHolder, p.getUserID());
                break;
            case STATE_NEWPIN_CHOICE:
                doNewPin(context, currentState, aceAgentIntegerHolder, p.getUserID());
                break;
            case STATE_SYSPIN:
                doSysPin(context, aceAgentIntegerHolder, p.getUserID());
                break;
            case STATE_SYSPIN_SET:
                doNewPin(context, currentState, aceAgentIntegerHolder, p.getUserID());
                break;
        }
    }

    /**
     * With no valid session the supplied default is returned unchanged; with a session the default
     * is replaced by the stored holder, or by a fresh zero holder when the note is unset or the
     * session throws.
     */
    private IntHolder getAceHandleFromSession(AuthenticationContext context, IntHolder defaultValue) {
        Session session = getSession(context.getSessionId());
        if (session != null) {
            try {
                defaultValue = (IntHolder) session.getNote(ACE_HANDLE_NOTE);
                if (defaultValue == null) {
                    defaultValue = new IntHolder(0);
                }
            } catch (InvalidSessionException e) {
                // should not happen
                defaultValue = new IntHolder(0);
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when there is no valid session, when the note was never set or when the session
     * throws; otherwise returns the choice that promptNewPin stored.
     */
    private String getPinChoiceFromSession(AuthenticationContext context) {
        Session session = getSession(context.getSessionId());
        String result = null;
        if (session != null) {
            try {
                result = (String) session.getNote(PIN_CHOICE_NOTE);
            } catch (InvalidSessionException e) {
            }
        }
        return result;
    }

    /**
     * Resets the required parameter list to hold only the passcode key.
     */
    public final void init() {
        requiredParameters = new ArrayList<String>(1);
        requiredParameters.add("ACEPROXY_PASSCODE");
    }

    public void setContextModifier(AuthenticationContextModifier value) {
        contextModifier = value;
    }

    public void setPrincipalResolver(PrincipalResolver p) {
        principalResolver = p;
    }

    public PrincipalResolver getPrincipalResolver() {
        return principalResolver;
    }

    /**
     * First step: reuses or creates the agent handle, locks it for the user, then checks the
     * passcode with SD_Check. The result code either ends the method or moves it on to the
     * next-code or new-PIN step, leaving the handle open for that step.
     */
    private void doUserNamePassCode(AuthenticationContext context, IntHolder aceAgentIntegerHolder, String userName) throws AuthenticationException {

        String passCode = (String) context.getRequestPromptParameterValue("ACEPROXY_PASSCODE");
        AceAgentAPI aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        // Unlike getAuthHandle, this variant saves a freshly initialised holder in the session so
        // later steps can find it.
        int ret = getAuthHandleValue(context, aceAgentIntegerHolder, aceAgentApi);
        if (ret == 0) {
            ret = lockAuthHandle(context, aceAgentIntegerHolder, userName, aceAgentApi);
        }
        // A nonzero result from init or lock ends the method with a failure. SD_Close gets the
        // current holder value even if init never set one.
        if (ret != 0) {
            aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
            aceAgentIntegerHolder.value = 0;
            contextModifier.modifyContextForMethodFailure(context);
            storeLogMessage(context);
            return;
        }

        ret = aceAgentApi.SD_Check(aceAgentIntegerHolder.value, passCode, userName);

        switch (ret) {
            case 0: // authenticated - - done!
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                contextModifier.modifyContextForMethodAuthenticated(context);
                storeLogMessage(context);
                return;

            case 1:
            case 24:  // failed, done!
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                contextModifier.modifyContextForMethodFailure(context);
                storeLogMessage(context);
                return;

            // The handle is left open and in the session so that doNextCode can call SD_Next on
            // the same handle.
            case 2: // next code
                getNextCodePromptResponse(context);
                return;

            // isChoice true lets promptNewPin offer the user-or-system choice form when the PIN is
            // selectable. The null pinParams make it fetch them from the agent.
            case 5: // new PIN
                promptNewPin(context, null, true, null, aceAgentIntegerHolder);
                return;

            // Any other code is handled like codes 1 and 24: close, zero and fail.
            default: // access denied!
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                contextModifier.modifyContextForMethodFailure(context);
                storeLogMessage(context);
                return;
        }
    }

    /**
     * Handles the next-token-code step on the handle left open by SD_Check.
     */
    private void doNextCode(AuthenticationContext context, IntHolder aceAgentIntegerHolder) throws AuthenticationException {

        String nextCode = (String) context.getRequestPromptParameterValue("ACEPROXY_NEXTCODE");
        AceAgentAPI aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        // An empty answer shows the prompt again without calling the agent.
        if (nextCode.equals("")) {
            getNextCodePromptResponse(context);
            return;
        }

        int ret = aceAgentApi.SD_Next(aceAgentIntegerHolder.value, nextCode);

        switch (ret) {
            // Codes 4 and 1 both keep the handle and ask for another token code.
            case 4:
                getNextCodePromptResponse(context);
                return;

            case 0: // authenticated - - done!
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                contextModifier.modifyContextForMethodAuthenticated(context);
                storeLogMessage(context);
                return;

            case 1: // Next Prompt
                getNextCodePromptResponse(context);
                return;

            // The user is sent back to the passcode prompt and the handle value is kept. On the
            // next passcode step, AceGetTime decides whether it can be reused or SD_Init must run.
            case 101: // must relogin
                getPassCodePromptResponse(context, null, -1);
                return;

            // Unlike the passcode step, an unknown result here does not fail the method. The
            // handle is closed and the user gets a fresh passcode prompt.
            default: // failed!
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                getPassCodePromptResponse(context, null, -1);
                return;
        }

    }

    /**
     * Fetches the PIN rules, which include the system-generated PIN, and shows that PIN on a
     * read-only form.
     */
    private void doNewSystemPin(AuthenticationContext context, IntHolder aceAgentIntegerHolder, String userName) throws AuthenticationException {
        AceAgentAPI aceAgentApi = null;
        aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        // ------------------------------------------------------------------
        // Get the new PIN parameters
        // ------------------------------------------------------------------
        PinParams pinParams = new PinParams();
        // AceGetPinParams signals success with 1, while the SD_ calls in this class treat 0 as
        // success.
        int ret = aceAgentApi.AceGetPinParams(aceAgentIntegerHolder.value, pinParams);
        if (ret != 1) {
            throw new AuthenticationException("Failed to get SecurID PIN parameters");
        }

        showSystemPin(context, pinParams);

        return;
    }

    /**
     * Reads the new PIN for the current PIN state, validates a user-chosen PIN and passes it to
     * setNewPin. It returns the context when a validation error prompt was set, otherwise the
     * result of setNewPin, which is always null.
     */
    private AuthenticationContext doNewPin(AuthenticationContext context, int state, IntHolder aceAgentIntegerHolder, String userName) throws AuthenticationException {

        String newPin = null;
        String verifyPin = null;
        String pinChoice = null;
        AceAgentAPI aceAgentApi = null;

        aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        // ------------------------------------------------------------------
        // Get the new PIN parameters
        // ------------------------------------------------------------------
        PinParams pinParams = new PinParams();
        int ret = aceAgentApi.AceGetPinParams(aceAgentIntegerHolder.value, pinParams);
        if (ret != 1) {
            throw new AuthenticationException("Failed to get SecurID PIN parameters");
        }

        // ------------------------------------------------------------------
        // Determine who selected the PIN; the system or the user
        // ------------------------------------------------------------------
        pinChoice = getPinChoiceFromSession(context);
        // The system PIN path is taken when the agent reports the PIN as not selectable, or when
        // the session records the system choice. The PIN is read back from the ACEPROXY_SYSPIN
        // field that showSystemPin filled.
        if (pinParams.getSelectable() == 0 || (pinChoice != null && pinChoice.equals("ACEPROXY_SYSGENPIN"))) {
            // The system is assigning the new PIN
            //
            newPin = (String) context.getRequestPromptParameterValue("ACEPROXY_SYSPIN");
        } else {
            // Choice form: the chosen entry comes from the PinChoiceParameter sent under the key
            // "pinchoise".
            if (state == STATE_NEWPIN_CHOICE) {
                Parameter val = getChoicePinParameter(context.getRequestPromptParameters().get("pinchoise"));
                // The branch follows the type of the chosen entry, not its index.
                // getUserSelectablePinParams puts the user pair at index 0 and the system field at
                // index 1.
                if (UserPinParameter.class.isAssignableFrom(val.getClass())) {
                    Parameter[] pins = ((UserPinParameter) val).getParameters();
                    // The pair must be new PIN then confirm, in the order built by
                    // getUserPinParams.
                    if (pins == null || pins.length != 2) {
                        throw new IllegalStateException("UserPinParameter contain two field parameters - one for new, one for confirm");
                    }
                    newPin = (String) ((FieldParameter) pins[0]).getValue();
                    verifyPin = (String) ((FieldParameter) pins[1]).getValue();
                    // A non-null answer means an error prompt is already on the context, so the
                    // PIN is not sent to the agent.
                    AuthenticationContext answer = validateNewUserPin(context, aceAgentIntegerHolder, newPin, verifyPin, pinParams);
                    if (answer != null) {
                        return answer;
                    }
                } else if (FieldParameter.class.isAssignableFrom(val.getClass())) { // sys gen Pin
                    newPin = (String) ((FieldParameter) val).getValue();
                } else {
                    throw new IllegalStateException("ACE PinChoice step must contain either a UserPinParameter or FieldParameter(sys-gen pin)");
                }
            } else { // The user is assigning the new PIN
                //
                newPin = (String) context.getRequestPromptParameterValue("ACEPROXY_NEWPIN");
                verifyPin = (String) context.getRequestPromptParameterValue("ACEPROXY_VERIFY");
                AuthenticationContext answer = validateNewUserPin(context, aceAgentIntegerHolder, newPin, verifyPin, pinParams);
                if (answer != null) {
                    return answer;
                }
            }
        }

        // Reached for a system PIN or for a user PIN that passed validation.
        return setNewPin(context, aceAgentIntegerHolder, userName, pinChoice, newPin, pinParams, aceAgentApi);
    }

    /**
     * Returns the entry at the selected index. For example, with two entries an index of 2 or -1
     * throws; index 1 returns the system PIN field.
     */
    private Parameter getChoicePinParameter(Object parameter) {
        if (parameter == null || !PinChoiceParameter.class.isAssignableFrom(parameter.getClass())) {
            throw new IllegalStateException("ACE PinChoice step must contain a PinChoiceParameter");
        }
        PinChoiceParameter val = (PinChoiceParameter) parameter;
        if (val.getSelectedIndex() < 0 || val.getSelectedIndex() >= val.getParameters().length) {
            throw new IllegalStateException("ACE PinChoice step must contain valid selectedIndex. selectedIndex: " + val.getSelectedIndex());
        }

        return val.getParameters()[val.getSelectedIndex()];
    }

    /**
     * Returns null when the PIN passes the checks, or the context after promptNewPin has set an
     * error message. isChoice is false, so a retry shows only the user PIN form.
     */
    private AuthenticationContext validateNewUserPin(AuthenticationContext context, IntHolder aceAgentIntegerHolder,
                                                     String newPin, String verifyPin, PinParams pinParams) throws AuthenticationException {

        AuthenticationContext answer = null;

        // A missing PIN is reported before the length and format checks run.
        if (newPin == null || newPin.equals("")) {
            promptNewPin(context, "AUTHN_MISSING_PIN", false, pinParams, aceAgentIntegerHolder);
            answer = context;
            return answer;
        }

        // ------------------------------------------------------------------
        // Validate the length and other validation criteria
        // ------------------------------------------------------------------
        // Check length; if error, return to prompt, notify
        //
        int pinLength = newPin.length();
        int min = pinParams.getMin();
        int max = pinParams.getMax();
        // Both bounds are inclusive. With min 4 and max 8, "123" is rejected and "12345678"
        // passes.
        if (pinLength < min || max < pinLength) {
            promptNewPin(context, "AUTHN_NEWPIN_LENGTH_ERROR", false, pinParams, aceAgentIntegerHolder);
            answer = context;
            return answer;
        }

        // Next, check the format
        //
        char[] pinChars = newPin.toCharArray();
        char c;
        boolean error = false;
        // Alphanumeric 0 allows ASCII digits only; otherwise ASCII letters and digits. For
        // example, "12a4" fails the digits-only rule, and "ab-1" fails both rules, since accented
        // letters and symbols are outside the allowed ranges.
        if (pinParams.getAlphanumeric() == 0) {
            for (int i = 0; i < pinChars.length; i++) {
                c = pinChars[i];
                if ('0' <= c && c <= '9') {
                    error = false;
                } else {
                    error = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < pinChars.length; i++) {
                c = pinChars[i];
                if ('0' <= c && c <= '9') {
                    error = false;
                } else if ('A' <= c && c <= 'Z') {
                    error = false;
                } else if ('a' <= c && c <= 'z') {
                    error = false;
                } else {
                    error = true;
                    break;
                }
            }
        }
        // The error key tells the user which character rule applied.
        if (error) {
            if (pinParams.getAlphanumeric() != 0) {
                promptNewPin(context, "AUTHN_NEWPIN_FORMAT_ERROR_ALPHA", false, pinParams, aceAgentIntegerHolder);
            } else {
                promptNewPin(context, "AUTHN_NEWPIN_FORMAT_ERROR_DIGITS", false, pinParams, aceAgentIntegerHolder);
            }
            answer = context;
        }

        // Verify PIN ...
        if (!newPin.equals(verifyPin)) {

            promptNewPin(context, "AUTHN_NEWPIN_VERIFY_ERROR", false, pinParams, aceAgentIntegerHolder);
            answer = context;
            return answer;
        }
        return answer;
    }

    /**
     * Sends the PIN to SD_Pin and turns the result into a passcode prompt or a failure. The answer
     * stays null on every path.
     */
    private AuthenticationContext setNewPin(AuthenticationContext context, IntHolder aceAgentIntegerHolder,
                                            String userName, String pinChoice, String newPin, PinParams pinParams,
                                            AceAgentAPI aceAgentApi) {

        AuthenticationContext answer = null;

        // ------------------------------------------------------------------
        // Set the new PIN in lower case
        // ------------------------------------------------------------------
        int ret = aceAgentApi.SD_Pin(aceAgentIntegerHolder.value, newPin.toLowerCase());
        switch (ret) {
            case 0:
            case 6:
                // NOTE: If 'lockAuthHandle' fails, the method fails!
                ret = lockAuthHandle(context, aceAgentIntegerHolder, userName, aceAgentApi);
                if (ret != 0) {
                    contextModifier.modifyContextForMethodFailure(context);
                    storeLogMessage(context);
                    return answer;
                }
                // The next state is STATE_PASSCODE, so the user signs in again with the new PIN;
                // message type 7 is used only for this success notice.
                getPassCodePromptResponse(context, "AUTHN_MSG_NEWPIN_ACCEPTED", 7);
                return answer;

            // The handle is kept, and the user is returned to the passcode prompt with the
            // rejection message.
            case 7:
                // The system rejected the PIN.  Try again.
                getPassCodePromptResponse(context, "AUTHN_MSG_NEWPIN_REJECTED", 6);
                return answer;

            case 101:
                // Session timed out; the handle is only reset here, not closed.
                aceAgentIntegerHolder.value = 0;
                getPassCodePromptResponse(context, "AUTHN_MSG_SESSION_TIMEOUT_ERROR", 6);
                return answer;

            default:
                // Unknown SD return
                // Close the full engine handle
                aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
                aceAgentIntegerHolder.value = 0;
                getPassCodePromptResponse(context, "AUTHN_MSG_UNEXPECTED_ERROR", 6);
                return answer;
        }
    }

    /**
     * Shows the system PIN in a read-only ACEPROXY_SYSPIN field and moves to STATE_SYSPIN_SET, so
     * the next login call reaches doNewPin, which reads that field back.
     */
    private void showSystemPin(AuthenticationContext context, PinParams pinParams) {

        List prompt = new ArrayList();

        // system generates the pin.
        FieldParameter fieldParam = new FieldParameter("ACEPROXY_SYSPIN", pinParams.getSystem());

        fieldParam.setEditable(false);
        prompt.add(fieldParam);
        setNoteInSession(context, NEW_PIN_NOTE, "1");
        contextModifier.modifyContextForMethodInProgress(context, STATE_SYSPIN_SET_OBJ, null, "ACEPROXY_NEW_PIN_SYSGEN", prompt, null);

    }

    /**
     * A single masked, editable field; the next call then runs doNextCode through STATE_NEXTCODE.
     */
    private void getNextCodePromptResponse(AuthenticationContext context) {

        List prompt = new ArrayList(1);
        FieldParameter fieldParam;

        fieldParam = new FieldParameter();
        fieldParam.setEditable(true);
        fieldParam.setMasked(true);
        fieldParam.setPromptKey("ACEPROXY_NEXTCODE");
        prompt.add(fieldParam);
        contextModifier.modifyContextForMethodInProgress
                (context, STATE_NEXTCODE_OBJ, null/*Message*/, "ACEPROXY_NEXT_TOKEN_CODE", prompt, null);

    }

    /**
     * Returns to the passcode step. A null messageKey means no message, and messageType is then
     * ignored; the callers that pass null use -1.
     */
    private void getPassCodePromptResponse(AuthenticationContext context, String messageKey, int messageType) {

        List prompt = new ArrayList(1);
        FieldParameter fieldParam;

        fieldParam = new FieldParameter();
        fieldParam.setEditable(true);
        fieldParam.setMasked(true);
        fieldParam.setPromptKey("ACEPROXY_PASSCODE");
        prompt.add(fieldParam);
        Message message = null;
        if (messageKey != null) {
            message = new Message(messageKey, null, messageType);
        }

        contextModifier.modifyContextForMethodInProgress
                (context, STATE_PASSCODE_OBJ, message, "ACEPROXY_PASSCODE", prompt, null);

    }

    /**
     * Sets up the new-PIN step. Selectable 0 stores the system choice and hands off to the system
     * PIN form. Selectable 1 with isChoice shows the choice form. Any other case shows the user
     * PIN form and stores the user choice.
     */
    private void promptNewPin(AuthenticationContext context, String errorCode, boolean isChoice, PinParams pinParams, IntHolder aceAgentIntegerHolder) throws AuthenticationException {

        AceAgentAPI aceAgentApi = null;

        aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        // Callers that already hold the PIN rules pass them in, which saves a call to the agent.
        if (pinParams == null) {

            pinParams = new PinParams();
            int ret = aceAgentApi.AceGetPinParams(aceAgentIntegerHolder.value, pinParams);
            if (ret != 1) {
                throw new AuthenticationException("Failed to get SecurID PIN parameters");
            }
        }

        List prompt = new ArrayList();
        String formName = null;
        Integer state = STATE_NEWPIN_OBJ;

        // On this path doNewSystemPin sets the form and state, so the code below does not run.
        if (pinParams.getSelectable() == 0) { // ACE assigns.
            setNoteInSession(context, PIN_CHOICE_NOTE, "ACEPROXY_SYSGENPIN");
            // The principal id from the context is passed as the user name here, not the user ID
            // taken from the principal.
            doNewSystemPin(context, aceAgentIntegerHolder, context.getPrincipalId());
            return; // the system PIN form is already set up
        }

        // isChoice is true only from the first passcode step, so later error prompts go to the
        // user-only form.
        if (pinParams.getSelectable() == 1 && isChoice == true) { // user selects.

            prompt = getUserSelectablePinParams(aceAgentIntegerHolder, pinParams);
            formName = "ACEPROXY_NEW_PIN_CHOICE";
            state = STATE_NEWPIN_CHOICE_OBJ;
        } else { // Pin set by user.

            prompt = getUserPinParams(pinParams);
            setNoteInSession(context, PIN_CHOICE_NOTE, "ACEPROXY_USERPIN");
            formName = "ACEPROXY_NEW_PIN_USER";
        }

        Message message = null;
        if (errorCode != null) {
            // Error prompts use message type 6, the same type used for the passcode-step error
            // messages in setNewPin.
            message = new Message(errorCode, null, 6);
        }
        contextModifier.modifyContextForMethodInProgress(context, state, message, formName, prompt, null);

    }

    /**
     * Wraps the user PIN pair and the system PIN field in one PinChoiceParameter keyed
     * "pinchoise", with the user pair first.
     */
    private List getUserSelectablePinParams(IntHolder aceAgentIntegerHolder, PinParams pinParams) throws AuthenticationException {
        List result = new ArrayList(1);
        PinChoiceParameter choices = new PinChoiceParameter();
        choices.setPromptKey("pinchoise");
        UserPinParameter userGen = new UserPinParameter();
        userGen.setPromptKey("ACEPROXY_USER_SELECT");
        // getUserPinParams returns exactly two fields, so the array of size 2 is filled as it is.
        userGen.setParameters(getUserPinParams(pinParams).toArray(new Parameter[2]));
        choices.setParameters(new Parameter[]{userGen, getSystemPinFieldParameter(aceAgentIntegerHolder)});
        result.add(choices);
        return result;
    }

    /**
     * Calls AceGetPinParams again to get the system PIN, shown unmasked and read-only under
     * ACEPROXY_SYSTEM_GENERATE.
     */
    private FieldParameter getSystemPinFieldParameter(IntHolder aceAgentIntegerHolder) throws AuthenticationException {
        AceAgentAPI aceAgentApi = null;

        aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        PinParams pinParams = new PinParams();
        int ret = aceAgentApi.AceGetPinParams(aceAgentIntegerHolder.value, pinParams);
        if (ret != 1) {
            throw new AuthenticationException("Failed to get SecurID PIN parameters");
        }

        // system generates the pin.
        FieldParameter fieldParam = new FieldParameter("ACEPROXY_SYSTEM_GENERATE", pinParams.getSystem());

        fieldParam.setEditable(false);
        fieldParam.setMasked(false);
        return fieldParam;
    }

    /**
     * Tries SD_Lock once on the current handle. On failure it closes the handle and zeroes it.
     * Since the value is now 0, getAuthHandle skips the time check and runs SD_Init, and the lock
     * is then tried one more time. It returns 0 only when a lock succeeded and does not update the
     * session note.
     */
    private int lockAuthHandle(AuthenticationContext context, IntHolder aceAgentIntegerHolder,
                               String userName, AceAgentAPI aceAgentApi) {
        int ret = aceAgentApi.SD_Lock(aceAgentIntegerHolder.value, userName);
        if (ret != 0) {
            // release the current handle and retry with a fresh one
            aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
            aceAgentIntegerHolder.value = 0;

            ret = getAuthHandle(context, aceAgentIntegerHolder, aceAgentApi); // returns 0 on success.
            if (ret == 0) {
                ret = aceAgentApi.SD_Lock(aceAgentIntegerHolder.value, userName);
            }
        }

        return ret;
    }

    /**
     * Returns 0 when the existing handle still answers AceGetTime with 1, otherwise the SD_Init
     * result. The new handle stays only in the holder.
     */
    private int getAuthHandle(AuthenticationContext context, IntHolder aceAgentIntegerHolder, AceAgentAPI aceAgentApi) {

        if (aceAgentIntegerHolder.value != 0) { // if exists, check validity.

            LongHolder time = new LongHolder();
            int ret = aceAgentApi.AceGetTime(aceAgentIntegerHolder.value, time);

            if (ret == 1) { // still active, time test was successful
                return 0;
            }
        }

        // init state handle
        return aceAgentApi.SD_Init(aceAgentIntegerHolder);
    }

    /**
     * Same check as getAuthHandle. For example, with value 0 it calls SD_Init, and a result of 0
     * stores the holder under ACE_HANDLE_NOTE.
     */
    private int getAuthHandleValue(AuthenticationContext context, IntHolder aceAgentIntegerHolder, AceAgentAPI aceAgentApi) {

        if (aceAgentIntegerHolder.value != 0) { // if exists, check validity.

            LongHolder time = new LongHolder();

            int ret = aceAgentApi.AceGetTime(aceAgentIntegerHolder.value, time);
            if (ret == 1) { // still active, time test was successful
                return 0;
            }
        }

        // init state handle
        int ret = aceAgentApi.SD_Init(aceAgentIntegerHolder);

        if (ret == 0) {
            setNoteInSession(context, ACE_HANDLE_NOTE, aceAgentIntegerHolder);
        }

        return ret;
    }

    /**
     * Does nothing when there is no valid session; errors from the session are swallowed.
     */
    private void setNoteInSession(AuthenticationContext context, String noteName, Object note) {
        Session session = getSession(context.getSessionId());
        if (session != null) {
            try {
                session.setNote(noteName, note);
            } catch (InvalidSessionException e) {
                // should not happen
            }
        }
    }

    /**
     * Builds the masked new and confirm fields whose keys doNewPin reads. Only the first field
     * carries the PIN rules as its help object.
     */
    private List<Parameter> getUserPinParams(PinParams pinParams) {

        List<Parameter> result = new ArrayList<Parameter>();
        FieldParameter fieldParam;

        fieldParam = new FieldParameter();
        fieldParam.setEditable(true);
        fieldParam.setMasked(true);
        fieldParam.setPromptKey("ACEPROXY_NEWPIN");
        fieldParam.setHelpObject(pinParams);
        result.add(fieldParam);

        fieldParam = new FieldParameter();
        fieldParam.setEditable(true);
        fieldParam.setMasked(true);
        fieldParam.setPromptKey("ACEPROXY_VERIFY");
        result.add(fieldParam);

        return result;
    }

    public void setAuthenticationConfigLocator(AuthenticationConfigLocator authenticationConfigLocator) {
        this.authenticationConfigLocator = authenticationConfigLocator;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Handles STATE_SYSPIN: gets a valid handle, locks it for the user, then asks for a passcode.
     * A failed init or lock closes the handle and fails the method.
     */
    private void doSysPin(AuthenticationContext context, IntHolder aceAgentIntegerHolder, String userName) throws AuthenticationException {
        AceAgentAPI aceAgentApi = AceAgentClient.getAceAgentAPI(getSdConfDotRecPath());

        int ret = getAuthHandle(context, aceAgentIntegerHolder, aceAgentApi);
        if (ret == 0) {
            ret = lockAuthHandle(context, aceAgentIntegerHolder, userName, aceAgentApi);
        }
        if (ret != 0) {
            aceAgentApi.SD_Close(aceAgentIntegerHolder.value);
            aceAgentIntegerHolder.value = 0;
            contextModifier.modifyContextForMethodFailure(context);
            storeLogMessage(context);
            return;
        } else {
            getPassCodePromptResponse(context, null, -1);
        }
    }

    /**
     * Returns null for a null id, an unknown session or a session that is no longer valid, so
     * callers only need a null check.
     */
    private Session getSession(String sessionId) {
        Session session = null;
        if (sessionId != null) {
            session = sessionManager.findSession(sessionId);
            if (session != null && !session.isValid()) {
                session = null;
            }
        }
        return session;
    }

    /**
     * Read from the current config on each call, so every handler builds its agent API from the
     * latest path.
     */
    private String getSdConfDotRecPath() {
        return authenticationConfigLocator.getConfig().getSdConfDotRecPath();
    }

    /**
     * The same masked passcode field that getPassCodePromptResponse builds, without a message or
     * state.
     */
    public List<Parameter> getPromptParameters(AuthenticationContext context) {
        List param = new ArrayList(1);
        FieldParameter fieldParam = new FieldParameter();
        fieldParam.setEditable(true);
        fieldParam.setMasked(true);
        fieldParam.setPromptKey("ACEPROXY_PASSCODE");
        param.add(fieldParam);
        return param;
    }

    /**
     * Matches the prompt key that doUserNamePassCode reads.
     */
    public String getInitialStep() {
        return "ACEPROXY_PASSCODE";
    }

    /**
     * The context is ignored; the same resolver is returned as from the no-argument getter.
     */
    public PrincipalResolver getPrincipalResolver(AuthenticationContext context) {
        return this.principalResolver;
    }
}

/*
 * Authenticates a principal by asking a random subset of the security questions they have already
 * answered. getPromptParameters must run first: it picks as many ids as the principal requires
 * from their answer map with getRandomInts, labels each from the localized question list, and
 * stores the chosen ids in the session under REQUESTED_QUESTIONS_IDS. login later reads those ids
 * back, turns the submitted SECURITY_QUESTION_<id> parameters into an id-to-answer map, and hands
 * both to the helper for validation. The context modifier records success or failure, and a log
 * message is stored either way.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.SecurityQuestionsListAdministration;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PrincipalResolver;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.session.InvalidSessionException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This class defines the security question authentication method which prompts
 * for answers to security questions and validates the answers against the
 * principal's security questions.
 */
public class SecurityQuestionsAuthenticationMethod extends
        AuthenticationMethodImpl {

    /**
     * Supplies the question text, keyed by integer question id, in the principal's locale.
     */
    private SecurityQuestionsListAdministration questionsListAdministration = null;
    /**
     * Marks the context as authenticated or failed after each login attempt.
     */
    private AuthenticationContextModifier contextModifier = null;
    /**
     * Chooses which answered questions are asked; getPromptParameters dereferences it, so it must
     * be injected before prompting.
     */
    private SecureRandom secureRandom = null;
    private PrincipalResolver principalResolver = null;
    /**
     * Compares the submitted answers with the principal's stored answers for the requested ids.
     */
    private SecurityQuestionsHelper securityQuestionsHelper = null;

    @Override
    public void login(final AuthenticationContext context)
            throws AuthenticationException {
        // The principal must already be on the context, because its required count and stored
        // answers drive the whole check.
        final Principal principal = context.getPrincipal();
        final Map<String, Parameter> requestPromptParameters = context
                .getRequestPromptParameters();
        boolean isLoginSuccess = false;
        // The number of submitted answers must equal the principal's required count exactly. A
        // mismatch fails the method without calling the helper, though the log message is still
        // stored. For example, three required but two submitted fails here.
        if (requestPromptParameters.size() != principal
                .getSecurityQuestionsRequiredAuthn()) {
            contextModifier.modifyContextForMethodFailure(context);
            storeLogMessage(context);
            return;
        } else {
            /*
             * This parameter name contains info about the security question
             * presented to the user. The format is "SECURITY_QUESTION_id". We
             * need to extract that id in order to construct the map to use for
             * validation.
             */
            final Map<String, String> submittedAnswers = new HashMap<String, String>();
            for (final Map.Entry<String, Parameter> currRequestPromptParamEntry : requestPromptParameters
                    .entrySet()) {
                final String key = currRequestPromptParamEntry.getKey();
                // Only the text after the last underscore is used, so SECURITY_QUESTION_12 gives
                // 12, and a suffix that is not an integer makes parseInt throw
                // NumberFormatException. Because the id is re-formatted through an int,
                // SECURITY_QUESTION_012 is also stored under "12", and two names that parse to the
                // same id collapse into one map entry.
                final int keyIdx = Integer
                        .parseInt(key.substring(key.lastIndexOf('_') + 1,
                                key.length()));
                submittedAnswers.put(String.valueOf(keyIdx),
                        (String) currRequestPromptParamEntry.getValue()
                                .getValue());
            }
            Integer[] requestedSecurityQuestionIds = null;
            try {
                // REQUESTED_QUESTIONS_IDS contains a list of Integer
                // corresponding to the question id list indicies of the
                // security questions presented to the user.
                requestedSecurityQuestionIds = (Integer[]) context.getSession()
                        .getAttribute("REQUESTED_QUESTIONS_IDS");
            } catch (final InvalidSessionException e) {
                // A session failure becomes an unchecked exception, so it is not reported as an
                // ordinary failed attempt.
                throw new RuntimeException(
                        "Error retrieving the current session.");
            }
            try {
                // The question IDs stored in the session by getPromptParameters are passed in,
                // tying the answers to the questions actually shown.
                // The helper keys questions by their id as a string.
                final List<String> requestedIds = new ArrayList<String>();
                // If the session holds no ids, an empty list is passed to the helper.
                if (requestedSecurityQuestionIds != null) {
                    for (final Integer id : requestedSecurityQuestionIds) {
                        requestedIds.add(String.valueOf(id));
                    }
                }
                isLoginSuccess = securityQuestionsHelper
                        .validateSubmittedAnswers(submittedAnswers, requestedIds,
                                principal.getSecurityQuestionsAnswers(), principal
                                .getSecurityQuestionsRequiredAuthn());
            } catch (final InvalidArgumentException e) {
                // An argument error from the helper surfaces as an AuthenticationException instead
                // of a failed attempt.
                throw new AuthenticationException(
                        "Unexepected exception thrown while validating answers to security questions");
            }
        }

        // Only a true result from the helper authenticates the method; any other outcome is
        // recorded as a failure.
        if (isLoginSuccess) {
            contextModifier.modifyContextForMethodAuthenticated(context);
        } else {
            contextModifier.modifyContextForMethodFailure(context);
        }
        storeLogMessage(context);
    }

    /*
     * Return a randomized subset of the supplied toIntListSubsetOf set of
     * integer values.
     */
    private List<Integer> getRandomInts(final List<Integer> toIntListSubsetOf,
                                        final int numberOfIntegersRequired) {
        // Draws with replacement and discards repeats until enough distinct values are collected.
        // If numberOfIntegersRequired is larger than the number of distinct values,
        // IllegalStateException is thrown before drawing.
        final int sizeToIntListSubsetOf = toIntListSubsetOf.size();
        if (numberOfIntegersRequired > new HashSet<Integer>(toIntListSubsetOf).size()) {
            throw new IllegalStateException(
                    "Principal does not have enough security question answers to prompt for.");
        }
        final List<Integer> ret = new ArrayList<Integer>();
        // Draws repeat until enough distinct ids are collected. For example, with ids [3, 5, 9]
        // and two required, draws of index 1, 1 and 0 give [5, 3]. The distinctness check above
        // guarantees this loop can finish. A required count of 0 returns an empty list without
        // using secureRandom.
        while (ret.size() < numberOfIntegersRequired) {
            final int randomIndex = secureRandom
                    .nextInt(sizeToIntListSubsetOf);
            final Integer random = toIntListSubsetOf.get(randomIndex);
            if (!ret.contains(random)) {
                ret.add(random);
            }
        }
        return ret;
    }

    @Override
    public List<Parameter> getPromptParameters(
            final AuthenticationContext context) {
        final Principal principal = context.getPrincipal();
        // The principal must be resolved before prompting, since its answer map and required count
        // choose the questions.
        if (principal == null) {
            throw new IllegalStateException(
                    "Principal object must be specified to obtain prompt parameters from security questions authentication method.");
        }

        final Map<String, String> securityQuestionAnswers = principal
                .getSecurityQuestionsAnswers();
        final Integer numberOfQuestionsToAsk = principal
                .getSecurityQuestionsRequiredAuthn();

        final List<Integer> answeredQuestionIds = new ArrayList<Integer>();
        // Answer-map keys are question ids held as strings; each must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        for (final String id : securityQuestionAnswers.keySet()) {
            answeredQuestionIds.add(Integer.valueOf(id));
        }
        final List<Integer> randomQuestionIds = getRandomInts(answeredQuestionIds,
                        numberOfQuestionsToAsk);

        Map<Integer, String> securityQuestionsList = null;
        try {
            // Question text is fetched in the principal's stored language, country and variant.
            securityQuestionsList = questionsListAdministration
                    .getSecurityQuestionsList(
                            principal.getSecurityQuestionsLocaleLanguage(),
                            principal.getSecurityQuestionsLocaleCountry(),
                            principal.getSecurityQuestionsLocaleVariant());
        } catch (final InvalidArgumentException e) {
            // Both checked failures of the list lookup become unchecked exceptions with the same
            // message.
            throw new RuntimeException(
                    "Error retrieving list of security questions.");
        } catch (final InsufficientPrivilegeException e) {
            throw new RuntimeException(
                    "Error retrieving list of security questions.");
        }

        final List<Parameter> randomQuestions = new ArrayList<Parameter>();
        // Parameters follow the random draw order. If the localized list lacks an id, Map.get
        // yields null and that parameter carries a null label.
        for (final Integer currEntry : randomQuestionIds) {
            final StringBuilder parameterName = new StringBuilder(
                    "SECURITY_QUESTION_");
            // The id becomes the name suffix that login parses back; for example, id 5 gives
            // SECURITY_QUESTION_5.
            parameterName.append(currEntry.toString());
            // Each question ID is looked up in the localized question list.
            randomQuestions.add(new FieldParameter(parameterName.toString(),
                    securityQuestionsList.get(currEntry)));
        }
        try {
            // The chosen ids are saved as an Integer array in the order asked, so the next login
            // validates against exactly these questions. A later prompt call replaces them.
            context.getSession().setAttribute(
                    "REQUESTED_QUESTIONS_IDS",
                    randomQuestionIds.toArray(new Integer[randomQuestionIds
                            .size()]));
        } catch (InvalidSessionException e) {
            throw new RuntimeException(
                    "Error retrieving the current session.");
        }
        return randomQuestions;
    }

    @Override
    public String getInitialStep() {
        // Name of the step this method starts with.
        return "SECURITY_QUESTIONS";
    }

    @Override
    public PrincipalResolver getPrincipalResolver(
            AuthenticationContext context) {
        // The context argument is ignored and the injected resolver is returned.
        return principalResolver;
    }

    /**
     * Plain accessors used to inject the collaborators; the setters store their argument as given.
     */
    public SecurityQuestionsListAdministration getQuestionsListAdministration() {
        return questionsListAdministration;
    }

    public void setQuestionsListAdministration(
            SecurityQuestionsListAdministration questionsListAdministration) {
        this.questionsListAdministration = questionsListAdministration;
    }

    public AuthenticationContextModifier getContextModifier() {
        return contextModifier;
    }

    public void setContextModifier(
            AuthenticationContextModifier contextModifier) {
        this.contextModifier = contextModifier;
    }

    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    public void setSecureRandom(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    public void setSecurityQuestionsHelper(
            SecurityQuestionsHelper securityQuestionsHelper) {
        this.securityQuestionsHelper = securityQuestionsHelper;
    }

    public SecurityQuestionsHelper getSecurityQuestionsHelper() {
        return securityQuestionsHelper;
    }

    public void setPrincipalResolver(
            PrincipalResolver principalResolver) {
        this.principalResolver = principalResolver;
    }

    public PrincipalResolver getPrincipalResolver() {
        return principalResolver;
    }
}

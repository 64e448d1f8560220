/*
 * Leaf node of a parsed policy expression. It keeps the text of one authentication-method token
 * and turns it into a one-element list of sequences: a bit set whose only set bit is that method's
 * index in the authentication cache. The token constructor fetches the cache bean when the node is
 * built during parsing.
 */
package com.rsa.ims.authn.impl.policy.parser;

import antlr.Token;

import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

public class ComponentIdAST extends ExpressionBaseAST {

    private static final long serialVersionUID = 4305294227442745339L;

    private String friendlyName;
    private AuthenticationCache cache = null;

    public ComponentIdAST(Token token) {
        friendlyName = token.getText();
        cache = (AuthenticationCache)ComponentUtils.getBean("AuthenticationCache");
    }

    /**
     * Leaves friendlyName and cache null; getSequences on such a node fails inside its try and so
     * ends in InvalidExpressionException.
     */
    public ComponentIdAST() {
        super();
    }

    /**
     * getSequences
     * Returns a single sequence holding the authentication method mapped to this component id.
     *
     * @return the list of sequences
     */
    public List getSequences() throws InvalidExpressionException {

        AuthenticatorBitSet set = null;

        try {
            // Two lookups: the token text is mapped to a component name, then that name to its bit
            // index.
            String compId = cache.getMappedAuthenticationMethodName(friendlyName);
            int index = cache.lookupAuthenticationMethodIndex(compId);
            set = new AuthenticatorBitSet();
            set.set(index);

            List resultList = new ArrayList();
            resultList.add(set);
            return resultList;

        } catch (Exception e) {
            // Any failure of either lookup, whatever its type, becomes this exception, which
            // RuntimeAuthenticationPolicy turns into InvalidComponentIdException.
            throw new InvalidExpressionException("invalid component id");
        }



    }

}

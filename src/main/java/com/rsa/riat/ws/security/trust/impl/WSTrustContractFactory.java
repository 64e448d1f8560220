/*
 * Resolves the WSTrustContract that handles a token type. The configured token generator entry for
 * the type names a bean, which is fetched from the component registry and initialised with the
 * caller's configuration and policy before being returned.
 */
package com.rsa.riat.ws.security.trust.impl;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSTokenGenerator;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.ws.security.trust.WSTrustContract;
import com.rsa.riat.ws.security.trust.WSTrustException;

import org.springframework.beans.factory.annotation.Autowired;

public class WSTrustContractFactory {
    private static final TraceLog logger = TraceLog.getTraceLogger(WSTrustContractFactory.class);

    @Autowired(required = true)
    private STSConfigUtil stsConfigUtil;

    /**
     * 
     * @param tokenType
     * @return a WSTrustContract
     */
    public WSTrustContract newWSTrustContract(String tokenType, STSConfiguration stsconfig, RuntimeSTSPolicy stsPolicy)
            throws WSTrustException {

        String type;

        try {
            logger.log(Level.VERBOSE, "Looking up token generator for tokentype:"+tokenType);
            STSTokenGenerator dto = stsConfigUtil.getTokenGenerator(tokenType);
            type = dto.getTokenGenerator();
            logger.log(Level.VERBOSE, "Token generator for tokentype " + tokenType + " = " + type);
            // The generator name is used as the bean name, and init runs on every call with the
            // values passed in.
            WSTrustContract contract = (WSTrustContract) ComponentUtils.getBean(type);
            contract.init(stsconfig, stsPolicy);
            return contract;
        } catch (Exception ex) {
            String message = "Could not load the contract class";
            logger.log(Level.ERROR, message, ex);
            throw new WSTrustException(message, STSMessageKey.COULD_NOT_LOAD_CONTRACT_CLASS);
        }
    }
}

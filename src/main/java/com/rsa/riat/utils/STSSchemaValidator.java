/*
 * Checks incoming token service requests against XML schemas, using one validator pool for the
 * SOAP header and another for the body. Validation runs only when the matching pool is set and the
 * schemaValidation flag is true; otherwise each method returns without checking anything. A header
 * failure is recorded on the supplied WSSecurityInfo and the method returns normally, while a body
 * failure throws CoreException. In both cases the borrowed validator goes back to its pool.
 */
package com.rsa.riat.utils;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.WSSecurityInfo;

import javax.xml.transform.Source;
import javax.xml.validation.Validator;

/**
 * The Class STSSchemaValidator.
 */
public class STSSchemaValidator {

    /** The Constant TRACE_LOG. */
    private final static TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(STSSchemaValidator.class);

    public static final String SOAP_REQ_HDR_SCHEMA = "profile-soap-request-header.xsd";

    public static final String SOAP_REQ_BODY_SCHEMA = "profile-soap-request-body.xsd";

    private ValidatorPool headerValidatorPool = null;

    private ValidatorPool bodyValidatorPool = null;

    /**
     * Defaults to false, so no request is validated until setSchemaValidation(true) is called,
     * even when both pools are set.
     */
    private boolean schemaValidation = false;

    public void validateRequestHeader(Source stsRequestSource,
            WSSecurityInfo wsSecurityInfo) {
        if (null != headerValidatorPool) {
            if (schemaValidation) {
                // Borrowed before the try block, so if borrowing fails there is nothing to release
                // and the pool's exception propagates unchanged.
                Validator validator = headerValidatorPool.getValidator();
                try {

                    validator.validate(stsRequestSource);
                }
                catch (Exception ex) {
                    String msg = "Invalid STS request: " + ex.getMessage();
                    if (TRACE_LOG.isEnabled(Level.ERROR)) {
                        TRACE_LOG.log(Level.ERROR, msg, ex);
                    }
                    // The error is not thrown; the caller must inspect wsSecurityInfo afterwards
                    // to learn that the header was rejected.
                    wsSecurityInfo
                            .setErrorCode("InvalidSecurity");
                    wsSecurityInfo.setErrorMessage(msg);
                    wsSecurityInfo.setSTSErrorCode(STSMessageKey.INVALID_SECURITY);
                }
                finally {
                    // Returning the validator in finally keeps the pool from losing it when
                    // validation throws.
                    headerValidatorPool.releaseValidator(validator);
                }
            }

        }
    }

    public void validateRequestBody(Source stsRequestSource)
            throws CoreException {
        if (null != bodyValidatorPool) {
            if (schemaValidation) {
                Validator validator = bodyValidatorPool.getValidator();
                try {

                    validator.validate(stsRequestSource);
                }
                catch (Exception ex) {
                    String msg = "Invalid STS request: " + ex.getMessage();
                    if (TRACE_LOG.isEnabled(Level.ERROR)) {
                        TRACE_LOG.log(Level.ERROR, msg, ex);
                    }

                    // Body errors stop processing with an InvalidRequest fault rather than being
                    // recorded for later.
                    throw new CoreException(msg,
                            STSMessageKey.INVALID_REQUEST,
                            "InvalidRequest", ex);
                }
                finally {
                    bodyValidatorPool.releaseValidator(validator);
                }
            }

        }

    }

    public void setSchemaValidation(boolean schemaValidation) {
        this.schemaValidation = schemaValidation;
    }

    public void setHeaderValidatorPool(ValidatorPool headerValidatorPool) {
        this.headerValidatorPool = headerValidatorPool;
    }

    public void setBodyValidatorPool(ValidatorPool bodyValidatorPool) {
        this.bodyValidatorPool = bodyValidatorPool;
    }
}

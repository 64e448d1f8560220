/*
 * Adapts a commons-pool GenericObjectPool to ValidatorPool, casting borrowed objects to Validator
 * and turning any borrow or return failure into an unchecked InternalCoreException after logging
 * it.
 */
package com.rsa.riat.utils;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.InternalCoreException;
import com.rsa.riat.core.STSMessageKey;

import javax.xml.validation.Validator;

import org.apache.commons.pool.impl.GenericObjectPool;

public class ValidatorPoolImpl implements ValidatorPool {

    private final static TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(ValidatorPoolImpl.class);

    private final GenericObjectPool pool;

    public ValidatorPoolImpl(GenericObjectPool pool) {
        this.pool = pool;
    }

    @Override
    public Validator getValidator() {
        try {
            // The cast relies on the pool's factory producing Validator objects, as
            // ValidatorFactory does.
            return (Validator) pool.borrowObject();
        }
        catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error while processing request", e);
            throw new InternalCoreException("Error while processing request",
                    STSMessageKey.REQ_PROCESSING_ERROR, e);

        }
    }

    @Override
    public void releaseValidator(Validator validator) {
        try {
            // Callers must return each validator they borrow, as STSSchemaValidator does in its
            // finally blocks.
            pool.returnObject(validator);
        }
        catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error while processing request", e);
            throw new InternalCoreException("Error while processing request",
                    STSMessageKey.REQ_PROCESSING_ERROR, e);
        }
    }
}

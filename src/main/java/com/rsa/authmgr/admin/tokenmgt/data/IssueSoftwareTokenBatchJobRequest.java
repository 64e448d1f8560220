package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.common.search.Filter;

/**
 *
 * IssueSoftwareTokenBatchJobRequest provides data structure for the input parameters of
 * the method IssueSoftwareTokenBatchJob. It extends {@link IssueSoftTokenRequestBase
 * IssueSoftTokenRequestBase} with the following addition:
 * <ul>
 * <li>{@link #filter} specifies the filter that matches the software tokens to be
 * issued.
 * </ul>
 * </p>
 *
 * @see IssueSoftTokenRequestBase IssueSoftTokenRequestBase
 */
public class IssueSoftwareTokenBatchJobRequest extends IssueSoftTokenRequestBase
{
    /**
     * Kept fixed so serialized batch requests remain compatible.
     */
    private static final long serialVersionUID = 5562341801368718199L;

    /**
     * Package-private with no accessor in this class and null by default, so it can only be set
     * from within this package.
     */
    Filter filter = null;
}

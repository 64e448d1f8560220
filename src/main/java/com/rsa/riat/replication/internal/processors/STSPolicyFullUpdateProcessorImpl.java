package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.riat.authn.dal.STSPolicy;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

/**
 * Stream all STS policies for the full update
 */
public class STSPolicyFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

    private ManagedPolicyAccess<STSPolicy> policyAccess;

    @Override
    public void processAllItems(FullUpdateProcessorCallback callback) {
        // A new callback is built for each full update, so no state carries over between runs.
        STSPolicyAccessCallbackImpl callbackImpl = new STSPolicyAccessCallbackImpl(callback);
        this.policyAccess.processAllPolicyAccessDTO(callbackImpl);
    }

    /**
     * Set the {@link ManagedPolicyAccess} from which to read the policies
     *
     * @param policyAccess the policy access
     */
    public void setPolicyAccess(ManagedPolicyAccess<STSPolicy> policyAccess) {
        this.policyAccess = policyAccess;
    }
}

package com.rsa.ims.sso.liberty;

import java.io.Serializable;

/**
 * <p>
 * This class defines the Liberty extension for governing the scope of a request/AuthnRequest.
 * </p>
 * 
 */
public class RequestScope implements Serializable {

    private static final long serialVersionUID = 1488573405685210235L;

    /** This is the proxy count. */
    private Integer proxyCount;

    /** List of preferred Providers. */
    private IDPList preferredProviders;

    /** Gets the proxy count.
     * Optional.
     * @return the proxyCount
     */
    public Integer getProxyCount() {
        return proxyCount;
    }

    /**
     * Sets the proxy count.
     * @param proxyCount the proxyCount to set
     */
    public void setProxyCount(Integer proxyCount) {
        this.proxyCount = proxyCount;
    }

    /**
     * Optionally specify a list of preferred providers.
     * @return the preferredProviders
     */
    public IDPList getPreferredProviders() {
        return preferredProviders;
    }

    /**
     * Optionally specify a list of preferred providers.
     * @param preferredProviders the preferredProviders to set.
     */
    public void setPreferredProviders(IDPList preferredProviders) {
        this.preferredProviders = preferredProviders;
    }

    /**
     * Both fields may be null, and two nulls compare as equal.
     */
    @Override
    public boolean equals(Object object) {

        if (this == object)
            return true;
        if (!(object instanceof RequestScope))
            return false;

        RequestScope requestScope = (RequestScope) object;

        if (proxyCount != null ? !proxyCount.equals(requestScope.proxyCount) : requestScope
                .proxyCount != null)
            return false;
        if (preferredProviders != null ? !preferredProviders.equals(requestScope.preferredProviders)
                : requestScope.preferredProviders != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {

        // The Integer is auto-unboxed, so the proxy count itself is the starting hash. For
        // example, a count of 3 with no preferred providers gives 29 * 3 = 87.
        int result = this.proxyCount != null ? this.proxyCount : 0;
        result = 29 * result + (this.preferredProviders != null ? this.preferredProviders.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {

        return "RequestScope{" + "proxyCount=" + this.proxyCount + ", preferredProviders="
                        + this.preferredProviders + "}";
    }

}

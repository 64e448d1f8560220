/*
 * Matches one stored certificate against a search Filter by visiting it. The constructor runs the
 * visit at once, so isMatching is final after construction, and the manager builds one instance
 * per candidate. Only an Empty filter, which matches everything, and Equal conditions on "purpose"
 * or "name" are handled. And, Or, Not and other Simple comparisons throw IllegalArgumentException.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.And;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Simple;
import com.rsa.ims.security.certmanager.StoredCertificate;

public class CertificateFilter extends AbstractFilterVisitor {
    private StoredCertificate cert;
    private boolean isMatching = false;

    public CertificateFilter(Filter filter, StoredCertificate cert) {
        this.cert = cert;
        // The visit must run after cert is set, because visitSimple reads it.
        filter.accept(this);
    }

    @Override
    public Object visitSimple(Simple f) {
        if (f.type instanceof Equal) {
            Object val = f.value;

            // The purpose is compared through its toString text, and the name directly. Any other
            // attribute, or an unequal value, leaves isMatching false.
            if (f.attr.equals("purpose") && cert.getPurpose().toString().equals(val)) {
                isMatching = true;
            } else if (f.attr.equals("name") && cert.getName().equals(val)) {
                isMatching = true;
            }
            return f;
        } else {
            throw new IllegalArgumentException("Non-equal Simple filter elements not supported");
        }
    }

    public boolean isMatching() {
        return isMatching;
    }

    @Override
    public Object visitAnd(And f) {
        throw new IllegalArgumentException("AND filter element not supported");

    }

    @Override
    public Object visitNot(Not f) {
        throw new IllegalArgumentException("NOT filter element not supported");
    }

    @Override
    public Object visitOr(Or f) {
        throw new IllegalArgumentException("OR filter element not supported");
    }

    @Override
    public Object visitEmpty(Empty f) {
        isMatching = true;
        return f;
    }
}

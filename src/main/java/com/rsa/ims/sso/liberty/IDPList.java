/*
 * Holds a serializable list of identity-provider entries plus an optional completeList URI. Each
 * entry carries a provider ID, a name and an auth service URI. Both types are plain beans whose
 * equals and hashCode cover every field and tolerate nulls. Lists of entries therefore compare
 * element by element through List.equals.
 */
package com.rsa.ims.sso.liberty;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class IDPList implements Serializable {
    private static final long serialVersionUID = 8160929562431953667L;
    /**
     * Starts as an empty list; getEntries returns this live list, and setEntries stores its
     * argument as is, including null.
     */
    private List<IDPEntry> entries = new ArrayList<IDPEntry>();
    private URI completeList;

    public List<IDPEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<IDPEntry> entries) {
        this.entries = entries;
    }

    public URI getCompleteList() {
        return completeList;
    }

    public void setCompleteList(URI completeList) {
        this.completeList = completeList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IDPList)) return false;

        IDPList idpList = (IDPList) o;

        if (completeList != null ? !completeList.equals(idpList.completeList) : idpList.completeList != null)
            return false;
        if (entries != null ? !entries.equals(idpList.entries) : idpList.entries != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with the entries hash and folds in completeList with 29; an empty list (List hash
        // 1) and a null completeList give 29*1+0 = 29.
        int result = entries != null ? entries.hashCode() : 0;
        result = 29 * result + (completeList != null ? completeList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IDPList{" +
                "entries=" + entries +
                ", completeList=" + completeList +
                '}';
    }

    /**
     * As a static nested class, entries can be built and serialized without an IDPList instance;
     * fields stay null until set.
     */
    public static class IDPEntry implements Serializable {
        private URI providerID;
        private String name;
        private URI authService;

        public URI getProviderID() {
            return providerID;
        }

        public void setProviderID(URI providerID) {
            this.providerID = providerID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public URI getAuthService() {
            return authService;
        }

        public void setAuthService(URI authService) {
            this.authService = authService;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // The instanceof test also rejects null, so equals(null) is false.
            if (!(obj instanceof IDPEntry)) return false;

            IDPEntry idpEntry = (IDPEntry) obj;

            if (authService != null ? !authService.equals(idpEntry.authService) : idpEntry.authService != null)
                return false;
            if (name != null ? !name.equals(idpEntry.name) : idpEntry.name != null) return false;
            if (providerID != null ? !providerID.equals(idpEntry.providerID) : idpEntry.providerID != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines provider ID, then name, then auth service, multiplying by 29 at each step;
            // all three null yields 0.
            int result = providerID != null ? providerID.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            result = 29 * result + (authService != null ? authService.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "IDPEntry{" +
                    "providerID=" + providerID +
                    ", name=" + name +
                    ", authService=" + authService +
                    '}';
        }
    }
}

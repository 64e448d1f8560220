/*
 * Keeps certificates in deployment-scope configuration rather than in a table of their own. One
 * list entry, CERT_LIST, holds "guid;slot" strings. Each slot number selects a group of keys for
 * name, description, purpose and data. Every public operation first reads that list into a
 * GUID-to-slot map, works on the slot keys, and rewrites the whole list when an entry is added or
 * removed. The ConfigurationService must be set before any call, since each path reads
 * configuration.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.CertificateSearchResult;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.security.certmanager.CertificatePurpose;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CertificateManagerImpl implements CertificateManager {

    private ConfigurationService configurationService;

    /**
     * Protected so a subclass can supply its own GUIDs; add calls it once per new certificate.
     */
    protected GUID generateGuid() {
        return new IMSGUID();
    }

    /**
     * Installs the four items for a new slot as metadata, with the certificate's values as their
     * defaults. For slot 2, the keys are built from "ims.certmanager.cert.2." plus name,
     * description, purpose and data.
     */
    private void storeNewCertificate(int slot, StoredCertificate cert)
            throws InvalidConfigurationException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, DuplicateDataException,
            DataNotFoundException {

        Integer index = slot;
        Map<String, Object> metadata = new HashMap<String, Object>();

        appendMetadata(metadata, String.format(CertConfig.NAME, index), '\u01f7',
                false, cert.getName());
        appendMetadata(metadata, String.format(CertConfig.DESCRIPTION, index),
                '\u01f7', false, cert.getDescription());
        appendMetadata(metadata, String.format(CertConfig.PURPOSE, index),
                '\u01f7', false, cert.getPurpose().toString());
        // Only the certificate bytes are marked sensitive; the three text items are not. The type
        // code is passed as a char and stored as its int value.
        appendMetadata(metadata, String.format(CertConfig.DATA, index), '\u01fd',
                true, cert.getCertificateBytes());

        configurationService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(),
                metadata);
    }

    /**
     * Used by update: it writes plain values under the slot's existing keys, where add uses
     * installMetadata to create them.
     */
    private void updateCertificateData(int slot, StoredCertificate cert)
            throws InsufficientPrivilegeException,
            InvalidConfigurationException, DataNotFoundException,
            UnexpectedDataStoreException {

        Integer index = slot;
        Map<String, Object> data = new HashMap<String, Object>();

        data.put(String.format(CertConfig.NAME, index), cert.getName());
        data.put(String.format(CertConfig.DESCRIPTION, index), cert
                .getDescription());
        data.put(String.format(CertConfig.PURPOSE, index), cert.getPurpose()
                .toString());
        data.put(String.format(CertConfig.DATA, index), cert
                .getCertificateBytes());

        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                data);
    }

    /**
     * Writes four keys per item. For example, item "ims.certmanager.cert.0.name" yields
     * "...name.type", "...name.default_value", "...name.sensitive" and "...name.multi_value", and
     * the last one is always false.
     */
    private void appendMetadata(Map<String, Object> metadata, String item,
                                char type, boolean sensitive, Object defaultValue) {

        metadata.put(item.concat(".type"), (int) type);
        metadata.put(item.concat(".default_value"), defaultValue);
        metadata.put(item.concat(".sensitive"), sensitive);
        metadata.put(item.concat(".multi_value"), false);
    }

    /**
     * Writes the full list built from the map under CERT_LIST, so every entry must be in the map
     * passed in.
     */
    private void storeStoredGuids(Map<GUID, Integer> guidMap)
            throws InvalidConfigurationException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        Map<String, Object> guidListData = new HashMap<String, Object>();
        guidListData.put(CertConfig.CERT_LIST, mapStoredGuidsToStrings(guidMap));
        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                guidListData);

    }

    /**
     * Produces "typedGuid;slot". mapStoredGuidsFromStrings splits on ';' and parses it back with
     * GUID.parse, so the two formats must stay in step.
     */
    private String buildGuidSlotPair(GUID guid, Integer slot) {
        return guid.getTypedGuid() + ";" + slot.toString();
    }

    private Collection<String> mapStoredGuidsToStrings(
            Map<GUID, Integer> guidMap) {
        List<String> ret = new ArrayList<String>();
        for (Entry<GUID, Integer> entry : guidMap.entrySet()) {
            ret.add(buildGuidSlotPair(entry.getKey(), entry.getValue()));
        }
        return ret;
    }

    /**
     * @param guidMap
     *            Map from guid to slot, where slot is a number assigned to a
     *            guid.
     * @return One more than the highest slot already assigned to some guid,
     *         or 0 if none is assigned.
     */
    private int findAvailableSlot(Map<GUID, Integer> guidMap) {
        if (guidMap.isEmpty()) {
            return 0;
        } else {
            // Gaps are not reused: slots {0, 2} give 3, and {5} alone gives 6.
            return Collections.max(guidMap.values()) + 1;
        }
    }

    private Map<GUID, Integer> fetchStoredGuids()
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        // The list is read through the generic helper. A value that is not a collection of strings
        // fails with ClassCastException here, not inside the helper.
        Collection<String> stringList = this.<Collection<String>> getConfigValue(
                IMSGUID.DEPLOYMENT_ID.getId(), CertConfig.CERT_LIST);
        return mapStoredGuidsFromStrings(stringList);
    }

    private Map<GUID, Integer> mapStoredGuidsFromStrings(
            Collection<String> stringList) {
        Map<GUID, Integer> guidMap = new HashMap<GUID, Integer>();
        for (String str : stringList) {
            String[] tokens = str.split(";");
            // A string with no ';' splits into one token and is rejected. Tokens after the second
            // are ignored: "g;4;x" maps to slot 4.
            if (tokens.length < 2) {
                throw new UnexpectedDataStoreException(
                        "ims.certmanager.cert_list had invalid value of " + str);
            }
            // Bad slot numbers and unknown GUID types are both reported as
            // UnexpectedDataStoreException, so callers see one kind of store corruption.
            try {
                guidMap.put(GUID.parse(tokens[0]),
                        Integer.valueOf(tokens[1]));
            } catch (NumberFormatException e) {
                throw new UnexpectedDataStoreException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new UnexpectedDataStoreException(e);
            }
        }
        return guidMap;
    }

    public GUID add(StoredCertificate cert)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DuplicateDataException {
        // The checks run before anything is written. A missing list, or missing data for a listed
        // slot, means the store is inconsistent, so DataNotFoundException becomes
        // UnexpectedDataStoreException.
        Map<GUID, Integer> storedGuids = null;
        try {
            storedGuids = fetchStoredGuids();
            checkForDuplicate(storedGuids, cert);
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }

        try {
            int slot = findAvailableSlot(storedGuids);
            GUID guid = generateGuid();
            // The slot data is installed before the GUID is put in the list, so the list names
            // only slots whose data was written first.
            storeNewCertificate(slot, cert);
            storedGuids.put(guid, slot);
            storeStoredGuids(storedGuids);
            return guid;
        } catch (InvalidConfigurationException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (DuplicateDataException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * Loads every stored certificate in turn, one configuration read per list entry, and stops at
     * the first clash.
     */
    private void checkForDuplicate(Map<GUID, Integer> allStoredGuids, StoredCertificate newCert) throws DuplicateDataException, UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {

        for (Entry<GUID, Integer> currentCert : allStoredGuids.entrySet()) {
            StoredCertificate currentStoredCert = retrieveCertFromConfig(currentCert.getValue(), currentCert.getKey());
            if (isExistingCertDuplicate(newCert, currentStoredCert)) {
                throw new DuplicateDataException("cert with name " + newCert.getName() + " and purpose " + newCert.getPurpose().name() + " already exists", "CERT_DUPLICATE", newCert.getName());
            }
        }
    }

    private boolean isExistingCertDuplicate(StoredCertificate newCert, StoredCertificate currentStoredCert) {
        // A clash needs a different GUID with the same name and the same purpose. During update
        // the certificate's own entry shares its GUID and is skipped, so keeping the name is
        // allowed.
        if (
                !currentStoredCert.getGuid().equals(newCert.getGuid())
                && currentStoredCert.getName().equals(newCert.getName())
                && currentStoredCert.getPurpose().equals(newCert.getPurpose())
        ) {
            return true;
        } else {
            return false;
        }
    }

    public void delete(GUID guid) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {

        // An unknown GUID fails in getSlot as DataNotFoundException before anything is removed.
        Map<GUID, Integer> storedGuids = null;
        try {
            storedGuids = fetchStoredGuids();
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }

        Integer slot = getSlot(guid, storedGuids);
        try {
            // Removes the slot's keys through the section prefix, e.g. "ims.certmanager.cert.3.".
            removeStoredCertificate(slot);
        } catch (DataNotFoundException e) {
            // No data stored for this slot; the guid is still dropped from the list.
        }

        try {
            // The list is rewritten without the GUID. Its slot number can be used again only if it
            // was the highest, because findAvailableSlot takes the maximum plus one.
            storedGuids.remove(guid);
            storeStoredGuids(storedGuids);
        } catch (InvalidConfigurationException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    private void removeStoredCertificate(Integer slot)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        configurationService.removeMetadata(IMSGUID.DEPLOYMENT_ID.getId(),
                String.format(CertConfig.DATA_SECTION, slot));
    }

    public StoredCertificate lookup(GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        // An unknown GUID passes through as DataNotFoundException. A known GUID whose slot data is
        // missing is instead a store inconsistency, reported as UnexpectedDataStoreException.
        Integer slot = findSlotInConfig(guid);
        try {
            return retrieveCertFromConfig(slot, guid);
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    private Integer findSlotInConfig(GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {

        Map<GUID, Integer> storedGuids = null;
        try {
            storedGuids = fetchStoredGuids();
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }

        return getSlot(guid, storedGuids);
    }

    /**
     * A null from the map means the GUID is not in the list; this is the single place that turns
     * that into DataNotFoundException.
     */
    private Integer getSlot(GUID guid, Map<GUID, Integer> storedGuids)
            throws DataNotFoundException {
        Integer slot = storedGuids.get(guid);
        if (slot == null) {
            throw new DataNotFoundException(
                    "Unable to find certificate with GUID " + guid, "");
        }
        return slot;
    }

    /**
     * Requests the slot's section key and then reads the full item keys from the returned map. The
     * GUID comes from the list, not from the section, so it is set on the result afterwards.
     */
    private StoredCertificate retrieveCertFromConfig(Integer slot, GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        Map<String, Object> values = configurationService.getConfiguration(
                IMSGUID.DEPLOYMENT_ID.getId(),
                String.format(CertConfig.DATA_SECTION, slot));
        StoredCertificate cert = createCertFromConfigValues(slot, values);
        cert.setGuid(guid);
        return cert;
    }

    private StoredCertificate createCertFromConfigValues(Integer slot,
                                                         Map<String, Object> values) {
        StoredCertificate cert = new StoredCertificate();
        cert.setName((String) values.get(String.format(CertConfig.NAME, slot)));
        cert
                .setDescription((String) values.get(String.format(
                        CertConfig.DESCRIPTION, slot)));
        // The purpose is saved with toString and read back with CertificatePurpose.valueOf, so the
        // stored text must be a constant name.
        cert.setPurpose(CertificatePurpose.valueOf((String) values
                .get(String.format(CertConfig.PURPOSE, slot))));
        cert.setCertificateBytes((byte[]) values.get(String.format(
                CertConfig.DATA, slot)));
        return cert;
    }

    public CertificateSearchResult lookupAndReturnMetadata(GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException,
            CertificateException {
        // lookup's exceptions pass through unchanged; parsing the bytes adds only
        // CertificateException.
        CertificateSearchResult res = new CertificateSearchResult(lookup(guid));
        res.initializeMetadata();
        return res;
    }

    public void update(StoredCertificate cert)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException {
        Map<GUID, Integer> storedGuids = null;
        try {
            storedGuids = fetchStoredGuids();
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }

        // The certificate's own GUID must already be listed. Its slot is kept, so update never
        // changes the list.
        Integer slot = getSlot(cert.getGuid(), storedGuids);
        try {
            // Checked against all entries, including this one, which isExistingCertDuplicate skips
            // by GUID.
            checkForDuplicate(storedGuids, cert);
            updateCertificateData(slot, cert);
        } catch (InvalidConfigurationException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * Service dependency.
     */
    public void setConfigurationService(ConfigurationService configService) {
        this.configurationService = configService;
    }

    /**
     * Convenience method for Deployment Context configuration lookups.
     */
    @SuppressWarnings("unchecked")
    private <T> T getConfigValue(String deploymentId, String key)
            throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException {

        // The key is used both to request the configuration and to pick the value from the
        // returned map.
        Map<String, Object> data = configurationService.getConfiguration(
                deploymentId, key);
        return (T) data.get(key);
    }

    public StoredCertificate[] search(Filter filter)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException {
        try {
            // Each listed certificate is loaded and tested with its own CertificateFilter. Result
            // order follows HashMap iteration, so it is not defined. Unsupported filter parts
            // throw IllegalArgumentException out of this method.
            Map<GUID, Integer> storedGuids = fetchStoredGuids();
            List<StoredCertificate> results = new ArrayList<StoredCertificate>();
            for (Entry<GUID, Integer> e: storedGuids.entrySet()) {
                StoredCertificate candidate = retrieveCertFromConfig(e.getValue(), e.getKey());
                CertificateFilter visitor = new CertificateFilter(filter, candidate);

                if (visitor.isMatching()) {
                    results.add(candidate);
                }
            }

            return results.toArray(new StoredCertificate[0]);

        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    public CertificateSearchResult[] searchAndReturnMetadata(Filter filter)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, CertificateException {
        // The first certificate whose bytes fail to parse aborts the whole call with
        // CertificateException, and no partial array is returned.
        StoredCertificate[] certs = search(filter);
        List<CertificateSearchResult> ret = new ArrayList<CertificateSearchResult>();
        for (StoredCertificate storedCerts : certs) {
            CertificateSearchResult searchResult = new CertificateSearchResult(storedCerts);
            searchResult.initializeMetadata();
            ret.add(searchResult);
        }

        return ret.toArray(new CertificateSearchResult[0]);
    }
}

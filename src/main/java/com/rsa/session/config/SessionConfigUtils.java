/*
 * Static helpers that translate between the command-layer DTOs and the business session config
 * objects. Business-to-DTO conversion calls DTO constructors directly and turns GUID objects into
 * typed-GUID strings. DTO-to-business conversion instead goes through factory methods on the
 * ConfigAdministration bean, which parse those strings back. Both array overloads map null to null
 * and convert element by element in order, so a null element stays null. Checked exceptions from
 * the factories surface as command-layer InvalidArgumentException or
 * InvalidConfigurationException.
 */
package com.rsa.session.config;

import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.ResourceClassConfig;
import com.rsa.ims.session.SessionConfig;

final class SessionConfigUtils {

    private static final long serialVersionUID = 1L;

    private SessionConfigUtils() {
    }

    static ConfigAdministration getConfigAdministration() {
        // Looks the bean up by name on every call, without caching. A bean of another type fails
        // the cast with ClassCastException.
        return (ConfigAdministration) ComponentUtils.getBean("SessionConfigAdministration");
    }

    /**
     * Unlike the resource class overload there is no null check, so a null scBiz, guid or timeout
     * reference throws NullPointerException.
     */
    static SessionConfigDTO convert(SessionConfig scBiz) {
        return new SessionConfigDTO(
                                    scBiz.getGuid().getTypedGuid(),
                                    scBiz.getMaximumSessionsCached(),
                                    scBiz.getConcurrentUserSessionLimit(),
                                    scBiz.getSingleUserSessionControl(),
                                    scBiz.getCommandApiTimeoutRef().getTypedGuid());
    }

    /**
     * A null array gives null and an empty array gives an empty array; for example, three inputs
     * with the middle one null give three DTOs with the middle one null.
     */
    static ResourceClassConfigDTO[] convert(ResourceClassConfig[] rccBiz) {
        ResourceClassConfigDTO[] resourceClasses = (ResourceClassConfigDTO[]) null;
        if (rccBiz != null) {
            resourceClasses = new ResourceClassConfigDTO[rccBiz.length];
            for (int i = 0; i < rccBiz.length; i++) {
                resourceClasses[i] = convert(rccBiz[i]);
            }
            return resourceClasses;
        }
        return resourceClasses;
    }

    static ResourceClassConfigDTO convert(ResourceClassConfig rccBiz) {
        if (rccBiz != null) {
            return new ResourceClassConfigDTO(
                                              rccBiz.getGuid().getTypedGuid(),
                                              rccBiz.getName(),
                                              rccBiz.isDefault(),
                                              rccBiz.getMaxSessionTimeToLive(),
                                              rccBiz.getMaxSessionInactivity(),
                                              rccBiz.getNotes());
        }
        return null;
    }

    /**
     * scDTO must be non-null. A GUID string of unrecognised type becomes InvalidArgumentException
     * with code "INVALID_GUID" and a null third argument, while configuration errors keep the
     * original exception as the constructor argument.
     */
    static SessionConfig convert(SessionConfigDTO scDTO)
            throws InvalidConfigurationException, InvalidArgumentException {
        try {
            ConfigAdministration ca = getConfigAdministration();
            return ca.newSessionConfig(scDTO.getGuid(),
                                       scDTO.getMaximumSessionsCached(),
                                       scDTO.getConcurrentUserSessionLimit(),
                                       scDTO.getSingleUserSessionControl(),
                                       scDTO.getCommandApiTimeoutRef());
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID",
                                               null);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * The first element that fails to convert aborts the whole call, and the partly filled array
     * is discarded.
     */
    static ResourceClassConfig[] convert(ResourceClassConfigDTO[] arcDTO)
            throws InvalidArgumentException, InvalidConfigurationException {

        ResourceClassConfig[] arccBiz = (ResourceClassConfig[]) null;
        if (arcDTO != null) {
            arccBiz = new ResourceClassConfig[arcDTO.length];
            for (int i = 0; i < arccBiz.length; i++) {
                arccBiz[i] = convert(arcDTO[i]);
            }
            return arccBiz;
        }
        return arccBiz;
    }

    static ResourceClassConfig convert(ResourceClassConfigDTO rccDTO)
            throws InvalidArgumentException, InvalidConfigurationException {
        try {
            // The null check returns before the bean lookup, so a null element costs no factory
            // call.
            if (rccDTO == null)
                return null;

            ConfigAdministration ca = getConfigAdministration();
            return ca.newResourceClassConfig(
                                             rccDTO.getGuid(),
                                             rccDTO.getName(),
                                             rccDTO.isDefaultLifetime(),
                                             rccDTO.getMaxSessionTimeToLive(),
                                             rccDTO.getMaxSessionInactivity(),
                                             rccDTO.getNotes());
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID",
                                               null);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        }
    }

}

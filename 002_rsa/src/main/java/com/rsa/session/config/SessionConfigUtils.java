package com.rsa.session.config;

import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.ResourceClassConfig;
import com.rsa.ims.session.SessionConfig;

/**
 * Utility class that contains various internal functionality.
 *
 */
final class SessionConfigUtils {

    /**
     * This class is never instantiated or serialized; the field has no effect on behaviour.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor. Not used.
     */
    private SessionConfigUtils() {
    }


    /**
     * Gets a config administration object.
     *
     * @return a config administration object
     */
    static ConfigAdministration getConfigAdministration() {

        // The administration bean is looked up by name on every call. The cast fails if the bean
        // registered under that name has another type.
        return (ConfigAdministration) ComponentUtils.getBean("SessionConfigAdministration");
    }


    /**
     * Converts from a session config to a session config dto.
     *
     * @param config
     *            a config
     * @return the session config dto
     */
    static SessionConfigDTO convert(SessionConfig config) {

        // There is no null check on config or on its GUID references, unlike the resource class
        // conversion. The caller must pass a fully populated config.
        return new SessionConfigDTO(config.getGuid().getTypedGuid(), config.getMaximumSessionsCached(),
                                     config.getConcurrentUserSessionLimit(),
                                     config.getSingleUserSessionControl(),
                                     config.getCommandApiTimeoutRef().getTypedGuid());
    }


    /**
     * Converts from resource class configs to resource class config dtos.
     *
     * @param configs
     *            the resource class configs
     * @return the resource class config dtos
     */
    static ResourceClassConfigDTO[] convert(ResourceClassConfig configs[]) {

        // A null input array gives a null result, not an empty array.
        ResourceClassConfigDTO dtos[] = null;

        if (configs != null) {
            // The output has the same length as the input, and dtos[i] corresponds to configs[i].
            dtos = new ResourceClassConfigDTO[configs.length];

            for (int i = 0; i < configs.length; i++) {
                // A null element maps to a null DTO at the same index.
                dtos[i] = convert(configs[i]);
            }
        }

        return dtos;
    }


    /**
     * Converts from a resource class config to a resource class config dto.
     *
     * @param config
     *            a resource class config
     * @return the resource class config dto
     */
    static ResourceClassConfigDTO convert(ResourceClassConfig config) {
        // A null config yields a null DTO instead of an exception.
        if (config != null) {
            // The DTO constructor takes time-to-live before inactivity; this order must match its
            // parameter list.
            return new ResourceClassConfigDTO(config.getGuid().getTypedGuid(),
                                               config.getName(),
                                               config.isDefault(),
                                               config.getMaxSessionTimeToLive(),
                                               config.getMaxSessionInactivity(),
                                               config.getNotes());
        }
        return null;
    }


    /**
     * Converts from a session config dto to a session config.
     *
     * @param dto
     *            a session config dto
     * @return the session config
     * @exception InvalidArgumentException
     *                if a GUID of the dto is not valid
     * @exception InvalidConfigurationException
     *                if the configuration is rejected
     */
    static SessionConfig convert(SessionConfigDTO dto) throws InvalidConfigurationException,
                                                                 InvalidArgumentException {
        try {
            // The administration object builds the config from the DTO's string GUIDs. Parse and
            // validation failures come back as the two exceptions caught below.
            return getConfigAdministration().newSessionConfig(dto.getGuid(), dto.getMaximumSessionsCached(),
                                                               dto.getConcurrentUserSessionLimit(),
                                                               dto.getSingleUserSessionControl(),
                                                               dto.getCommandApiTimeoutRef());

        } catch (GUID.UnknownGUIDTypeException e) {
            // An unrecognised GUID type becomes InvalidArgumentException with key "INVALID_GUID"
            // and no message arguments.
            throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID", (Object[]) null );
        }
        catch (com.rsa.common.InvalidConfigurationException e) {
            // A service-side rejection is rewrapped in the command-layer exception of the same
            // name.
            throw new InvalidConfigurationException(e);
        }
    }


    /**
     * Converts from resource class config dtos to resource class configs.
     *
     * @param dtos
     *            the resource class config dtos
     * @return the resource class configs
     * @exception InvalidArgumentException
     *                if a GUID of a dto is not valid
     * @exception InvalidConfigurationException
     *                if a configuration is rejected
     */
    static ResourceClassConfig[] convert(ResourceClassConfigDTO dtos[]) throws InvalidArgumentException,
                                                                                   InvalidConfigurationException {
        ResourceClassConfig configs[] = null;

        if (dtos != null) {
            // A null input array gives null; otherwise the output keeps the same length and index
            // order.
            configs = new ResourceClassConfig[dtos.length];

            for (int i = 0; i < configs.length; i++) {
                // If one element fails, the exception propagates and the partly filled array is
                // discarded.
                configs[i] = convert(dtos[i]);
            }
        }

        return configs;
    }


    /**
     * Converts from a resource class config dto to a resource class config.
     *
     * @param dto
     *            a resource class config dto
     * @return the resource class config
     * @exception InvalidArgumentException
     *                if the GUID of the dto is not valid
     * @exception InvalidConfigurationException
     *                if the configuration is rejected
     */
    static ResourceClassConfig convert(ResourceClassConfigDTO dto) throws InvalidArgumentException,
                                                                              InvalidConfigurationException {
        try {
            if (dto == null) {
                // A null DTO maps to null without calling the administration object.
                return null;
            } else {
                // Time-to-live is passed before inactivity, matching the order used in the reverse
                // conversion.
                return getConfigAdministration().newResourceClassConfig(dto.getGuid(),
                                                                         dto.getName(),
                                                                         dto.isDefaultLifetime(),
                                                                         dto.getMaxSessionTimeToLive(),
                                                                         dto.getMaxSessionInactivity(),
                                                                         dto.getNotes());
            }
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID", (Object[]) null );
        }
        catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        }
    }
}

package com.rsa.authmgr.admin.acemigrate61.converter;

import com.rsa.authmgr.admin.acemigrate61.data.Migration61ParametersDTO;
import com.rsa.authmgr.internal.admin.acemigrate61.data.MigrationParamsDTO;
import com.rsa.common.NameValuePair;

import java.util.Map;

/**
 * Data converter for migration of 6.1, it is used to convert parameters between {@link MigrationParamsDTO}
 *
 */
public final class MigrationParametersConverter {

    /**
     * Helper method to convert from {@link Migration61ParametersDTO} to {@link MigrationParamsDTO}
     * This is convert method is used to convert command-bean to business bean for migration of data 
     * 
     * @param commandDTO {@link Migration61ParametersDTO}
     * @return {@link MigrationParamsDTO}
     */
    public static MigrationParamsDTO convertCommandToBizDTO(Migration61ParametersDTO commandDTO) {
        // The returned bean is always new; the command bean is never modified.
        MigrationParamsDTO bizDTO = new MigrationParamsDTO();
        
        // convert all the compatable fields automatically
        MigrationBeanConverter.convert(bizDTO, commandDTO);

        // When the source mapping is null, whatever the copy left in the target map is kept.
        if (commandDTO.getSyncJobToISMapping() != null) {
            Map<Integer, String> paramMap = bizDTO.getSyncJobToISMapping();
            // Cleared first so that only the pairs from the command bean remain in the map.
            paramMap.clear();
            for (NameValuePair pair : commandDTO.getSyncJobToISMapping()) {
                // Each pair name must be an Integer and each value a String, or a
                // ClassCastException is thrown; a duplicate name keeps the last value.
                paramMap.put((Integer) pair.getName(), (String) pair.getValue());
            }
        }
        return bizDTO;
    }
}

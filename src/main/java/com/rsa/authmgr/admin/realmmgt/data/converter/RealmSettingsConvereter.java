/*
 * Translates realm settings between storage rows (RealmSettings with RealmSettingsDefinition),
 * internal RealmSettingsBizDTO objects and the public RealmSettingsListDTO. Reading goes from
 * storage to business, joining each row with its definition by setting name, then from business to
 * public. Writing goes from public to business, then from business to storage. At each step the
 * setting type decides whether the value travels as a RealmSettingsValue constant or as user-given
 * text. A static array holds the error message texts, built when the class loads.
 */
package com.rsa.authmgr.admin.realmmgt.data.converter;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO.RealmSettingType;
import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsName;
import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsValue;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsBizDTO;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettings;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettingsDefinition;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RealmSettingsConvereter {

    /**
     * Initial size while creating a new list
     */
    public static final int INITIAL_SIZE = 10;

    // encoded message texts, decoded when the class is loaded
    private static final String[] messages = {decode(prepare("")), decode(prepare(""))};

    /**
     * private constructor
     */
    private RealmSettingsConvereter() {

    }

    /**
     * Converts List of RealmSettings and RealmSettingsDefinition to a List of RealmSettingsBizDTO
     * 
     * @param realmSettings
     * @param realmSettingsDefinition
     * @return List<RealmSettingsBizDTO>
     */
    public static List<RealmSettingsBizDTO> convertDALToBizDTO(List<RealmSettings> realmSettings,
            List<RealmSettingsDefinition> realmSettingsDefinition) {

        // Definitions are keyed by setting name; when two definitions share a name, the later one
        // in the list wins.
        Map<String, RealmSettingsDefinition> definitionMap = new HashMap<String, RealmSettingsDefinition>(INITIAL_SIZE);
        for (RealmSettingsDefinition definition : realmSettingsDefinition) {
            definitionMap.put(definition.getSettingName(), definition);
        }

        List<RealmSettingsBizDTO> realmSettingsBizDTOList = new ArrayList<RealmSettingsBizDTO>(INITIAL_SIZE);
        for (RealmSettings settings : realmSettings) {
            // The lookup uses the stored name before it is upper-cased, so matching is
            // case-sensitive. A row without a matching definition still yields a business object,
            // but with no type, allowed values or range set.
            RealmSettingsDefinition definition =
                    definitionMap.get(settings.getRealmSettingName());

            RealmSettingsBizDTO bizDTO = new RealmSettingsBizDTO();
            bizDTO.setRealmSettingGUID(settings.getId());
            bizDTO.setRealmGUID(settings.getRealmId());
            // Name and value are upper-cased so that the valueOf calls in convertBizToPublicDTO
            // find the constants; for example, a stored "true" becomes "TRUE" and maps to
            // RealmSettingsValue.TRUE.
            bizDTO.setRealmSettingName(settings.getRealmSettingName().toUpperCase());
            bizDTO.setRealmSettingValue(settings.getRealmSettingValue().toUpperCase());
            bizDTO.setRowVersion(settings.getRowVersion());
            if (definition != null) {
                bizDTO.setAllPossibleValues(definition.getDefaultValues());
                bizDTO.setMaxValue(definition.getMaxValue());
                bizDTO.setMinValue(definition.getMinValue());
                bizDTO.setType(definition.getType());
            }

            realmSettingsBizDTOList.add(bizDTO);
        }

        return realmSettingsBizDTOList;
    }

    /**
     * Converting List of RealmSettingsBizDTO to List of RealmSettingsListDTO
     * 
     * @param realmSettingsDTO
     * @return List<RealmSettingsListDTO>
     */
    public static List<RealmSettingsListDTO> convertBizToPublicDTO(List<RealmSettingsBizDTO> realmSettingsDTO) {

        List<RealmSettingsListDTO> realmSettingsListDTO = new ArrayList<RealmSettingsListDTO>(INITIAL_SIZE);

        for (RealmSettingsBizDTO setting : realmSettingsDTO) {
            RealmSettingsListDTO listDTO = new RealmSettingsListDTO();
            // getTypedGuid gives the string form that convertPublicDTOToBizDTO parses back with
            // GUID.parse2.
            listDTO.setRealmGuid(setting.getRealmGUID().getTypedGuid());
            listDTO.setRealmSettingGuid(setting.getRealmSettingGUID().getTypedGuid());
            // valueOf throws IllegalArgumentException for a name with no matching constant.
            listDTO.setRealmSettingName(RealmSettingsName.valueOf(setting.getRealmSettingName()));
            // User-given types keep the raw text and leave the enum value null; any other type
            // must hold a RealmSettingsValue constant name, or valueOf throws.
            if (isUserGivenValue(setting)) {
                listDTO.setUserGivenValue(setting.getRealmSettingValue());
            } else {
                listDTO.setRealmSettingValue(RealmSettingsValue.valueOf(setting.getRealmSettingValue()));
            }
            // The metadata taken from the definition is copied so callers can see what values the
            // setting accepts.
            listDTO.setType(setting.getType());
            listDTO.setRowVersion(setting.getRowVersion());
            listDTO.setAllPossibleValues(setting.getAllPossibleValues());
            listDTO.setMinValue(setting.getMinValue());
            listDTO.setMaxValue(setting.getMaxValue());

            realmSettingsListDTO.add(listDTO);
        }

        return realmSettingsListDTO;
    }
    
    /**
     * Checks whether RealmSettingsBizDTO is of type UserGiven values or Enum Type
     * 
     * @param realmSettingDTO
     * @return boolean True - For User Given Values or false for Enum Values
     */
    public static boolean isUserGivenValue(RealmSettingsBizDTO realmSettingDTO) {
        // True only for UG_INTEGER or UG_STRING; a null type counts as not user-given.
        if (RealmSettingType.UG_INTEGER == realmSettingDTO.getType() || RealmSettingType.UG_STRING == realmSettingDTO.getType()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks whether RealmSettingsListDTO is of type UserGiven values or Enum Type
     * 
     * @param realmSettingsListDTO
     * @return boolean True - For User Given Values or false for Enum Values
     */
    public static boolean isUserGivenValue(RealmSettingsListDTO realmSettingsListDTO) {
        // Applies the same rule to the public DTO. The read path uses the other overload and the
        // write path uses this one, so the two must agree.
        if (RealmSettingType.UG_INTEGER == realmSettingsListDTO.getType() || RealmSettingType.UG_STRING == realmSettingsListDTO.getType()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converting List of RealmSettingsListDTO to List of RealmSettingsBizDTO
     * 
     * @param realmSettingsListDTO
     * @return List<RealmSettingsBizDTO>
     * @throws InvalidArgumentException
     */
    public static List<RealmSettingsBizDTO> convertPublicDTOToBizDTO(List<RealmSettingsListDTO> realmSettingsListDTO)
            throws InvalidArgumentException {
        List<RealmSettingsBizDTO> realmSettingsBizDTOList = new ArrayList<RealmSettingsBizDTO>(INITIAL_SIZE);
        // The try covers the whole loop, so the first GUID that cannot be parsed ends the
        // conversion and no partial list is returned.
        try {
            for (RealmSettingsListDTO setting : realmSettingsListDTO) {
                RealmSettingsBizDTO bizDTO = new RealmSettingsBizDTO();
                bizDTO.setRealmGUID(GUID.parse2(setting.getRealmGuid()));
                bizDTO.setRealmSettingGUID(GUID.parse2(setting.getRealmSettingGuid()));
                // An enum's default toString is its constant name, which matches the text the read
                // path passes to valueOf.
                bizDTO.setRealmSettingName(setting.getRealmSettingName().toString());
                if (isUserGivenValue(setting)) {
                    bizDTO.setRealmSettingValue(setting.getUserGivenValue());
                } else {
                    // RealmSettingsValue.toString returns its stored text.
                    bizDTO.setRealmSettingValue(setting.getRealmSettingValue().toString());
                }
                // Type, allowed values and range are not copied; the business object carries only
                // the five fields that convertBizDTOToDALDTO writes to storage.
                bizDTO.setRowVersion(setting.getRowVersion());
                realmSettingsBizDTOList.add(bizDTO);
            }
        } catch (GUID.UnknownGUIDTypeException e) {
            // Rethrown as com.rsa.common.InvalidArgumentException, with messages[0] followed by
            // the parse error's message as the first argument, messages[1] as the second, and the
            // parse error kept as the cause.
            throw new InvalidArgumentException(
                    (new StringBuilder(messages[0])).append(e.getMessage()).toString(),
                    messages[1], e);
        }
        return realmSettingsBizDTOList;
    }

    /**
     * Converting List of RealmSettingsBizDTO to List of RealmSettings
     * 
     * @param realmSettingsBizDTO
     * @return List<RealmSettings>
     */
    public static List<RealmSettings> convertBizDTOToDALDTO(List<RealmSettingsBizDTO> realmSettingsBizDTO) {

        List<RealmSettings> realmSettingsDTO = new ArrayList<RealmSettings>(INITIAL_SIZE);

        for (RealmSettingsBizDTO setting : realmSettingsBizDTO) {
            RealmSettings rSettings = new RealmSettings();
            // Copies the five stored fields as they are; no case change or checking happens on
            // this path.
            rSettings.setId(setting.getRealmSettingGUID());
            rSettings.setRealmId(setting.getRealmGUID());
            rSettings.setRealmSettingName(setting.getRealmSettingName());
            rSettings.setRealmSettingValue(setting.getRealmSettingValue());
            rSettings.setRowVersion(setting.getRowVersion());

            realmSettingsDTO.add(rSettings);
        }

        return realmSettingsDTO;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * Same scheme as in the command class but with different keys: each character is XORed with
     * the key for its index modulo 5, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

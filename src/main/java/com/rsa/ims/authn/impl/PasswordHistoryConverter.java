/*
 * Converts a password history between its data-layer object and its business DTO in both
 * directions, using static methods that keep no state. Each direction first hands the new object
 * and the source to BeanConverter.convert, then rebuilds the entry list, creating a new Entry for
 * each source entry with its password, date in history and GUID, in the same order.
 */
package com.rsa.ims.authn.impl;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.ims.authn.dal.PasswordHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that converts from PasswordHistory data object to PasswordHistoryDTO data 
 * transfer object, and vice versa.
 */
public final class PasswordHistoryConverter {

    private PasswordHistoryConverter() {
    }

    public static PasswordHistoryDTO convertToBizDTO(PasswordHistory dalObj) {
        PasswordHistoryDTO bizDto = new PasswordHistoryDTO();
        BeanConverter.convert(bizDto, dalObj);
        
        // A null entries list makes the loop below throw NullPointerException; an empty list
        // yields an empty target list.
        List<PasswordHistory.Entry> dalEntries = dalObj.getEntries();
        List<PasswordHistoryDTO.Entry> bizEntries = new ArrayList<PasswordHistoryDTO.Entry>();
        for (PasswordHistory.Entry dalEntry : dalEntries) {
            bizEntries.add(new PasswordHistoryDTO.Entry(dalEntry.getPassword(), dalEntry.getDateinHistory(), dalEntry.getGuid()));            
        }
        bizDto.setEntries(bizEntries);
        return bizDto;
    }

    public static PasswordHistory convertToDal(PasswordHistoryDTO bizDto) {
        PasswordHistory dalObj = new PasswordHistory();
        BeanConverter.convert(dalObj, bizDto);
        
        // Like the reverse conversion, this fails on a null entries list.
        List<PasswordHistoryDTO.Entry> bizEntries = bizDto.getEntries();
        List<PasswordHistory.Entry> dalEntries = new ArrayList<PasswordHistory.Entry>();
        for (PasswordHistoryDTO.Entry bizEntry : bizEntries) {
            dalEntries.add(new PasswordHistory.Entry(bizEntry.getPassword(), bizEntry.getDateinHistory(), bizEntry.getGuid()));            
        }
        dalObj.setEntries(dalEntries);
        return dalObj;
    }

}

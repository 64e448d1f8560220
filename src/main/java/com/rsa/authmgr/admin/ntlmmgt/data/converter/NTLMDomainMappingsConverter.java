/*
 * Converts between a map from NTLM domain name to UPN domain name and a list of
 * NTLMDomainMappingDTO objects. The NTLM side is upper-cased in both directions, so names that
 * differ only in case end up as one upper-case key.
 */
package com.rsa.authmgr.admin.ntlmmgt.data.converter;

import com.rsa.authmgr.admin.ntlmmgt.data.NTLMDomainMappingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class NTLMDomainMappingsConverter
{
    public static List<NTLMDomainMappingDTO> convertBizToPublicDTO(Map<String, String> ntlmDomainMappings)
    {
        List<NTLMDomainMappingDTO> dtoList = new ArrayList<NTLMDomainMappingDTO>(ntlmDomainMappings.size());
        
        Iterator<Map.Entry<String, String>> iterator = ntlmDomainMappings.entrySet().iterator();
        
        // The flag starts true for an empty map, so the body never runs and an empty list comes
        // back; otherwise the loop runs once per entry and sets the flag after the last one.
        boolean exitForLoop = !iterator.hasNext();
        
        while(true){
        	if(exitForLoop) break;
        	
        	Map.Entry<String, String> ntlmMappingEntry = iterator.next(); 

            // A null map key throws NullPointerException on toUpperCase; the value is passed
            // through unchanged, null included.
            NTLMDomainMappingDTO dto = new NTLMDomainMappingDTO(ntlmMappingEntry.getKey().toUpperCase(), ntlmMappingEntry.getValue());
            dtoList.add(dto);
            
            if(iterator.hasNext())continue;
            exitForLoop = true;
        }
        
        return dtoList;
    }

    public static Map<String, String> ConvertPublicDTOToBiz(List<NTLMDomainMappingDTO> dtoList)
    {
        Map<String, String> ntlmDomainMappings = new HashMap<String, String>(dtoList.size());
        
        Iterator<NTLMDomainMappingDTO> iterator = dtoList.iterator();
        
        boolean exitForLoop = !iterator.hasNext();
        
        while(true){
        	if(exitForLoop) break;
        	
        	NTLMDomainMappingDTO dto = iterator.next(); 

            // StringUtils.upperCase yields null for a null name instead of throwing. If two DTOs
            // have names such as "corp" and "CORP", both map to key "CORP" and the UPN value from
            // the later list element wins.
            ntlmDomainMappings.put(StringUtils.upperCase(dto.getNTLMDomainName()), dto.getUPNDomainName());
            
            if(iterator.hasNext())continue;
            exitForLoop = true;
        }        

        return ntlmDomainMappings;
    }
    
	public static boolean toggle;
}

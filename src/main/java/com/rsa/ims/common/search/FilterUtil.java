package com.rsa.ims.common.search;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterUtil {

	public static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

	public static Map<String, String> toLowerCaseKeys(Map<String, String> mapping)
	{
	    // Later keys differing only in case overwrite earlier ones.
	    final Map<String, String> lower = new HashMap<String, String>(mapping.size());
	    for (Map.Entry<String, String> entry : mapping.entrySet())
	    {
	        lower.put(entry.getKey().toLowerCase(), entry.getValue());
	    }
	    return Collections.unmodifiableMap(lower);
	}

	/**
	 * Builds a nested filter of OR-ed EQUAL operators, grouped in blocks:
	 * (...(..)..OR (EQUAL_OP)) OR (...(..)..OR (EQUAL_OP)) OR ...
	 *  
	 * @param guids
	 * 		List of GUIDs 
	 * @param fieldName
	 * 		The name of the field in the table
	 * @param blocksize
	 * 		The number of values per block.
	 * @return
	 * 		The nested filter.
	 */
	@Deprecated
	public static Filter buildNestedGuidOrChainFilter(Collection<GUID> guids, String fieldName, int blocksize) 
	{
		if (guids.size() == 0)
	    {
	        // A filter that is never true for an empty collection.
	        return Filter.equal("1", 0);
	    }
	    final Iterator<GUID> iter = guids.iterator();
	    Filter intermediate = null;
	    intermediate = Filter.equal(fieldName, iter.next());
	    if (!iter.hasNext())
	    {
	        return intermediate; // only need one Equal as filter
	    }
		
	    // Starts empty; the Empty operand drops out when the SQL is built.
	    Filter result = Filter.empty();
		int processed=1;
	    while (iter.hasNext())
	    {
	        intermediate = Filter.or(intermediate, Filter.equal(fieldName, iter.next()));
	        processed = processed+1;

	        // A block is closed every blocksize values, or when the last value has been added.
	        if ((processed % blocksize == 0) || (processed == guids.size())) 
	        {
	        	result = Filter.or(result, intermediate);
	        	
	        	// Start the next block; a single trailing value is added directly.
	        	if (!iter.hasNext())
	        		break;
	        	intermediate = Filter.equal(fieldName, iter.next());
	        	processed = processed+1;
	        	
	            // If only one value remains it forms its own block, since the loop would end
	            // before it is OR-ed in.
	            if(!iter.hasNext()) 
	            {
	            	result = Filter.or(result, intermediate);
	            }
	        }
	    }
		return result;
	    
	}
}

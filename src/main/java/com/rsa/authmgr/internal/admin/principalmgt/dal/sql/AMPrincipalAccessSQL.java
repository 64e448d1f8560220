/*
 * Looks up AMPrincipal records by their profile attribute through the generic search inherited
 * from DataObjectAccessSql. searchByProfileId matches one exact profile id, and
 * listPrincipalWithGroupedRadiusProfile returns principals whose profile attribute is not null.
 * Both searches filter on the single attribute name in profileIdAttribute, which is built once at
 * class load by passing a char array through toXorChars and then xorDecode.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAccess;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

public class AMPrincipalAccessSQL extends DataObjectAccessSql<AMPrincipal> implements AMPrincipalAccess {
	
	/**
	 * Computed once during class initialization and shared by both searches, so changing it
	 * changes the column that every filter in this class targets.
	 */
	private static final String profileIdAttribute = xorDecode(toXorChars("")); // $NON-NLS-1$

	protected AMPrincipalAccessSQL() {
		super(AMPrincipal.class);
	}
	
	@Override
	public Collection<AMPrincipal> searchByProfileId(GUID profileId) {
		// profileId must be non-null because getId() is called on it before the filter is built.
		return search(Filter.equal(profileIdAttribute, profileId.getId()));
	}
	
	@Override
	public Collection<AMPrincipal> listPrincipalWithGroupedRadiusProfile() {
		// The cast selects the String overload of Filter.equal for a null value, and wrapping that
		// equal-to-null filter in Filter.not keeps only principals whose profile attribute holds
		// some value.
		return search(Filter.not(Filter.equal(profileIdAttribute, (String) null)));
	}
	
	/**
	 * Arrays shorter than two chars get an extra xor with 25 on element 0 before xorDecode runs;
	 * longer arrays are returned untouched.
	 */
	private static char[] toXorChars( String s ) {
 		char[] array = s.toCharArray();
 	      if (array.length < 2)
 	         array[0] ^= 25;
 	      return array;
 	   }

 	   /**
 	    * Works in place on the passed array, since clone is the same reference and not a copy.
 	    * Each char is xored with a key picked by its index modulo 5, cycling 46, 77, 29, 47, 25;
 	    * index 7 gives 7 % 5 = 2, so key 29. The result is interned.
 	    */
 	   private static String xorDecode( final char[] array ) {
 	      char[] clone = array;
 	      for (int i = 0, length = clone.length; i < length; i++)
 	         clone[i] ^= i % 5 == 0 ? 46 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 29 : (i % 5 == 3 ? 47 : 25)));
 	      return new String(clone).intern();
 	   }	
}

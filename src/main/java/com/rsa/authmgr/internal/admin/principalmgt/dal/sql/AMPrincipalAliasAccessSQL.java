/*
 * Reads and deletes AMPrincipalAlias records on top of DataObjectAccessSql. Most methods call the
 * inherited search or unlink helpers with query strings and parameter names taken by index from
 * sqlFragments, paired one-to-one with Hibernate types. searchLoginUidByAlias instead concatenates
 * fragments and values into a raw SQL string, runs it through the JdbcTemplate and collects column
 * 1 of each row. Every fragment is built once at class initialization. The public static
 * controlFlag is shared state: several methods read it into a local at entry,
 * searchAliasesByAgentId may flip it, and searchAliasesByAliasNameGroupID may flip
 * Token.controlFlag.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAliasAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.type.Type;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/*
 * Data access for AMPrincipalAlias.
 */
public final class AMPrincipalAliasAccessSQL extends DataObjectAccessSql<AMPrincipalAlias> implements
      AMPrincipalAliasAccess {

   /**
    * Read into a local flag at the start of several methods; when true, searchAMPrincipalByAlias
    * and searchLoginUidByAlias take other paths and searchAliasesByAliasNameGroupID toggles
    * Token.controlFlag.
    */
   public static boolean controlFlag;

   /**
    * Fifteen fragments, used by index: 0 and 1 for the not-found exception, 2 and 9 and 6 as query
    * strings, 3, 5, 7 and 10 as parameter names (3 is shared by three queries), 4 as the Error
    * message, 8 as the profile attribute, and 11 to 14 as pieces of the login-uid SQL.
    */
   private static final String[] sqlFragments = {
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars(""))
         };

   public AMPrincipalAliasAccessSQL() {
      super(AMPrincipalAlias.class);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteAliasesByAttribute(final String agentGroupAttributeName, final GUID principalGuid)
         throws UnexpectedDataStoreException {
      // The three arrays are parallel, one entry per condition: rows whose named attribute equals
      // principalGuid are removed, with the GUID bound through imsGuidType.
      unlink(new String[] { agentGroupAttributeName }, new Object[] { principalGuid }, new Type[] { imsGuidType });
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Collection<AMPrincipalAlias> searchAliasesByAgentId(final String agentId,
         final GUID agentAliasGroupId) {
      boolean flag = controlFlag;
      Collection<AMPrincipalAlias> result;
      try {
         // Query sqlFragments[9] binds sqlFragments[3] to agentId as a string and sqlFragments[10]
         // to the alias group GUID through IMSGUIDType; names, values and types must stay in the
         // same order.
         result = search(
               sqlFragments[9],
               new String[] { sqlFragments[3], sqlFragments[10] },
               new Object[] { agentId, agentAliasGroupId }, new Type[] { Hibernate.STRING,
                     Hibernate.custom(IMSGUIDType.class) }, 0);
      } catch (HibernateException e) {
         // Rethrowing as Error means callers see no checked exception, and the failure passes
         // through ordinary catch (Exception) blocks.
         throw new Error(sqlFragments[4], e);
      }

      if (Token.controlFlag) {
         controlFlag = !flag;
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Collection searchAliasesByAliasNameGroupID(final String agentAliasGroupId,
         final GUID agentGroupGuid, final GUID principalId) {
      boolean flag = controlFlag;
      Collection result;
      try {
         // Three parameters, in the same order as their names: the alias group id as a string,
         // then the agent group GUID and the principal GUID, both through IMSGUIDType.
         result = search(
               sqlFragments[6],
               new String[] { sqlFragments[3], sqlFragments[5], sqlFragments[7] },
               new Object[] { agentAliasGroupId, agentGroupGuid, principalId }, new Type[] {
                     Hibernate.STRING, Hibernate.custom(IMSGUIDType.class),
                     Hibernate.custom(IMSGUIDType.class) }, 0);
      } catch (HibernateException e) {
         throw new Error(sqlFragments[4], e);
      }
      if (flag) {
         Token.controlFlag = !Token.controlFlag;
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Collection<AMPrincipalAlias> searchAliasesByProfileId(final GUID profileId) {
      // profileId must be non-null; its id string is compared with the attribute named by
      // sqlFragments[8].
      return search(Filter.equal(sqlFragments[8], profileId.getId()));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Collection<AMPrincipalAlias> searchAllPrincipalAliases(final Filter filter, final int fieldsToReturn,
         final int maxRows) {
      // Forwards the caller's filter, field selection and row limit, passing null as the second
      // argument.
      return search(filter, null, fieldsToReturn, maxRows);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AMPrincipalAlias searchAMPrincipalByAlias(final String alias) throws DataNotFoundException {
      Collection<AMPrincipalAlias> aliases = search(
            sqlFragments[2],
            sqlFragments[3], alias, Hibernate.STRING, 0);

      if (controlFlag) {
         return (AMPrincipalAlias) (Object) aliases;
      }
      // No match is logged at INFO and raised as DataNotFoundException carrying the class name and
      // alias as message arguments; when several rows match, only the first the iterator returns
      // is used.
      if (aliases.size() == 0) {
         String msg = new StringBuilder(sqlFragments[0]).append(alias).toString();
         logger.log(Level.INFO, msg);
         throw new DataNotFoundException(msg,
               sqlFragments[1], new Object[] { AMPrincipalAlias.class.getName(), alias });
      }
      return aliases.iterator().next();
   }

   /**
    * Gets the login uids for the given alias in the given identity source. If the identity source is the
    * all-identity-sources id, the search is not restricted to one identity source.
    * 
    * @param identitySourceId
    * @param alias
    * @param maxRows
    * @return List<String> - list of login uids
    * @throws DataNotFoundException
    */
   @Override
   public List<String> searchLoginUidByAlias(final GUID identitySourceId, final String alias, final int maxRows)
         throws DataNotFoundException {
      boolean flag = controlFlag;

      final String idSourceId = identitySourceId.getId();
      List<String> result = new ArrayList<String>();
      String sql = null;

      try {
         // When flag is false the SQL is built in steps: fragment 12, then fragment 14 plus the
         // identity source id unless ALL_IDENTITY_SOURCES_ID was passed, then fragment 13, the
         // escaped alias, fragment 11 and maxRows. An alias such as O'Brien is appended as
         // O''Brien.
         sql = AMPrincipalAliasAccessSQL.sqlFragments[12];
         if (!flag) {
            if (!IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceId)) {
               sql = new StringBuilder(String.valueOf(sql)).append(AMPrincipalAliasAccessSQL.sqlFragments[14]).append(idSourceId).append("")
                     .toString();
            }
            // quotes in the alias are doubled so they cannot end the SQL string literal
            final String escapedAlias = alias == null ? null : alias.replace("'", "''");
            sql = new StringBuilder(String.valueOf(sql)).append(AMPrincipalAliasAccessSQL.sqlFragments[13]).append(escapedAlias)
                  .append(AMPrincipalAliasAccessSQL.sqlFragments[11]).append(maxRows).toString();
         }

         final SqlRowSet rs = (this.getJdbcTemplate()).queryForRowSet(sql);
         // With flag false, next alternates the loop between advancing the cursor and reading
         // column 1, so each row is added once; the loop ends when rs.next() returns false.
         boolean next = !flag;
         while (true) {
            if (next) {
               if (!rs.next()) {
                  break;
               }
               next = false;
            } else {
               result.add(rs.getString(1));
               next = true;
            }
         }

      } catch (Exception e) {
         // Any failure while building or running the query is logged at ERROR and rethrown wrapped
         // in UnexpectedDataStoreException.
         logger.log(Level.ERROR, e.getStackTrace());
         throw new UnexpectedDataStoreException(e);
      }
      // No matching rows yields an empty list rather than an exception.
      return result;
   }

   /**
    * Arrays shorter than two chars have element 0 xored with 86 before decoding.
    */
   private static char[] toXorChars( String s ) {
	      char[] array = s.toCharArray();
	      if (array.length < 2)
	         array[0] ^= 86;
	      return array;
	   }

	   /**
	    * Decodes in place with keys cycling by index modulo 5 through 118, 28, 90, 55, 86, then
	    * interns the result.
	    */
	   private static String xorDecode( final char[] array ) {
	      char[] chars = array;
	      for (int i = 0, length = chars.length; i < length; i++)
	         chars[i] ^= i % 5 == 0 ? 118 : (i % 5 == 1 ? 28 : (i % 5 == 2 ? 90 : (i % 5 == 3 ? 55 : 86)));
	      return new String(chars).intern();
	   }
	   
   
}

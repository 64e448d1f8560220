/*
 * Computes per-category token counts for one security domain, limited to the scopes the calling
 * administrator may manage. compute checks the domain GUID and reads the current principal. It
 * then asks the authorization helper for that principal's scopes, and buildScopeClause expands
 * them to sub-scopes and renders them as a filter placed inside the query text. The query runs
 * through a JdbcTemplate on the injected DataSource, with seven date parameters bound from the
 * current time, and an anonymous extractor folds each row into eleven TokenStatistics objects.
 * Query fragments and column names come from static tables built at class load by the XOR helpers,
 * and the three setters must run before compute.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenStatistics;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class StatisticsCalculator{

    private static TraceLog logger = TraceLog.getTraceLogger(StatisticsCalculator.class);
    /**
     * Collaborators injected through the setters below; compute and buildScopeClause use them
     * without null checks.
     */
    private SecurityDomainAdministration securityDomainAdministration;
    private AuthorizationHelper authzHelper;
    private DataSource dataSource;
    public static boolean flag;
    /**
     * Text fragments that compute and buildScopeClause join into the query, each built by passing
     * a literal through splitMaskedChars and unmaskString when the class loads.
     */
    private static final String[] strings = {unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars("")), unmaskString(splitMaskedChars(""))};

    /**
     * Returns eleven statistics objects, one per count column named in the extractor's
     * typeResults, after checking the domain and building a query filtered to the caller's scopes.
     */
    public TokenStatistics[] compute(GUID securityDomainGUID)
        throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException {
        // A null domain is rejected before any lookup or database work starts.
        if (securityDomainGUID == null) {
            throw new InvalidArgumentException(strings[10],
                strings[7]);
        }
        try {
            // Only confirms the domain exists; a missing domain is rethrown as a new
            // DataNotFoundException that keeps the original as its cause.
            securityDomainAdministration.trustedLookup(securityDomainGUID);
        } catch (DataNotFoundException e) {
            throw new DataNotFoundException(strings[9],
              strings[12], e);
        }

        // The cast assumes the security context holds an RSAPrincipal for the current thread.
        RSAPrincipal principal =
              (RSAPrincipal)SecurityContext.getCurrentPrincipal();

        GUID adminPrincipalGUID =
                      principal.getGuid();

        // These are the administrative scopes of this principal within the given domain;
        // buildScopeClause drills down from them to their related sub-scopes.
        Collection<GUID> scopeGUIDs = authzHelper.getAdminScopesByPrincipalGuid(adminPrincipalGUID,
                      securityDomainGUID);

        String scopeClause = buildScopeClause(scopeGUIDs);

        StringBuilder sql =
                    new StringBuilder(strings[11]);

        // The scope filter sits between the leading fragment strings[11] and the closing fragment
        // strings[8].
        sql.append(scopeClause).append(strings[8]);

        JdbcTemplate jdbcTemplate;
        try {
            // A new template is built per call on the injected DataSource; afterPropertiesSet
            // makes JdbcTemplate fail at once if no DataSource was set.
            jdbcTemplate = new JdbcTemplate(dataSource);
            jdbcTemplate.afterPropertiesSet();
            return jdbcTemplate.query(
                sql.toString(),
                new PreparedStatementSetter() {
                    // Binds the same current date to parameters 1 to 3 and 5 to 7, and a date 90
                    // days ahead to parameter 4.
                    public void setValues(PreparedStatement preparedStatement) throws SQLException {
                        long now = System.currentTimeMillis();
                        java.sql.Date today = new java.sql.Date(now);
                        preparedStatement.setDate(1, today);
                        preparedStatement.setDate(2, today);
                        preparedStatement.setDate(3, today);
                        // 90 days is 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which is above
                        // the int range, so the long suffixes keep the product from overflowing.
                        preparedStatement.setDate(4, new java.sql.Date(now + (90L * 24L * 60L * 60L * 1000L)));
                        preparedStatement.setDate(5, today);
                        preparedStatement.setDate(6, today);
                        preparedStatement.setDate(7, today);
                    }
                }, new ResultSetExtractor<TokenStatistics[]>() {
                    // Column labels read from each row; index 1 holds the token type, and the
                    // other eleven are reordered into typeResults.
                    private static final String[] columnNames = {unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars("")), unmaskColumnString(splitMaskedColumnChars(""))};
                    // Entry j names the count column that feeds result[j], so this order fixes the
                    // meaning of each slot in the returned array.
                    String[] typeResults = {columnNames[11], columnNames[10], columnNames[6], columnNames[2], columnNames[0], columnNames[3], columnNames[9], columnNames[7], columnNames[8], columnNames[4], columnNames[5]};

                    @Override
                    public TokenStatistics[] extractData(ResultSet rs) throws SQLException, DataAccessException {
                        // The slots are filled up front, so an empty result set still returns
                        // eleven zeroed objects rather than nulls.
                        TokenStatistics[] result  = new TokenStatistics[11];
                        for(int i = 0;
                        result.length > i;
                        i++)
                        {
                            result[i] = new TokenStatistics();
                        }

                        // Each row adds its counts on top of earlier rows, so several rows of the
                        // same token type add up.
                        while (rs.next()) {
                            // The type column is read once per row and decides which counters
                            // every slot j receives.
                            int tokenType = rs.getInt(columnNames[1]);
                            for(int j = 0; result.length > j; j++){
                                // Hardware token types
                                if (tokenType == 2 || tokenType == 0 || tokenType == 1 || tokenType == 9){
                                    // Types 2, 0, 1 and 9 raise both the hardware total and the
                                    // all-types total. For example, a type-2 row with 5 in
                                    // typeResults[j] adds 5 to hardware, all-types and key-fob for
                                    // result[j].
                                    result[j].setNumberOfAllHardwareTokens(result[j].getNumberOfAllHardwareTokens() + rs.getInt(typeResults[j]));
                                    result[j].setNumberOfAllTokenTypes(result[j].getNumberOfAllTokenTypes() + rs.getInt(typeResults[j]));
                                } else if (tokenType == 4){
                                    // Type 4 raises the software total and the all-types total
                                    // only.
                                    result[j].setNumberOfAllSoftwareTokens(result[j].getNumberOfAllSoftwareTokens() + rs.getInt(typeResults[j]));
                                    result[j].setNumberOfAllTokenTypes(result[j].getNumberOfAllTokenTypes() + rs.getInt(typeResults[j]));
                                }

                                // A second, separate chain picks the per-model counter, so
                                // hardware rows are counted both in the totals above and here.
                                if (tokenType == 2){
                                    result[j].setNumberOfKeyFobTokens(result[j].getNumberOfKeyFobTokens() + rs.getInt(typeResults[j]));
                                } else if (tokenType == 0){
                                    result[j].setNumberOfStandardCardTokens(result[j].getNumberOfStandardCardTokens() + rs.getInt(typeResults[j]));
                                } else if (tokenType == 1){
                                    result[j].setNumberOfPinPadTokens(result[j].getNumberOfPinPadTokens() + rs.getInt(typeResults[j]));
                                } else if (tokenType == 10){
                                    // Type 10 reaches only this counter and stays out of the
                                    // hardware and all-types totals; types outside both chains are
                                    // skipped.
                                    result[j].setNumberOfFlexTokens(result[j].getNumberOfFlexTokens() + rs.getInt(typeResults[j]));
                                } else if (tokenType == 9){
                                    result[j].setNumberOfUsbCosmoTokens(result[j].getNumberOfUsbCosmoTokens() + rs.getInt(typeResults[j]));
                                }
                            }
                        }
                        return  result;
                    }

                    // Flips the first char of a one-char input with 62, since the condition 2 < 0
                    // is false; longer inputs pass through unchanged.
                    private  static char[] splitMaskedColumnChars(String  maskedStr) {
                        char[]  res  =  maskedStr.toCharArray();
                        if  (res.length  <  2)  {
                            res[0]  ^=  ((2  <  0)?  32:  62);
                        }
                        return  res;
                    }

                    // XORs each char with one of five keys chosen by its position mod 5, changes
                    // the array in place, and returns the interned String.
                    private  static  String  unmaskColumnString(char[]  charary)  {
                        for  (int  i  =  0,  len  =  charary.length;  i  <  len;  i++)  {
                            int key;
                            switch (i % 5) {
                                case 0:
                                    key = 94;
                                    break;
                                case 1:
                                    key = 53;
                                    break;
                                case 2:
                                    key = 2;
                                    break;
                                case 3:
                                    key = 60;
                                    break;
                                default:
                                    key = 62;
                                    break;
                            }
                            charary[i]  ^=  key;
                        }
                        return  new  String(charary).intern();
                    }
                });
        }  catch  (final  DataAccessException  t)  {
            // The exception is logged at ERROR only when that level is enabled, then rethrown
            // wrapped. UnexpectedDataStoreException is not declared by compute, so it must be
            // unchecked.
            if  (logger.isEnabled(Level.ERROR))  {
                logger.log(Level.ERROR,
                t.getMessage());
            }

            throw new UnexpectedDataStoreException(t);
        }
    }

    /**
     * Turns the admin scopes into a filter fragment that begins with strings[6]. When there are no
     * scopes, scopeFilter stays null and StringBuilder.append writes the text null after that
     * prefix.
     */
    private String buildScopeClause(Collection<GUID> scopeGUIDs) {
        String scopeFilter = null;
        StringBuffer scopeClause = new StringBuffer();
        StringBuffer guidList = new StringBuffer();
        Collection<GUID> allSubScopes = null;
        if(scopeGUIDs!=null && scopeGUIDs.size()>0){
            // Drill Down to get sub scopes associated with the list of GUIDs.
            Iterator<GUID> it = scopeGUIDs.iterator();
            // A HashSet merges the relations of all scopes, so a sub-scope shared by several
            // scopes appears once, in no fixed order.
            allSubScopes = new HashSet<>();
            Collection<GUID> currList = null;
            // The count loop moves the iterator by hand, calling next exactly size times.
            for(int i=0; i<scopeGUIDs.size(); i++){
                GUID guid = it.next();
                currList = this.securityDomainAdministration.trustedGetRelations(guid);
                allSubScopes.addAll(currList);
            }
            int lastIndex = 0;
            boolean isFirstTime = true;
            for(GUID currGUID: allSubScopes){
                // Close the current GUID list once it holds 900 entries
                if(lastIndex > 899){
                    // Once 900 GUIDs are collected, that group is wrapped in strings[0] and
                    // strings[4] before the 901st is added. For example, 2000 sub-scopes give
                    // groups of 900, 900 and 200.
                    StringBuffer newClause = new StringBuffer(strings[0]);
                    newClause.append(guidList.toString()).append(strings[4]);
                    // Groups after the first are preceded by the joiner strings[3].
                    if(isFirstTime == true){
                        isFirstTime = false;
                    } else {
                        scopeClause.append(strings[3]);
                    }
                    scopeClause.append(newClause);
                    guidList = new StringBuffer();
                    lastIndex = 0;
                }
                // Inside a group, GUIDs are separated by strings[2], but no separator goes before
                // the first GUID of a group.
                if(lastIndex > 0){
                    guidList.append(strings[2]);
                }
                guidList.append("").append(currGUID.toString()).append("");
                lastIndex++;
            }
            // Closes the last, partly filled group. It is skipped when there are no sub-scopes,
            // and then scopeClause stays empty.
            if(guidList.length() > 0){
                StringBuffer lastClause = new StringBuffer(strings[0]);

                lastClause.append(guidList.toString()).append(strings[4]);

                if(isFirstTime == true) {
                    isFirstTime = false;
                }
                else {
                    scopeClause.append(strings[3]);
                }

                scopeClause.append(lastClause);
            }

            // The joined groups are wrapped in strings[1] and strings[5] even when no group was
            // written.
            StringBuffer finalClause = new StringBuffer(strings[1]);
            finalClause.append(scopeClause.toString()).append(strings[5]);

            scopeFilter = finalClause.toString();
        }
        return new StringBuilder(strings[6]).append(scopeFilter).toString();
    }

    /**
     * Must be set before compute, which uses it to look up the caller's scopes.
     */
    public void setAuthzHelper(AuthorizationHelper authzHelper) {
        this.authzHelper = authzHelper;
    }


    public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
        this.securityDomainAdministration = securityDomainAdministration;
    }
    /**
     * compute builds a new JdbcTemplate on this source at every call.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    /**
     * Flips the first char of a one-char input with 42, since the condition 0 < 0 is false; longer
     * inputs are returned as they are.
     */
    private static char[] splitMaskedChars(String maskedStr) {
        char[] res = maskedStr.toCharArray();
        if (res.length < 2)
        {
            res[0] ^= ((0 < 0)? 25 : 42);
        }
        return res;
    }
    /**
     * Uses the same position-mod-5 XOR scheme as unmaskColumnString but with its own five keys; it
     * edits the array in place and interns the result.
     */
    private static  String  unmaskString(char[]  charary)  {
        for  (int  i  =  0,  len  =  charary.length;  i  <  len;  i++)  {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 42;
                    break;
            }
            charary[i]  ^=  key;
        }
      return  new  String(charary).intern();
    }

 }

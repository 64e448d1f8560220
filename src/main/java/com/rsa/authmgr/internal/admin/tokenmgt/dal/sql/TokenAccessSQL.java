package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.type.Type;

/**
 * Hibernate-backed token data access. Every query fragment and property name it uses comes from
 * the STRINGS table, which is decoded once when the class is initialised.
 */
final public class TokenAccessSQL extends DataObjectAccessSql<Token> implements TokenAccess
{
	// Logger facility
    private TraceLog logger = TraceLog.getTraceLogger(TokenAccessSQL.class);
    public static int counter ;
	/**
	 * Constructor
	 */
	public TokenAccessSQL()
	{
		super(Token.class);		
	}
	
	/**
	 * Add.
	 *
	 * @param token the token
	 * @return the gUID
	 * @throws InvalidArgumentException
	 * @throws DuplicateDataException
	 */
	@Override
	public GUID add(Token token) throws InvalidArgumentException, DuplicateDataException {
		// Attribute sequence numbers are set before the save, so the stored order follows the
		// iteration order of the collection.
		try {
		    setSequenceForAttributes( token.getAttribtues() );
			return super.save(token);
		} catch (DuplicateDataException e) {
			// On a duplicate, the session is cleared so that the rejected token does not stay
			// attached to it. The exception is then rethrown unchanged.
			getHibernateTemplate().clear();
			throw e;
		}
	}
	
	/**
	 * Search.
	 *
	 * @param filter the filter
	 * @param domainGUID the domain guid
	 * @param scope the scope
	 * @return the collection
	 */
	@Override
	public Collection<Token> search(Filter filter, GUID domainGUID, String scope, int 
			maxResults) {
		// This overload starts at the first result, offset 0.
		return search(filter, domainGUID, scope, maxResults, 0);
	}
		
	/**
	 * Search.
	 *
	 * @param filter the filter
	 * @param domainGUID the domain guid
	 * @param scope the scope
	 * @param maxResults the max results
	 * @return the collection
	 */
	@Override
	public Collection<Token> search(Filter filter, GUID domainGUID, String scope, int 
			maxResults, int firstResult) {
		// When no sort property or order is given, the default sort property and default order
		// from the string table are used.
		return search(filter, domainGUID, scope, maxResults, firstResult, 
			STRINGS[25], 
			STRINGS[24]);
	}
	
	/**
	 * Search.
	 *
	 * @param filter the filter
	 * @param domainGUID the domain guid
	 * @param scope the scope
	 * @param maxResults the max results
	 * @return the collection
	 */
	@Override
	public Collection<Token> search(Filter filter, GUID domainGUID, String scope, 
	    int maxResults, int firstResult, String sortBy, String ascending) {
		
		// Get the list of visible domains. 
		// If the list of visible domains is empty method will return empty set of tokens
		GUID[] visibleSecurityDomains = getVisibleSecurityDomains(STRINGS[23], domainGUID, Filter.empty(), scope);
		// If no security domain is visible, the method returns an empty list without running a
		// query.
		if (visibleSecurityDomains.length == 0) {
			return Collections.emptyList();
		}
		String inCretiria = buildInCriteriaGUIDs(Arrays.asList(visibleSecurityDomains));

		// Default sorting
		if (StringUtils.isEmpty(sortBy)) {
			sortBy = STRINGS[25];		
		}
		
		if (StringUtils.isEmpty(ascending)) {
			ascending = STRINGS[24];
		}
		
		// Any sort property other than the special one is appended to the query text as it is. For
		// that reason it must be a dotted identifier, and the order must be the default value, asc
		// or desc (any case).
		if (!sortBy.equalsIgnoreCase(STRINGS[3])) {
			if (!isPropertyPath(sortBy)) {
				throw new IllegalArgumentException("Invalid sort property: " + sortBy);
			}
			if (!ascending.equals(STRINGS[24]) && !"asc".equalsIgnoreCase(ascending)
					&& !"desc".equalsIgnoreCase(ascending)) {
				throw new IllegalArgumentException("Invalid sort order: " + ascending);
			}
			// The sort clause is added after the domain criteria. The filter-based search then
			// runs with that combined text.
			inCretiria += STRINGS[35] + sortBy + " " + ascending;
			return search(filter, inCretiria, maxResults, firstResult);
		} 
		
		// The special sort property uses its own query. The domain criteria are rewritten by two
		// plain text replacements, and the sort direction is chosen only by whether the order
		// equals the default value.
		inCretiria = StringUtils.replace(StringUtils.replace(inCretiria, STRINGS[37], STRINGS[36]), STRINGS[33], STRINGS[32]);
		if (ascending.equals(STRINGS[24])) {
			inCretiria += STRINGS[34];
		} else {
			inCretiria += STRINGS[39];
		}
		
		return search(
				STRINGS[38], new String[] {},  new Object[] {}, new Type[] {}, 
				inCretiria, Token.class, maxResults, firstResult);
	}
	
	@Override
	public int count(Filter filter, GUID domainGUID, String scope) {
		GUID[] visibleSecurityDomains = getVisibleSecurityDomains(STRINGS[23], domainGUID, Filter.empty(), scope);		
		// As in search, no visible domain gives 0 without querying.
		if (visibleSecurityDomains.length == 0) {
			return 0;
		}
		return count(filter, buildInCriteriaGUIDs(Arrays.asList(visibleSecurityDomains)), null);
	}
	
	/**
	 * Search.
	 *
	 * @param filter the filter
	 * @param maxResults the max results
	 * @return the collection
	 */
	@Override
	public Collection<Token> search(Filter filter, int maxResults, int firstResult) {
		return search(filter, null, maxResults, firstResult);
	}
	
	/**
	 * Search by principal id.
	 *
	 * @param principalId the principal id
	 * @return the collection
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Token> searchByPrincipalId(GUID principalId) {
	
		try {
			
			// Any Hibernate failure is logged and then rethrown as an Error. Callers therefore get
			// an unchecked Error, not a checked exception.
			return search(
				STRINGS[29],
				STRINGS[3], 
				principalId, Hibernate.custom(IMSGUIDType.class), 0);		
			
		} catch (HibernateException e) {
			logger.log(Level.ERROR, STRINGS[2], e);
			throw new Error(STRINGS[2], e);
		}			
	}

	/**
	 * Search by principal id - excludinmg MFAFalback tokens.
	 *
	 * @param principalId the principal id
	 * @return the collection
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Token> searchByPrincipalIdExcludeMFAToken(GUID principalId) {	
		try {
			
			return search(
				STRINGS[4],
				STRINGS[3], 
				principalId, Hibernate.custom(IMSGUIDType.class), 0);		

		} catch (HibernateException e) {
			logger.log(Level.ERROR, STRINGS[2], e);
			throw new Error(STRINGS[2], e);
		}			
	}
	
	/**
	 * Get next token to fetch within the given base GUIDs.
	 *
	 * @param baseGuids 
	 *              the base guids to search in.
	 * @return The {@link Token}              
	 * @throws DataNotFoundException	
	 */
	@Override
	@SuppressWarnings("unchecked")
    public Token getNextToken(Collection<GUID> baseGuids)  
	    throws InsufficientPrivilegeException, DataNotFoundException
    {		
		// The configured day count starts at 0. A missing key or a system failure is only logged,
		// so the search uses the current time. Only a privilege failure stops the method.
		Date currentDate = new Date();
		Filter baseFilter = Filter.equal(STRINGS[3], (String)null); 
		
		// Read the number of days from the configuration service; failures other than privilege errors are only logged
		Integer initialDays = 0;
		try {
			initialDays = getConfigInteger(STRINGS[27]);
		} catch (DataNotFoundException e) {
			if (logger.isEnabled(Level.ERROR)) {
				logger.log(Level.ERROR, e.getMessage());
			}
		} catch (InsufficientPrivilegeException e) {
			logger.log(Level.ERROR, e.getMessage());
			throw e;
		} catch (SystemException e) {
			if (logger.isEnabled(Level.ERROR)) {
				logger.log(Level.ERROR, e.getMessage());
			}
		}
		
		// Example: with 30 configured days, only tokens whose date property is more than 30 days
		// after now can match.
		Date preLoadDate = addDays(currentDate, initialDays);
		// All three conditions must hold. The value property must be exactly -500000, exactly
		// -100000, or greater than 0.
		Filter combinedFilter = Filter.and(
				baseFilter
				, Filter.greater(STRINGS[17], preLoadDate)
				, Filter.or(
						Filter.equal(STRINGS[22], -500000)
						,Filter.equal(STRINGS[22], -100000)
						,Filter.greater(STRINGS[22], 0)
					)
				);

		String sqlCreteria = buildSearchScopesByBaseGuids(baseGuids, Filter.empty(), 
		    STRINGS[15]);
		
		sqlCreteria += STRINGS[26];
						
		// Only one row is requested, so the ordering added to the criteria decides which token is
		// returned.
		Collection<Token> tokensList = search(combinedFilter, 1, sqlCreteria);
		if (tokensList.size() > 0) {
		    // If we've found any token with some criteria we should return the first one
			Token newToken = tokensList.iterator().next();
			if (Token.flag) {
				counter++;
			}
			return newToken;
		} 
		
		logger.log(Level.INFO, STRINGS[28]);
		String operatedGuids = "" ;
		// This builds a space-separated GUID list for the error message. It ends with a trailing
		// space.
		for (Iterator iterator = baseGuids.iterator(); iterator.hasNext();) {
		    GUID operatedGUID = (GUID) iterator.next();
		    operatedGuids = operatedGuids + operatedGUID.toString() + " ";
		}
		throw new DataNotFoundException(STRINGS[19], "", new Object[] 
		     { Token.class.getName(), operatedGuids });
    }
  
	/**
	 * Get available software tokens within the given base GUIDs.
	 *
	 * @return collection of Tokens              
	 */
	@Override
	@SuppressWarnings("unchecked")
    public Collection<Token> getAvailableSoftwareTokens(Collection<GUID> baseGuids, int maxResults, 
        Filter filter) 
    throws DataNotFoundException
    {		
		
		// Unlike getNextToken, this uses the current time with no configured offset, and it also
		// requires the value property to equal 4.
		Date currentDate = new Date();
		Filter baseFilter = Filter.equal(STRINGS[3], (String)null); 
		Filter valueFilter = Filter.equal(STRINGS[18], 4); 
		Filter combinedFilter = Filter.and(
			baseFilter
			, Filter.greater(STRINGS[17], currentDate)
			, valueFilter 
			, Filter.or(
					Filter.equal(STRINGS[22], -500000)
					,Filter.equal(STRINGS[22], -100000)
					,Filter.greater(STRINGS[22], 0)
				)
			);
		
		// A caller filter is ANDed in only when it is non-null and not empty.
		if (filter != null && !filter.checkEmpty()) {
			combinedFilter = Filter.and(combinedFilter, filter);
		}
		
		String sqlCreteria = buildSearchScopesByBaseGuids(baseGuids, Filter.empty(), STRINGS[15]);
		
		sqlCreteria += STRINGS[20];
		
		// Up to maxResults tokens are returned. An empty result is reported by throwing, never by
		// returning an empty collection.
		Collection<Token> tokensList = search(combinedFilter, maxResults, sqlCreteria);
		if (tokensList.size() > 0) {
		    // Return all tokens found
			return tokensList;
		} 

		// Log and report that nothing was found
		logger.log(Level.INFO, STRINGS[21]);
		String operatedGuids = "" ;
		for (Iterator iterator = baseGuids.iterator(); iterator.hasNext();) {
		    GUID operatedGUID = (GUID) iterator.next();
		    operatedGuids = operatedGuids + operatedGUID.toString() + " ";
		}
		throw new DataNotFoundException(STRINGS[19], STRINGS[5], new Object[] 
		     { Token.class.getName(), operatedGuids });
    }

	@Override
	@SuppressWarnings({ "unchecked" })
	public Token lookupBySerialNumber(String serialNumber) throws DataNotFoundException {
	    Collection<Token> tokens = search(
			STRINGS[31],
			STRINGS[25], 
			serialNumber, Hibernate.STRING, 0);					
		// No match throws DataNotFoundException. When there are several matches, the first one
		// returned by the query is used.
		if (tokens.size() == 0) {
			String msg = STRINGS[30] + serialNumber;
			logger.log(Level.INFO, msg);
			throw new DataNotFoundException(msg, STRINGS[5], new Object[] 
					{ Token.class.getName(), new Long(serialNumber) });
		}
		return tokens.iterator().next();
	}

	@Override
	public void moveTokens(GUID sourceGUID, GUID targetGUID) {
			// With a target, the statement takes the target id first and the source id second.
			// Without a target, a different statement is run that takes only the source id.
			if ( targetGUID != null ) {
				getJdbcTemplate().update(
					STRINGS[1], 
						new String [] { targetGUID.getId(), sourceGUID.getId() });
			} else {
				getJdbcTemplate().update(
					STRINGS[0], 
						new String [] { sourceGUID.getId() });
			}
	}
	
	@Override
    public Collection<?>[] getTokenStatistics(Collection<GUID> baseGuids) {
        // Each of the 13 slots is a HashSet. A token found under several base GUIDs therefore
        // appears in each slot at most once, as judged by equals and hashCode.
        Collection[] result = new Collection[13];
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = new HashSet<Token>();
        }

		for (final Iterator<GUID> iterator = baseGuids.iterator(); iterator.hasNext();) {
			GUID baseGuid = iterator.next();

			result[0].addAll(search(Filter.like(STRINGS[3], ""),
			        baseGuid, STRINGS[15], 0));

			Filter filterByNullValue = Filter.and(
					Filter.equal(STRINGS[3], (String)null),
					Filter.equal(STRINGS[11], false));
			result[1].addAll(search(filterByNullValue, baseGuid,
					STRINGS[15], 0));

			// Time is read again for each base GUID. The expired, expiring-soon and later date
			// checks in one pass all use this same instant.
			Date expTime = Calendar.getInstance().getTime();
			result[2].addAll(search(Filter.less(STRINGS[17], expTime),
					baseGuid, STRINGS[15], 0));

			// 90 days * 24 hrs * 60 min * 60 sec * 1000 millis = 7,776,000,000 millis
			long ninetyDaysLater = expTime.getTime() + 7776000000L;
			Date expiringSoonTime = new Date(ninetyDaysLater);
			result[3].addAll(search(Filter
					.and(Filter.greater(STRINGS[17], expTime), Filter.less(
							STRINGS[17], expiringSoonTime)),
					baseGuid, STRINGS[15], 0));

			result[4].addAll(search(Filter.equal(STRINGS[11], true),
					baseGuid, STRINGS[15], 0));

			result[5].addAll(search(Filter.and(Filter.like(STRINGS[3],
					""), Filter.equal(STRINGS[11], false)),
					baseGuid, STRINGS[15], 0));

			result[6].addAll(search(Filter.equal(STRINGS[12], true),
					baseGuid, STRINGS[15], 0));

			result[7].addAll(search(Filter.equal(STRINGS[14], 2),
					baseGuid, STRINGS[15], 0));
			
			result[8].addAll(search(Filter.equal(STRINGS[14], 1),
					baseGuid, STRINGS[15], 0));
			
			result[11].addAll(search(Filter.equal(STRINGS[14], 5),
					baseGuid, STRINGS[15], 0));
			
			result[12].addAll(search(Filter.equal(STRINGS[14], 4),
					baseGuid, STRINGS[15], 0));
			
			result[9].addAll(search(Filter
					.and(Filter.greater(STRINGS[16], expTime),
					Filter.equal(STRINGS[13], true)),
					baseGuid, STRINGS[15], 0));
		}
		return result;
	}	

    @Override
    public void update(Token token) throws ConcurrentUpdateException, DataNotFoundException,
        DuplicateDataException, InvalidArgumentException {

        // The runtime last-update time is refreshed before the update is written.
        token.touchRuntimeLastUpdateDtm();
        super.update(token);
    }


    
    /**
     * Find the extension token object by the given serial number.
     * 
     * @param serialNumber
     *            The serial number of the extension token.
     * @return The extension token object if it could be found.
     * @throws DataNotFoundException
     *             The extension token could not be found.
     */
	@Override
	@SuppressWarnings({ "unchecked" })
	public Token lookupExtensionTknBySerialNumber(String serialNumber) throws DataNotFoundException {
	    Collection<Token> tokens = search(
			STRINGS[7],
			STRINGS[8], 
			serialNumber, Hibernate.STRING, 0);					
		// Same rule as lookupBySerialNumber: no match throws, and otherwise the first match is
		// returned.
		if (tokens.size() == 0) {
			String msg = STRINGS[6] + serialNumber;
			logger.log(Level.INFO, msg);
			throw new DataNotFoundException(msg, STRINGS[5], new Object[] 
					{ Token.class.getName(), new Long(serialNumber) });
		}
		return tokens.iterator().next();
	}

	/**
	 * Gets the config integer.
	 *
	 * @param key the key
	 * @return the config integer
	 * @throws DataNotFoundException the data not found exception
	 */
	private Integer getConfigInteger(final String key) throws DataNotFoundException, InsufficientPrivilegeException, SystemException {
		// The configuration is read under the system identity, not the caller's. Privilege and
		// not-found failures are rethrown as they are, and every other failure is wrapped in a
		// SystemException.
		final ConfigurationService configurationService = (ConfigurationService) 
			ComponentUtils.getBean(STRINGS[9]);
		
		final String deploymentId = IMSGUID.DEPLOYMENT_ID.getId();
		try {
			return (Integer) SecurityContext.doAsSystem(new TokenAccessSQLClosure(this, configurationService, deploymentId, key)).get(key);
		} catch (InsufficientPrivilegeException e) {
			if (logger.isEnabled(Level.ERROR)) {
				logger.log(Level.ERROR, e.getMessage());
			}
			throw e;
		} catch (DataNotFoundException e) {
			if (logger.isEnabled(Level.ERROR)) {
				logger.log(Level.ERROR, e.getMessage());
			}
			throw e;
		} catch (Exception e) {
			if (logger.isEnabled(Level.ERROR)) {
				logger.log(Level.ERROR, e.getMessage());
			}
			throw new SystemException(STRINGS[10], e);
		}
	}
	
    /**
     * Adds the days.
     * 
     * @param startDate the start date
     * @param numDaysToAdd the numDaysToAdd
     * 
     * @return the calculated date
     */
	private Date addDays(Date startDate, int numDaysToAdd) {
		// Days are added through the calendar, so the result rolls over month and year ends, and a
		// negative count moves the date back. Example: adding 3 days to the 30th of a 31-day month
		// gives the 2nd of the next month.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		cal.add(GregorianCalendar.DAY_OF_MONTH, numDaysToAdd);
		return cal.getTime();
	}

	/**
	 * Checks that the name is a (possibly dotted) property path.
	 *
	 * @param name the property name
	 * @return true if the name consists of identifier parts separated by dots
	 */
	private static boolean isPropertyPath(String name) {
		// Empty names, names with a leading or trailing dot, and names with an empty segment are
		// all rejected. Examples: "a.b" passes, while ".a", "a." and "a..b" fail.
		if (name.length() == 0 || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
			return false;
		}
		for (char c : name.toCharArray()) {
			// Every character other than a dot must be a Java identifier part. So "a b" and "a;b"
			// fail, but digits are accepted in any position.
			if (c != '.' && (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))) {
				return false;
			}
		}
		return true;
	}

	/**
     * Sets the sequence of each attribute to its position in the collection.
     * 
     * @param attrs A collection of attributes.
     */
    private void setSequenceForAttributes(Collection<TokenAttribute> attrs) {
        // A null collection is left alone and nothing is numbered.
        if (attrs == null)
            return;
        TokenAttribute[] array = attrs.toArray(new TokenAttribute[attrs.size()]);
        // Sequences are 0-based and follow the iteration order of the collection. Example: three
        // attributes get 0, 1 and 2.
        for (int ii = 0; ii < attrs.size(); ii++) {
            array[ii].setSequence(ii);
        }
    }	    

	// Encoded string table, decoded once at class initialization
	private static final String[] STRINGS = {decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare(""))};

	/**
	 * A one-character input is XORed with 6 here, and then again with 32 at position 0 in decode.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 6;
		}
		return chars;
	}

	/**
	 * The array is decoded in place. The key repeats every five characters: 32, 57, 56, 28, 6.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 6;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

package com.rsa.ims.sso.liberty.encoding;

import com.rsa.common.uri.UriUtil;
import com.rsa.ims.common.uri.UriFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parameters extracted from a message URI
 */
public class ParameterMap
{
	/** Parameter map */
	private Map parameters;

	/** URI factory */
	private UriFactory uriFactory;

	/** Liberty date format */
	private DateFormat dateFormat;

	/** The query string */
	private String queryString;

	/**
	 * Construct a new parameter map
	 * @param queryString query string
	 * @param uriFactory URI factory
	 */
	@SuppressWarnings("unchecked")
	public ParameterMap(String queryString, UriFactory uriFactory)
	{
		super();
		this.queryString = queryString;
		// Each parameter name maps to a String array; the getters below use only the first value.
		this.parameters = UriUtil.parseParameters(queryString);
		this.uriFactory = uriFactory;
		// Dates are parsed as second-precision times in GMT, e.g. 2000-01-02T03:04:05 is read as
		// UTC; a trailing zone letter is not part of the pattern.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Return the parameters
	 * @return map
	 */
	public Map getParameters()
	{
		return parameters;
	}

	/**
	 * Set the parameters
	 * @param parameters new parameters
	 */
	public void setParameters(Map parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Return the URI factory
	 * @return factory
	 */
	public UriFactory getUriFactory()
	{
		return uriFactory;
	}

	/**
	 * Set the URI factory
	 * @param uriFactory factory
	 */
	public void setUriFactory(UriFactory uriFactory)
	{
		this.uriFactory = uriFactory;
	}

	/**
	 * Return the date format
	 * @return format
	 */
	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Set the date format
	 * @param dateFormat format
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	/**
	 * Return a required parameter
	 * @param name parameter name
	 * @return value
	 * @throws EncodingException if parameter not present
	 */
	public String getRequiredString(String name)
		throws EncodingException
	{
		// A name that is present with an empty array counts as missing.
		String[] values = (String[])parameters.get(name);
		if (values != null && values.length > 0)
		{
			return values[0];
		}

		throw new EncodingException("Missing parameter: " + name);
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @return value or null
	 */
	public String getString(String name)
	{
		return getString(name, null);
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @param defValue default value
	 * @return value or default
	 */
	public String getString(String name, String defValue)
	{
		String[] values = (String[])parameters.get(name);
		if (values != null && values.length > 0)
		{
			return values[0];
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Return an optional list of parameters
	 *
	 * @param name parameter name
	 * @return String[] or null
	 */
	public String[] getStrings(String name)
	{
		String parms = getString(name);
		String[] values = null;
		if (parms != null)
		{
			// Values are split on single spaces; runs of spaces yield no empty tokens, so "a  b"
			// gives two values, and an all-space value gives an empty array rather than null.
			StringTokenizer tokens = new StringTokenizer(parms, " ");
			values = new String[tokens.countTokens()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = tokens.nextToken();
			}
		}
		return values;
	}

	/**
	 * Returns a list of required parameters
	 * @param name the parameter name
	 * @return name list
	 * @throws EncodingException on encoding error
	 */
	public String[] getRequiredStrings(String name)
		throws EncodingException
	{
		// Only an absent parameter throws; a present but all-space value returns an empty array.
		String[] values = getStrings(name);
		if (values == null)
		{
			throw new EncodingException("Missing value for " + name);
		}
		return values;
	}

	/**
	 * Return a required URI
	 * @param name parameter name
	 * @return value
	 * @throws EncodingException if parameter not present
	 */
	public URI getRequiredURI(String name)
		throws EncodingException
	{
		String value = getRequiredString(name);
		try
		{
			// Throws NullPointerException when no URI factory has been set.
			return uriFactory.getURI(value);
		}
		catch (URISyntaxException ex)
		{
			throw new EncodingException("Invalid URI " + value, ex);
		}
	}

	/**
	 * Return an optional URI
	 * @param name parameter name
	 * @return value or null
	 * @throws EncodingException if invalid URI
	 */
	public URI getURI(String name)
		throws EncodingException
	{
		return getURI(name, null);
	}

	/**
	 * Return an optional URI
	 * @param name parameter name
	 * @param defValue default
	 * @return value or default
	 * @throws EncodingException if invalid URI
	 */
	public URI getURI(String name, URI defValue)
		throws EncodingException
	{
		String value = getString(name);
		if (value != null)
		{
			try
			{
				return uriFactory.getURI(value);
			}
			catch (URISyntaxException ex)
			{
				throw new EncodingException("Invalid URI " + value, ex);
			}
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Return an optional list of URIs
	 * @param name parameter name
	 * @return URI[] or null
	 * @throws EncodingException if invalid URI
	 */
	public URI[] getURIs(String name)
		throws EncodingException
	{
		String values = getString(name);
		if (values != null)
		{
			try
			{
				StringTokenizer tokens = new StringTokenizer(values, " ");
				URI[] uris = new URI[tokens.countTokens()];
				for (int i = 0; i < uris.length; i++)
				{
					String uriValue = tokens.nextToken();
					uris[i] = uriFactory.getURI(uriValue);
				}
				return uris;
			}
			catch (URISyntaxException ex)
			{
				// One bad entry fails the whole list, and the message quotes the entire value.
				throw new EncodingException("Invalid URI " + values, ex);
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @return value or null
	 */
	public Boolean getBoolean(String name)
		throws EncodingException
	{
		return getBoolean(name, null);
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @param defValue default value
	 * @return value or default
	 */
	public Boolean getBoolean(String name, Boolean defValue)
		throws EncodingException
	{
		String value = getString(name);
		if (value != null)
		{
			// Only "true" or "false" in any case are accepted; "1", "yes" or an empty value throw
			// rather than falling back to the default.
			if ("true".equalsIgnoreCase(value))
			{
				return Boolean.TRUE;
			}
			else if ("false".equalsIgnoreCase(value))
			{
				return Boolean.FALSE;
			}
			else
			{
				throw new EncodingException("Invalid boolean value " + value);
			}
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @return value or null
	 */
	public Integer getInteger(String name)
		throws EncodingException
	{
		return getInteger(name, null);
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @param defValue default value
	 * @return value or default
	 */
	public Integer getInteger(String name, Integer defValue)
		throws EncodingException
	{
		String value = getString(name);
		if (value != null)
		{
			try
			{
				// Values beyond the int range fail to parse and are reported as invalid.
				return Integer.valueOf(value);
			}
			catch (NumberFormatException ne)
			{
				throw new EncodingException("Invalid numeric value " + value);
			}
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Return a required parameter
	 * @param name parameter name
	 * @return value
	 * @throws EncodingException if parameter not present
	 */
	public Integer getRequiredInteger(String name)
		throws EncodingException
	{
		Integer value = getInteger(name);
		if (value == null)
		{
			throw new EncodingException("Missing value for " + name);
		}
		return value;
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @return value or null
	 */
	public Date getDate(String name)
		throws EncodingException
	{
		return getDate(name, null);
	}

	/**
	 * Return an optional parameter
	 * @param name parameter name
	 * @param defValue default value
	 * @return value or default
	 */
	public Date getDate(String name, Date defValue)
		throws EncodingException
	{
		String value = getString(name);
		if (value != null)
		{
			try
			{
				// SimpleDateFormat is not thread-safe, so one map must not parse dates from
				// several threads at once.
				return dateFormat.parse(value);
			}
			catch (ParseException ne)
			{
				throw new EncodingException("Invalid date value " + value);
			}
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Return a required parameter
	 * @param name parameter name
	 * @return value
	 * @throws EncodingException if parameter not present
	 */
	public Date getRequiredDate(String name)
		throws EncodingException
	{
		Date value = getDate(name);
		if (value == null)
		{
			throw new EncodingException("Missing value for " + name);
		}
		return value;
	}

	/**
	 * Return the query string
	 * @return query string
	 */
	public String getQueryString()
	{
		return queryString;
	}

}

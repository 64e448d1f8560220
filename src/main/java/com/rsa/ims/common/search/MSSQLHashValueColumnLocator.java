package com.rsa.ims.common.search;

import com.rsa.ims.common.DatabaseMetadata;

import java.util.Locale;

/**
 * This class contains the logic for applying an additional WHERE filter on
 * "hashed" columns. The query parameter has to be transformed first using HASHBYTES()
 * in order to be able to compare against the stored SHA1 hash
 */
public class MSSQLHashValueColumnLocator extends HashedValueColumnLocator
{
	// SHA1 hash of the upper-cased parameter, converted to BINARY(20).
	public static final String HASHBYTES_SHA1 = " CONVERT(BINARY(20), HASHBYTES('SHA1', UPPER(?))) ";

	@Override
	public boolean isHashedColumn(String fullyQualifiedColumnName)
	{
		// Hashed columns are reported only on SQL Server; on other databases the plain column
		// comparison is used.
		if (!DatabaseMetadata.isMsSql())
		{
			return false;
		}
		return super.isHashedColumn(fullyQualifiedColumnName);
	}

	@Override
	public String getParameterizedQueryForValue(String fullyQualifiedColumnName, String operation)
	{
		StringBuilder sb = new StringBuilder();
		// Map keys must be upper-case fully qualified names, as in the defaults. An unknown column
		// makes the text begin with "null".
		String column = map.get(fullyQualifiedColumnName
				.toUpperCase(Locale.ENGLISH));
		sb.append(column).append(' ').append(operation).append(
				HASHBYTES_SHA1);
		return sb.toString();
	}
}

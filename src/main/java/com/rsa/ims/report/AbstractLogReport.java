package com.rsa.ims.report;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.reportframework.common.TimePeriod;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for log reports. validate requires a TIME_PERIOD parameter that is not of the 'Never' type,
 * and rejects a range whose end is before its start.
 */
public abstract class AbstractLogReport extends ReportBase
{
  /**
   * Parameter key whose value must be a TimePeriod; validate rejects null.
   */
  protected static final String TIME_PERIOD      = "TIME_PERIOD";

  /**
   * Column widths in bytes, intended for trimBasedOnBytes.
   */
  protected static final int    KEY_COLUMN_SIZE  = 50;
  protected static final int    MSG_COLUMN_SIZE  = 512;

  /**
   * Matches only an uppercase FROM that stands as a whole word. "FROM_DATE" does not match because
   * the underscore counts as a word character, and a lowercase "from" does not match either.
   */
  private static final Pattern  FROM_KEYWORD     = Pattern.compile("\\bFROM\\b");

  /** {@inheritDoc} */
  @Override
  public void validate()
    throws InvalidArgumentException,
      InsufficientPrivilegeException
  {
    // A parameter of another type makes this cast throw ClassCastException, not
    // InvalidArgumentException.
    final TimePeriod timePeriod = (TimePeriod) getParameterValue(TIME_PERIOD);

    if (null == timePeriod)
    {
      throw new InvalidArgumentException("Duration must be specified for this report",
                                         "REPORT_DATE_RANGE_REQUIRED");
    }
    // type 10 is the 'Never' period
    if (timePeriod.getType() == 10)
    {
      throw new InvalidArgumentException("'Never' is not a valid duration for this report.",
                                         "REPORT_NEVER_NOT_ALLOWED");
    }

    final Date fromDate = timePeriod.getDate1();
    final Date toDate = timePeriod.getDate2();

    // Open-ended ranges, with either date null, pass. Equal dates are allowed.
    if (null != fromDate && null != toDate && toDate.before(fromDate))
    {
      throw new InvalidArgumentException("Invalid date range specified", "REPORT_FROM_DATE_AFTER_TO_DATE");
    }

  }


  /** {@inheritDoc} */
  @Override
  public boolean requireTransaction()
  {
    return false;
  }


  /**
   * Use regular expressions to construct a Counting Select statement
   * 
   * @param query
   *          current query string
   */
  public String createSelectCountString(String query)
  {
    // Replaces the column list between "SELECT" (6 characters) and the first whole word "FROM" with count(*).
    // For example, "SELECT a, b FROM t" becomes "SELECT count(*) FROM t". The query must start
    // with a 6-character keyword and contain an uppercase "FROM", else the index is -1 and
    // substring throws. The column list is replaced by position, not matched as text.
    final Matcher fromMatcher = FROM_KEYWORD.matcher(query);
    // find(6) resets the matcher and searches from index 6. The match is the first whole-word FROM
    // after the keyword, even when it sits inside a subquery in the column list.
    final int fromIndex = fromMatcher.find(6) ? fromMatcher.start() : -1;
    return query.substring(0, 6) + " count(*) " + query.substring(fromIndex);
  }


  /**
   * Verify if the string exceeds the number of bytes.If so converts it to byte array and gets corrected string for the
   * given no of bytes is obtained. Again generates the string from the corrected byte array.
   * 
   * @param str
   *          string to be used for operation
   * @param byteSize
   *          no of bytes trimmed string can occupy
   * @throws UnsupportedEncodingException
   */
  public String trimBasedOnBytes(String str,
                                 int byteSize)
    throws UnsupportedEncodingException
  {

    // The limit counts UTF-8 bytes, not characters. For example, "é" is one character but two
    // bytes, so 30 of them need 60 bytes.
    byte[] bytes = str.getBytes("UTF-8");
    if (bytes.length > byteSize)
    {
      // Cutting at a byte count can split a multi-byte character; the decoder replaces the partial
      // tail with a replacement character.
      String bytesNewString = new String(bytes,
                                         0,
                                         byteSize,
                                         "UTF-8");// bytes occupied by the new string

      // Drops the last character to remove that possible replacement character. A cut that landed
      // on a character boundary loses one valid character too. The result is at most byteSize
      // bytes. A byteSize of 0 gives an empty decode, and substring(0, -1) throws.
      str = new String(bytesNewString.substring(0,
                                                bytesNewString.length() - 1));// return a String corrected based on the
                                                                              // byte size
    }
    return str;// return the String generate
  }

}

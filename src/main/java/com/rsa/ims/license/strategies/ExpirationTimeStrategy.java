/*
 * Checks license expiry by finding the latest expiration date in the given strategies' data. That
 * date is compared with today to give a result, or formatted together with today's date into a
 * metrics map. Both public methods share findLatestDate and the static string table, which
 * supplies the date pattern, the data key, the result messages and the metric keys. Any failure,
 * including a parse error, is rethrown as LicenseStrategyException carrying only the original
 * message.
 */
package com.rsa.ims.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.StrategyEvaluator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpirationTimeStrategy
  implements StrategyEvaluator
{
  private static final String strategyName = decodeStrings(xorChars(""));
  private static final String strategyId = decodeStrings(xorChars(""));
  private static final String strategyVersion = decodeStrings(xorChars(""));
  private static String[] decodedStrings = { 
    decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")), 
    decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")), 
    decodeStrings(xorChars("")), decodeStrings(xorChars("")) };

  public LicenseCheckResult evaluateStrategy(GUID licenseID, String regKey, String version, List<Strategy> strategiesList)
    throws LicenseStrategyException
  {
    try
    {
      Date latestExpDate = findLatestDate(strategiesList);

      Calendar cal = Calendar.getInstance();
      Date today = cal.getTime();

      // Calendar field 5 is Calendar.DATE, so the warning point is 30 days before the latest
      // expiry. Adding 60 then puts the error point 30 days after it: for an expiry on day 100,
      // these are day 70 and day 130.
      cal.setTime(latestExpDate);
      cal.add(5, -30);
      Date warningDate = cal.getTime();

      cal.add(5, 60);
      Date errorDate = cal.getTime();

      // The later error point is tested first, because any day past it is also past the warning
      // point.
      if (today.after(errorDate)) {
        return new LicenseCheckResult(1, getClass().getName(), decodedStrings[7]);
      }if (today.after(warningDate)) {
        return new LicenseCheckResult(2, getClass().getName(), decodedStrings[8]);
      }
      // Code 0 is returned when today is on or before the warning point, since after() is strict.
      return new LicenseCheckResult(0);
    }
    catch (Exception e) {
      throw new LicenseStrategyException(e.getMessage());
    }
  }

  public Map<String, Object> generateMetrics(GUID licenseID, String regKey, String version, List<Strategy> strategiesList) throws LicenseStrategyException
  {
    try {
      Date latestExpDate = findLatestDate(strategiesList);

      // The default date format is cast to SimpleDateFormat so that the same pattern
      // findLatestDate parses with can be applied here.
      SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance();
      sdf.applyPattern(decodedStrings[3]);
      Map metrics = new HashMap();
      metrics.put(decodedStrings[1], strategyName);
      metrics.put(decodedStrings[4], strategyId);
      metrics.put(decodedStrings[0], decodedStrings[6]);
      metrics.put(decodedStrings[5], decodedStrings[2]);
      metrics.put(decodedStrings[6], sdf.format(latestExpDate));
      Date now = Calendar.getInstance().getTime();
      metrics.put(decodedStrings[2], sdf.format(now));
      return metrics; } catch (Exception e) {
      throw new LicenseStrategyException(e.getMessage());
    }
  }

  private Date findLatestDate(List<Strategy> strategiesList)
    throws ParseException
  {
    SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance();
    sdf.applyPattern(decodedStrings[3]);

    Date latestExpDate = null;
    // An empty list leaves the result null, which makes the callers' date handling fail and
    // surface as LicenseStrategyException. When dates are equal, the first one is kept.
    for (Strategy strategy : strategiesList)
    {
      Map data = strategy.getData();
      Date expDate = sdf.parse((String)data.get(decodedStrings[9]));
      if ((latestExpDate == null) || (expDate.after(latestExpDate))) {
        latestExpDate = expDate;
      }
    }
    return latestExpDate;
  }

  public String getName()
  {
    return strategyName;
  }

  public String getId()
  {
    return strategyId;
  }

  public String getVersion()
  {
    return strategyVersion;
  }

  private static char[] xorChars(String cipherText) {
    char[] s = cipherText.toCharArray();
    if (s.length < 2) {
      s[0] = ((char)(s[0] ^ 0x67));
    }
    return s;
  }

  private static String decodeStrings(char[] plainTextChars) {
    for (int i = 0; plainTextChars.length > i; i++) {
      plainTextChars[i] = ((char)(plainTextChars[i] ^ (i % 5 == 0 ? '\021' : i % 5 == 1 ? '9' : i % 5 == 2 ? '[' : i % 5 == 3 ? 'V' : 'g')));
    }
    return new String(plainTextChars).intern();
  }
}

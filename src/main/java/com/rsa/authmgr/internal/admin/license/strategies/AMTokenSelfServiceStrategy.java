/*
 * Implements an Enablement-type license strategy that passes when any supplied feature strategy
 * carries, under a fixed data key, a value that parses as true. All its text except the id comes
 * from the strings table, decoded once at class initialization through toCharBuffer and
 * decodeString. evaluateStrategy reads AMUserCountStrategy's static skipChecks flag, which decides
 * whether the first element is fetched before hasNext is checked and whether warnings and errors
 * are logged. generateMetrics ignores its inputs and returns a new map built from table entries.
 */
package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategy;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AMTokenSelfServiceStrategy implements LicenseStrategy {
   public static final String MYID = "";
   private static TraceLog logger = TraceLog.getTraceLogger(AMTokenSelfServiceStrategy.class);
   /**
    * Index order matters: entry 2 is the name, 10 the version, 7 the data key, and 8 and 9 the
    * warning and error messages.
    */
   private static final String[] strings = new String[]{
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer("")),
      decodeString(toCharBuffer(""))
   };

   public String getName() {
      return strings[2];
   }

   public String getId() {
      return "";
   }

   public String getVersion() {
      return strings[10];
   }

   /**
    * Only featureStrategies is consulted. For flags "no", "true", the first fails parseBoolean and
    * the second returns PASS, with later elements never read. Running out of elements returns
    * FAIL. An exception, for example a null list or a non-String value, becomes
    * LicenseStrategyException with its message only.
    */
   public LicenseCheckResult evaluateStrategy(GUID featureGuid, String macAddressFlag, String userCountString, List<Strategy> featureStrategies) throws LicenseStrategyException {
      boolean skipChecks = AMUserCountStrategy.skipChecks;

      try {
         Iterator iterator = featureStrategies.iterator();
         // when set, the first element is taken without a hasNext() check
         boolean checkNext = !skipChecks;

         // Each iteration either tests hasNext or consumes one element, depending on checkNext.
         // With skipChecks set, the first element is consumed untested, so an empty list throws
         // inside the try block.
         while(true) {
            if (checkNext) {
               if (!iterator.hasNext()) {
                  if (logger.isEnabled(Level.WARN) && !skipChecks) {
                     logger.log(Level.WARN, strings[8]);
                  }

                  return new LicenseCheckResult(LicenseCheckResult.ResultCode.FAIL);
               }

               checkNext = false;
            } else {
               Strategy fs = (Strategy)iterator.next();
               String strValue = (String)fs.getData().get(strings[7]);
               if (Boolean.parseBoolean(strValue)) {
                  return new LicenseCheckResult(LicenseCheckResult.ResultCode.PASS);
               }

               checkNext = true;
            }
         }
      } catch (Exception e) {
         if (logger.isEnabled(Level.ERROR) && !skipChecks) {
            logger.log(Level.ERROR, strings[9]);
         }

         throw new LicenseStrategyException(e.getMessage());
      }
   }

   public Map<String, Object> generateMetrics(GUID featureGuid, String macAddressFlag, String userCountString, List<Strategy> systemStrategies) throws LicenseStrategyException {
      try {
         // Entries 0 and 2 each serve as both a key and a value. If two keys decode to the same
         // text, the later put replaces the earlier one.
         Map<String, Object> metricStrategies = new HashMap();
         metricStrategies.put(strings[4], strings[2]);
         metricStrategies.put(strings[6], "");
         metricStrategies.put(strings[3], strings[0]);
         metricStrategies.put(strings[1], strings[2]);
         metricStrategies.put(strings[0], strings[0]);
         metricStrategies.put(strings[2], strings[5]);
         return metricStrategies;
      } catch (Exception e) {
         throw new LicenseStrategyException(e.getMessage());
      }
   }

   public LicenseStrategyType getType() {
      return LicenseStrategyType.Enablement;
   }

   // first step of decoding an embedded string constant
   private static char[] toCharBuffer(String value) {
      // Only single-character constants are altered here, by an XOR matching decodeString's last
      // key slot.
      char[] chars = value.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 80);
      }

      return chars;
   }

   // XOR-decodes an embedded string constant with a repeating five-value key
   private static String decodeString(char[] chars) {
      int length = chars.length;

      // The key slot is i % 5, so index 12 uses slot 2. Decoding happens in place on the supplied
      // buffer.
      for(int i = 0; length > i; ++i) {
         byte key;
         switch(i % 5) {
         case 0:
            key = 63;
            break;
         case 1:
            key = 115;
            break;
         case 2:
            key = 30;
            break;
         case 3:
            key = 60;
            break;
         default:
            key = 80;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}

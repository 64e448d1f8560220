package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

/**
 * filter visitor class that checks if lockoutFlag is specified and extracts its value.
 *
 */
public class FilterIsLockout extends AbstractFilterVisitor
{
  private boolean lockout = false;
  
  private boolean lockoutValue = false;
      
  private final Filter filter;
  
  public FilterIsLockout(Filter aFilter)
  {
    // The filter is scanned once here, so the getters are valid as soon as construction finishes.
    filter = (Filter) aFilter.accept(this);
  }

  
  @Override
  public Object visitSimple(Simple simple)
  {
    // Attribute match ignores case; with repeated occurrences the last visited value is kept.
    if (simple.attr.equalsIgnoreCase("LOCKOUT_FLAG") )
      {
        lockout = true;
        // The value must be a Boolean; another type throws ClassCastException, and null fails on
        // unboxing.
        lockoutValue = (Boolean) simple.value;
      }
    return simple;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return FilterPrinter.toString(filter);
  }

  /**
   * Returns true if the a lockout flag is specified in the filter.
   * @return true if the a lockout flag is specified in the filter.
   */
  public boolean isLockoutFlagUsed()
  {
    return lockout;
  }

  /**
   * Returns parsed value if filter specified value else returns false.
   *
   * @return parsed value if filter specified value.
   */
  public boolean getLockoutFlagValue()
  {
    return lockoutValue;
  }
}

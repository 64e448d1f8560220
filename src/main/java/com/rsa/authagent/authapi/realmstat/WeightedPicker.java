/*
 * Holds parallel arrays of values and their byte weights, and hands out values in a weighted
 * rotation. add, remove and setWeight keep totalWeight equal to the sum of the active weights, and
 * reset gives every entry one remaining pick. pickWeighted draws among entries with remaining
 * picks, skipping the previously returned index unless exactly two entries exist. It refills
 * remaining from weights when the draw pool is empty. next is the entry point: it handles zero or
 * one entry itself and otherwise clears the exclusion before drawing.
 */
package com.rsa.authagent.authapi.realmstat;

import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.logger.AgentDebugger;

import java.util.Random;

/**
 * This class picks items from the array with relative frequencies.
 */

public class WeightedPicker
{
  private int weights[];

  private int remaining[];

  private int values[];

  private int size;

  private int totalWeight;

  private int remainingTotal;

  private int lastIndex;

  /**
   * Shared by all instances and created by the first constructor call.
   */
  private static Random random;

  public WeightedPicker(int cap)
  {
    if (random == null)
      random = new Random();
    weights = new int[cap];
    remaining = new int[cap];
    values = new int[cap];
    if (cap <= 1) {
	AgentDebugger.trace(AuthSessionFactory.A_B_C_D("")+cap+AuthSessionFactory.A_B_C_D(""));
    }
    size = 0;
    totalWeight = 0;
    lastIndex = 0;
  }

  /**
   * There is no bounds check, so adding past the constructor's capacity throws
   * ArrayIndexOutOfBoundsException.
   */
  public void add(byte weight, int val)
  {
    weights[size] = weight;
    values[size] = val;
    totalWeight += weights[size++];
  }

  public void remove(int index)
  {
    // The argument is a value, not a position; it is translated to its index first, and -1 makes
    // the call a no-op.
    index = indexOf(index);
    if (index >= size || index < 0)
      return;
    totalWeight -= weights[index];
    size--;
    for (; index < size; index++) {
      weights[index] = weights[index + 1];
      values[index] = values[index + 1];
    }
  }

  public void reset()
  {
    for (int i = 0; i < size; i++)
      remaining[i] = 1;
    remainingTotal = size;
  }

  public int next()
  {
    if (size < 1) {
      return -1;
    }
    if (size == 1) {
      lastIndex = 0;
      return values[lastIndex];
    }

    // Setting lastIndex to size means no entry is excluded from this draw.
    lastIndex = size;
    return pickWeighted();
  }

  public int pickWeighted()
  {
    try {
      if (size < 2)
        return next();
      int rest = remainingTotal;
      // With exactly two entries the last pick is not excluded, so the same value can be returned
      // twice in a row.
      if (lastIndex < size) {
        if (size != 2)
          rest = rest - remaining[lastIndex];
      }

      // refill the remaining counts from the weights once they are used up
      if (rest <= 0) {
        remainingTotal = 0;
        for (int i = 0; i < size; i++) {
          remaining[i] = weights[i];
          remainingTotal += remaining[i];
        }
	AgentDebugger.traceNormal(AuthSessionFactory.A_B_C_D("")+this);

        rest = remainingTotal;
        if (lastIndex < size) {
          rest = rest - remaining[lastIndex];
        }

      }
      // Cumulative walk: remaining {1,1,1} with nothing excluded gives rest 3. For ran 2, index 0
      // sums to 1, which is below 2, so the walk stops at index 1 with sum 2.
      int ran = random.nextInt(rest);
      int index = 0;
      while ((remaining[index] == 0) || (index == lastIndex && size != 2))
	index++;
      for (int rem = remaining[index]; rem < ran;) {
	index++;
	while ((remaining[index] == 0) || (index == lastIndex && size != 2))
	  index++;
	rem += remaining[index];
      }
      lastIndex = index;
      remaining[lastIndex]--;
      remainingTotal--;
      return values[lastIndex];
    } catch (Exception ex) {
	AgentDebugger.trace(AuthSessionFactory.A_B_C_D("")+ex);
    }
    return 0;
  }

  public boolean isEmpty()
  {
    return size <= 0;
  }

  public int getWeight(int val)
  {
    return weights[indexOf(val)];
  }

  public void setWeight(int weight, int val)
  {
    int index = indexOf(val);
    totalWeight -= weights[index];
    weights[index] = weight;
    totalWeight += weight;
  }

  private int indexOf(int val)
  {
    int index = 0;
    while (values[index] != val)
      index++;
    // The index only counts if it falls among the first size entries; otherwise -1 is returned.
    if (index >= size)
      index = -1;
    return index;
  }

  public int size()
  {
    return size;
  }

  public int getValue(int index)
  {
    return values[index];
  }

  /**
   * Dumps the counters and, for each entry, its value, remaining count and weight for tracing.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer(2048);
    buff.append(AuthSessionFactory.A_B_C_D(""));
    buff.append(AuthSessionFactory.A_B_C_D("")+size);
    buff.append(AuthSessionFactory.A_B_C_D("")+totalWeight);
    buff.append(AuthSessionFactory.A_B_C_D("")+remainingTotal);
    buff.append(AuthSessionFactory.A_B_C_D("")+lastIndex);
    for (int i = 0; i < size; i++) {
      buff.append(AuthSessionFactory.A_B_C_D("")+values[i] + 
		    AuthSessionFactory.A_B_C_D("")+remaining[i] + 
		    AuthSessionFactory.A_B_C_D("")+weights[i] + 
		    AuthSessionFactory.A_B_C_D(""));
    }

    buff.append(AuthSessionFactory.A_B_C_D(""));
    return buff.toString();
  }
}

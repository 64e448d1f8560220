/*
 * Evaluates arithmetic nodes in two stages. For validation, getRules supplies the allowed type
 * codes for each operator. At run time, performOperation maps an operator index through the
 * arithmeticOps array to a char and hands off to the static doOp. doOp dispatches on the left
 * value: numbers are widened to double, strings concatenate, and dates shift by whole days or
 * subtract to a millisecond gap. Any ErrorValue input is propagated by merging codes, and
 * unsupported combinations are logged and yield ErrorValue 64.
 */
package com.rsa.ims.condition.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;

public class ArithmeticOp extends OperatorBase {
    private static TraceLog trace = 
        TraceLog.getTraceLogger( ArithmeticOp.class );

    /**
     * Operator chars indexed by opIdx in performOperation; it must be set before evaluation, and
     * its length must cover every index the caller passes.
     */
    private char[] arithmeticOps;

    /**
     * Milliseconds per day (24*60*60*1000), used to turn a day count into a time offset.
     */
    private static final long MS_IN_A_DAY = 86400000L;

    // type rules for the arithmatic operators * (multiply) / (divide) % (mod) + (add) - (subtract)
    // *, /, % only have the numeric rules
    // + additionally allows strings and adding a number of days to a date
    // - additionally allows subtracting a number of days from a date and subtracting two dates
    private static final TypeRule[] MUL_DIV_MOD_RULE = {
                    new TypeRule(new char[]{},  
							'\u01f5'),
                    new TypeRule(new char[]{'\u01f5', '\u01f6'}, 
							'\u01f6'),
    };

    /**
     * Chosen by getRules for 'q'; it begins with the same two rules as MUL_DIV_MOD_RULE and adds
     * three more.
     */
    private static final TypeRule[] ADD_RULE = {
                    new TypeRule(new char[]{},     
							'\u01f5'),
                    new TypeRule(new char[]{'\u01f5', '\u01f6'}, 
							'\u01f6'),
                    new TypeRule(new char[]{},  
							'\u01f7'),
                    new TypeRule('\u01f8', '\u01f5', '\u01f8'),
                    new TypeRule('\u01f9', '\u01f5', '\u01f9')
    };

    /**
     * Chosen by getRules for 'r'; it shares the first two rules and adds four three-argument
     * rules.
     */
    private static final TypeRule[] SUB_RULE = {
                    new TypeRule(new char[]{},     
							'\u01f5'),
                    new TypeRule(new char[]{'\u01f5', '\u01f6'}, 
							'\u01f6'),
                    new TypeRule('\u01f8', '\u01f5', '\u01f8'), 
                    new TypeRule('\u01f9', '\u01f5', '\u01f9'), 
                    new TypeRule('\u01f8', '\u01f8', '\u01f5'), 
                    new TypeRule('\u01f9', '\u01f9', '\u01f5')
    };

    @Override
    protected TypeRule[] getRules(char op) {
        TypeRule[] rule = null;
        // 'q' and 'r' are the add and subtract chars in doOp; every other char, including an
        // unknown one, falls back to the multiply/divide/mod rules.
        if(op == 'q') rule = ADD_RULE;
        else if(op == 'r') rule = SUB_RULE;
        else rule = MUL_DIV_MOD_RULE;
        return rule;
    }

    @Override
    Object performOperation(Object op1, Object op2, int opIdx) {
        // opIdx picks an entry of arithmeticOps, so a node with several operators can apply a
        // different one at each step; e.g. index 1 of {'q','r'} subtracts.
        return doOp(op1, op2, getArithmeticOps()[opIdx]);
    }

    /**
     * Dispatch depends only on the type of s1; s2 is cast to whatever that branch expects, so the
     * validation type rules are what keep the pair consistent.
     */
    public static Object doOp(Object s1, Object s2, char op){
        // check for error values
        if ((s1 instanceof ErrorValue) || (s2 instanceof ErrorValue))
            return new ErrorValue(s1, s2);

        // Both operands become double, so integer inputs yield Double results; e.g. 7 and 2 with
        // 't' give 3.5, and dividing by zero gives Infinity or NaN instead of throwing.
        if (s1 instanceof Number){
            Number i1 = (Number)s1;
            Number i2 = (Number)s2;
            double d1 = i1.doubleValue();
            double d2 = i2.doubleValue();

            switch (op){
                case 'q':
                    return new Double(d1 + d2);
                case 'r':
                    return new Double(d1 - d2);
                case 's':
                    return new Double(d1 * d2);
                case 't':
                    return new Double(d1 / d2);
                case 'u':
                    return new Double(d1 % d2);
                // Code 64 is the bit ConditionImpl reports as an unknown error.
                default:{
                    trace.log( Level.ERROR, "Invalid operator found: " + op);
                    return new ErrorValue(64);
                }
            }
        }
        else if (s1 instanceof String){
            switch (op){
                case 'q':{
                    // Concatenation uses s2's string form, e.g. "ab" and 3 give "ab3"; any
                    // operator other than 'q' is an error for strings.
                    return (String)s1 + s2;
                }
                default:{
                    trace.log( Level.ERROR, "Invalid operator found: " + op);
                    return new ErrorValue(64);
                }
            }
        }
        else if (s1 instanceof Date){
            switch (op){
                case 'q':{
                    // s2 is a day count whose long value is scaled by MS_IN_A_DAY, so a fractional
                    // Number is truncated first; e.g. 2.9 adds two days.
                    long t1 = ((Date)s1).getTime();
                    long i2 = ((Number)s2).longValue();
                    Date d = new Date();
                    d.setTime(t1 + i2 * MS_IN_A_DAY); 
                    return d; 
                }
                case 'r':{
                    // A Number moves the date back by whole days; otherwise s2 is read as a Date
                    // and the result is the gap in milliseconds as a Long, e.g. dates one day
                    // apart give 86400000.
                    if (s2 instanceof Number){
                        long t1 = ((Date)s1).getTime();
                        long i2 = ((Number)s2).longValue();
                        Date d = new Date();
                        d.setTime(t1 - i2 * MS_IN_A_DAY); 
                        return d; 
                    }
                    else{
                        long t1 = ((Date)s1).getTime();
                        long t2 = ((Date)s2).getTime();
                        long milsec = t1 - t2;
                        return new Long(milsec); 
                    }
                } 
                default:{
                    trace.log( Level.ERROR, "Invalid operator found: " + op);
                    return new ErrorValue(64);
                }
            }
        }
        else{
            // Left values of any type not handled above, including null, end up here.
            trace.log( Level.ERROR, "Invalid data found: " + s1);
            return new ErrorValue(64);
        }
    }

    public char[] getArithmeticOps() {
        return arithmeticOps;
    }

    public void setArithmeticOps(char[] arithmeticOps) {
        this.arithmeticOps = arithmeticOps;
    }
}

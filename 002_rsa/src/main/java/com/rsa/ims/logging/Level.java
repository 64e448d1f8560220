/*
 * Extends log4j levels with a product name and an ordinal running from -1 for SYSTEM to 4 for
 * VERBOSE. Each level is paired with the log4j level it maps to. The superclass receives that
 * level's integer, text and syslog value, so log4j filters these levels exactly as it filters the
 * mapped ones.
 */
package com.rsa.ims.logging;

public final class Level extends org.apache.log4j.Level
{
    /**
     * SYSTEM has no built-in log4j counterpart, so a bare level with integer 60000, which ranks
     * above log4j FATAL's 50000, and syslog value 0 is made first and then wrapped.
     */
    public static final Level SYSTEM = new Level("SYSTEM", -1, new Level(60000, "SYSTEM", 0));

    public static final Level FATAL = new Level("FATAL", 0, org.apache.log4j.Level.FATAL);
    public static final Level ERROR = new Level("ERROR", 1, org.apache.log4j.Level.ERROR);
    public static final Level WARN = new Level("WARN", 2, org.apache.log4j.Level.WARN);
    public static final Level INFO = new Level("INFO", 3, org.apache.log4j.Level.INFO);  
    public static final Level VERBOSE = new Level("VERBOSE", 4, org.apache.log4j.Level.DEBUG); 

    private String name;

    private int level;

    private org.apache.log4j.Level log4jl;

    private Level(final String name, final int level, final org.apache.log4j.Level log4jl)
    {
        super(log4jl.toInt(), log4jl.toString(), log4jl.getSyslogEquivalent());
        this.name = name;
        this.level = level;
        this.log4jl = log4jl;
    }

    private Level(final int int1, final String string, final int syslogEquivalent)
    {
        super(int1, string, syslogEquivalent);
    }

    public String getName()
    {
        return name;
    }

    public int getLevel()
    {
        return level;
    }

    public org.apache.log4j.Level toLog4j()
    {
        return log4jl;
    }
}

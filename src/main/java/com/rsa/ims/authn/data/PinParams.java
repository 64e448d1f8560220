/*
 * Mutable holder for PIN settings: length bounds, selectable and alphanumeric flags, a system
 * value, minimum alphabetic, numeric and special counts, and a character type. Every field is set
 * and read through its own plain accessor, and toString prints them all except the system value.
 */
package com.rsa.ims.authn.data;

public class PinParams
{
    /**
     * Each int field starts at 0 and system starts at null; no setter checks its input, so a min
     * larger than max is stored as given.
     */
    private int min;
    private int max;
    private int selectable;
    private int alphanumeric;
    /**
     * Never shown by toString, which always writes **** in its place.
     */
    private String system;
    private int minAlphabetic;
    private int minNumeric;
    private int minSpecial;
    private int characterType;

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    public int getSelectable()
    {
        return selectable;
    }

    public int getAlphanumeric()
    {
        return alphanumeric;
    }

    public String getSystem()
    {
        return system;
    }

    public int getMinAlphabetic()
    {
        return this.minAlphabetic;
    }

    public int getMinNumeric()
    {
        return this.minNumeric;
    }

    public int getMinSpecial()
    {
        return this.minSpecial;
    }

    public int getCharacterType()
    {
        return this.characterType;
    }

    public void setMin(int min)
    {
        this.min = min;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public void setSelectable(int selectable)
    {
        this.selectable = selectable;
    }

    public void setAlphanumeric(int alphanumeric)
    {
        this.alphanumeric = alphanumeric;
    }

    public void setSystem(String system)
    {
        this.system = system;
    }

    public void setMinAlphabetic(int minAlphabetic)
    {
        this.minAlphabetic = minAlphabetic;
    }

    public void setMinNumeric(int minNumeric)
    {
        this.minNumeric = minNumeric;
    }

    public void setMinSpecial(int minSpecial)
    {
        this.minSpecial = minSpecial;
    }

    public void setCharacterType(int characterType) {
        this.characterType = characterType;
    }

    @Override
    public String toString()
    {
        // Builds the text from the fields directly, masking only system; for example min 4 and max
        // 8 print as "Min = 4, Max = 8".
        return "[PinParams Min = " + min + ", Max = " + max + ", Selectable = " + selectable + ", Alphanumeric = " + alphanumeric + ", System = ****, "
                + "minAlphabetic = " + minAlphabetic + ", minNumeric = " + minNumeric + ", minSpecial = " + minSpecial + ", characterType = " + characterType +"]";
    }
}

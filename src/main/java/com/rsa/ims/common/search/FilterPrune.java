package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.And;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Or;
import com.rsa.common.search.Simple;

/**
 * Extract the attribute from the filter
 * 
 * 
 */
public class FilterPrune extends AbstractFilterVisitor
{
    /** The filter that is pruned from the main filter */
    private Filter            foundFilter;
    /** The returned type. And, or, or NONE **/
    private ComparisonType    foundType;
    /** The current type. And, or, or NONE */
    private ComparisonType    currentType;
    /** The attribute to prune. */
    private final String      attrName;
    /** The filter whose attribute was found, until the And/Or that holds it is visited */
    private Filter            foundAttr;

    /**
     * The type of the prune
     * 
     */
    public enum ComparisonType {
        /** AND */
        AND,
        /** OR */
        OR,
        /** NONE */
        NONE
    };

    /**
     * Constructor for the prune.
     * 
     * @param attrName
     *            the attribute name to prune.
     * @param toPrune
     *            the filter to be pruned.
     */
    public FilterPrune(String attrName, Filter toPrune)
    {
        foundAttr = null;
        this.attrName = attrName;
        currentType = ComparisonType.NONE;
        foundType = ComparisonType.NONE;
        // Starts as an empty filter, so getFoundFilter never returns null even when the attribute
        // is absent.
        foundFilter = Filter.empty();
        // Visits at construction and edits toPrune in place. For example, pruning x from (a=1 AND
        // x=2) leaves (a=1 AND Empty); getFoundFilter then gives x=2 and getFoundType gives AND.
        toPrune.accept(this);
    }

    /**
     * Returns the found requested operation type.
     * 
     * @return the operation type.
     **/
    public ComparisonType getFoundType()
    {
        // NONE when no match was found, or when the match is not a direct operand of an And or Or.
        return foundType;
    }

    /**
     * Returns the pruned filter.
     * 
     * @return the pruned filter.
     **/
    public Filter getFoundFilter()
    {
        // An empty filter when the attribute was not found.
        return foundFilter;
    }

    /*
     * This method updates the operation type of the expression.
     * 
     * @see AbstractFilterVisitor#visitAnd(com.rsa.common.search.And)
     */
    public Object visitAnd(And and)
    {
        ComparisonType tempType;
        // The enclosing type is saved and restored in finally so nested And/Or nodes do not leak
        // their type to siblings, even if a visit throws.
        tempType = currentType;
        try
        {
            currentType = ComparisonType.AND;
            // Operands are visited before their And/Or, so a match is attributed to the And/Or that
            // holds it as an operand, not to an And/Or of a sibling subtree visited in between.
            if (and.getLhs() == foundAttr || and.getRhs() == foundAttr)
            {
                // References are compared, so only the node recorded in visitFilter counts.
                // Clearing it lets only the nearest And/Or claim the match.
                foundType = ComparisonType.AND;
                foundAttr = null;
            }
            return super.visitAnd(and);
        }
        finally
        {
            currentType = tempType;
        }
    }

    /*
     * This method updates the operation type of the expression.
     * 
     * @see AbstractFilterVisitor#visitOr(com.rsa.common.search.Or)
     */
    public Object visitOr(Or or)
    {
        ComparisonType tempType;
        tempType = currentType;
        try
        {
            currentType = ComparisonType.OR;
            if (or.getLhs() == foundAttr || or.getRhs() == foundAttr)
            {
                // Same rule as visitAnd, with OR recorded.
                foundType = ComparisonType.OR;
                foundAttr = null;
            }
            return super.visitOr(or);
        }

        finally
        {
            currentType = tempType;
        }
    }

    /*
     * When the prune attribute is found it will be replaced with a EMPTY and set to the found
     * Filter.
     * 
     * @see com.rsa.common.search.AbstractFilterVisitor#visitFilter(com.rsa.common.search.Filter)
     */
    @Override
    public Object visitFilter(Filter aFilter)
    {

        // Only filters holding a Simple are checked; other nodes pass straight to the super visit.
        if (aFilter.getComp() instanceof Simple)
        {
            Simple simple = (Simple) aFilter.getComp();
            // Attribute names match without regard to case.
            if (attrName.compareToIgnoreCase(simple.getAttr()) == 0)
            {

                // Only one Simple is kept; if the attribute occurs several times, the last match
                // visited replaces earlier ones, while every match is emptied in the tree.
                foundFilter.setComp(simple);
                // Mutates the caller's filter in place: the matched comparison is replaced by
                // Empty before the super visit continues.
                aFilter.setComp(new Empty());
                // Remembered so that the And/Or holding this node, visited after it, records its
                // type.
                foundAttr = aFilter;
            }
        }
        return super.visitFilter(aFilter);

    }
}

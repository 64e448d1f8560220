package com.rsa.ims.admin.dal.localis.search;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.And;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Simple;
import com.rsa.ims.admin.dal.localis.search.ops.AndOperator;
import com.rsa.ims.admin.dal.localis.search.ops.EmptyOperator;
import com.rsa.ims.admin.dal.localis.search.ops.FilterOperator;
import com.rsa.ims.admin.dal.localis.search.ops.NotOperator;
import com.rsa.ims.admin.dal.localis.search.ops.OrOperator;
import com.rsa.ims.admin.dal.localis.search.ops.SimpleOperator;

import java.util.Stack;

/**
 * Builds a matcher from a Filter by visiting it in postfix order: operands are pushed, and each
 * And, Or or Not pops its operands and pushes the combined operator.
 */
public class FilterLocalIS<T> extends AbstractFilterVisitor 
{
    private final Stack<FilterOperator<T>> stack = new Stack<FilterOperator<T>>();

    public FilterLocalIS(Filter filter)
    {
        // The whole tree is visited here, so matches() only reads the finished stack.
        filter.accept(this);
    }

    /**
     * Obtain the result of applying this filter to the specified target.
     *
     * @param target target to apply the filter to
     * @return true if this filter matches the target
     */
    public boolean matches(T target)
    {
        // A well-formed filter leaves exactly one operator on the stack; anything else means the
        // visitor saw unbalanced operands.
        if (stack.size() != 1) throw new UnexpectedDataStoreException("Invalid Filter expression encountered");
        return stack.peek().matches(target);
    }

    public Object visitAnd(And and)
    {
        FilterOperator<T> and1 = stack.pop(); // remember stack is REVERSE ORDER! pop one, we are last
        FilterOperator<T> and2 = stack.pop(); // and the next, last item again, reverses the reversal

        // An empty operand is dropped, so an empty And empty collapses to a single empty operator.
        if (and1 instanceof EmptyOperator)
        {
            stack.push(and2);  // AND with an empty can be ignored
        }
        else if (and2 instanceof EmptyOperator)
        {
            stack.push(and1);  // AND with an empty can be ignored
        }
        else
        {
            stack.push(new AndOperator<T>(and1, and2));
        }
        return and;
    }

    public Object visitOr(Or or)
    {
        FilterOperator<T> or1 = stack.pop(); // remember stack is REVERSE ORDER! pop one, we are last
        FilterOperator<T> or2 = stack.pop(); // and the next, last item again, reverses the reversal

        // As with And, an empty side is dropped and the other side is kept unchanged.
        if (or1 instanceof EmptyOperator)
        {
            stack.push(or2);  // OR with an empty can be ignored
        }
        else if (or2 instanceof EmptyOperator)
        {
            stack.push(or1);  // OR with an empty can be ignored
        }
        else
        {
            stack.push(new OrOperator<T>(or1, or2));
        }
        return or;
    }

    public Object visitNot(Not not)
    {
        FilterOperator<T> operation = stack.pop();

        if (operation instanceof EmptyOperator)
        {
            // Negating an empty filter leaves it empty rather than inverting it.
            stack.push(operation);  // NOT of an empty can be ignored
        }
        else
        {
            stack.push(new NotOperator<T>(operation));
        }
        return not;
    }

    public Object visitEmpty(Empty empty)
    {
        stack.push(new EmptyOperator<T>());
        return empty;
    }

    public Object visitSimple(Simple simple)
    {
        stack.push(new SimpleOperator<T>(simple));
        return simple;
    }
}

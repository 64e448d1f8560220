package com.rsa.ims.condition.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import com.rsa.ims.condition.DefaultRuntimeValueProviderImpl;
import com.rsa.ims.condition.Operator;

/**
 * Conditions of admin roles and permissions, as the parser builds them: evaluated against the
 * resource values of a request, and compared for scope.
 */
public class ConditionTest {

    private static Node var( String name ) {
        Variable v = new Variable();
        v.setObjectName( "user" );
        v.setAttributeName( name );
        return v;
    }

    private static Node lit( Object value ) {
        Literal l = new Literal();
        l.setValue( value );
        return l;
    }

    private static Node op( OperatorBase op, char type, Node... children ) {
        op.setType( type );
        op.setChildren( children );
        return op;
    }

    private static boolean evaluate( Node root, String name, Object value ) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put( name, value );
        DefaultRuntimeValueProviderImpl provider = new DefaultRuntimeValueProviderImpl();
        provider.put( "user", values );
        return new ConditionImpl( root ).evaluate( provider );
    }

    @Test
    public void containsHoldsWhenTheStringIsPresent() throws Exception {
        Node cond = op( new StringOp(), Operator.CT, var( "name" ), lit( "adm" ) );
        assertTrue( evaluate( cond, "name", "sysadmin" ) );
        assertFalse( evaluate( cond, "name", "guest" ) );
    }

    @Test
    public void addressesCompareByUnsignedOctets() throws Exception {
        Node cond = op( new RelationalOp(), Operator.GT, var( "ip" ), lit( InetAddress.getByName( "10.0.0.1" ) ) );
        assertTrue( evaluate( cond, "ip", InetAddress.getByName( "192.168.1.1" ) ) );
        assertFalse( evaluate( cond, "ip", InetAddress.getByName( "9.0.0.1" ) ) );
    }

    @Test
    public void nestedAndsWithAnOrCompareInScope() throws Exception {
        // (a == "1" AND (b == "1" OR b == "2")) AND (c == "1" AND d == "1") AND e == "1"
        Node policy = op( new BooleanOp(), Operator.AND,
            op( new BooleanOp(), Operator.AND,
                op( new RelationalOp(), Operator.EQ, var( "a" ), lit( "1" ) ),
                op( new BooleanOp(), Operator.OR,
                    op( new RelationalOp(), Operator.EQ, var( "b" ), lit( "1" ) ),
                    op( new RelationalOp(), Operator.EQ, var( "b" ), lit( "2" ) ) ) ),
            op( new BooleanOp(), Operator.AND,
                op( new RelationalOp(), Operator.EQ, var( "c" ), lit( "1" ) ),
                op( new RelationalOp(), Operator.EQ, var( "d" ), lit( "1" ) ) ),
            op( new RelationalOp(), Operator.EQ, var( "e" ), lit( "1" ) ) );
        ConditionImpl cond = new ConditionImpl( policy );
        assertTrue( new ConditionServiceImpl().compareScope( cond, cond ) );
    }

    @Test
    public void gmtFunctionGivesTheTimeOfDayInGmtOnAServerEastOfIt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault( TimeZone.getTimeZone( "GMT+05:00" ) );
        try {
            Function gmt = new Function();
            gmt.setName( Function.GMT );
            long day = 86400000L;
            long expected = System.currentTimeMillis() % day;
            long off = ( (Long) gmt.evaluate( null ) - expected + day ) % day;
            // within a second of the GMT time of day, across midnight too
            assertEquals( 0, Math.min( off, day - off ) / 1000 );
        } finally {
            TimeZone.setDefault( zone );
        }
    }

    @Test
    public void orderedVariablesKeepTheirCaseFunction() throws Exception {
        // TU(a) == b and TU(b) == a compare different values
        ConditionImpl upperA = new ConditionImpl( op( new RelationalOp(), Operator.EQ,
            op( new StringOp(), Operator.TU, var( "a" ) ), var( "b" ) ) );
        ConditionImpl upperB = new ConditionImpl( op( new RelationalOp(), Operator.EQ,
            op( new StringOp(), Operator.TU, var( "b" ) ), var( "a" ) ) );
        assertFalse( new ConditionServiceImpl().compareScope( upperA, upperB ) );
        assertTrue( new ConditionServiceImpl().compareScope( upperA, upperA ) );
    }
}

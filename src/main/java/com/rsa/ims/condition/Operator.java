/*
 * Defines single-character operator codes in contiguous hex ranges: logical, comparison,
 * arithmetic with case conversion, ANY and ALL quantified comparisons, and subnet membership.
 */
package com.rsa.ims.condition;

public interface Operator {
	// logical operators
	char AND = 0x0064;
	char OR = 0x0065;
	char NOT = 0x0066;
	
	// comparison operators
	char EQ = 0x0067;
	char NEQ = 0x0068;
	char GT = 0x0069;
	char GE = 0x006a;
	char LT = 0x006b;
	char LE = 0x006c;
	char SW = 0x006d;
	char EW = 0x006e;
	char CT = 0x006f;
	char IN = 0x0070;
	
	// arithmetic operators
	char ADD = 0x0071;
	char SUB = 0x0072;
	char MUL = 0x0073;
	char DIV = 0x0074;
	char MOD = 0x0075;	
	char TU = 0x0076; // to upper
	char TL = 0x0077; // to lower
	
	
	// function operators
	char EQANY = 0x0078;
	char NEQANY = 0x0079;
	char GTANY = 0x007a;
	char GEANY = 0x007b;
	char LTANY = 0x007c;
	char LEANY = 0x007d;
	char SWANY = 0x007e;
	char CTANY = 0x007f;
	char EWANY = 0x0080;
	
	/**
	 * Each ALL code is its ANY counterpart plus 0x1E; for example, EQANY 0x78 becomes EQALL 0x96.
	 */
	char EQALL = 0x0096;
	char NEQALL = 0x0097;
	char GTALL = 0x0098;
	char GEALL = 0x0099;
	char LTALL = 0x009a;
	char LEALL = 0x009b;
	char SWALL = 0x009c;
	char CTALL = 0x009d;
	char EWALL = 0x009e;
	
	// ip address related
	char INSUBNET = 0x00a0;
}

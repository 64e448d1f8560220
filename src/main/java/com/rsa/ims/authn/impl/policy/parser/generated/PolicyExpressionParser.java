/*
 * Parser with one token of lookahead that builds the policy-expression tree. policyexpr reads an
 * expr, then repeatedly reads AND or OR and another expr, making each operator node the new root
 * over everything built so far. expr reads either a parenthesized policyexpr or a single method
 * token. Operators therefore share one precedence and group left to right. The finished tree is
 * left in returnAST, which RuntimeAuthenticationPolicy reads through getAST.
 */
package com.rsa.ims.authn.impl.policy.parser.generated;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.rsa.ims.authn.impl.policy.parser.AndAST;
import com.rsa.ims.authn.impl.policy.parser.ComponentIdAST;
import com.rsa.ims.authn.impl.policy.parser.OrAST;

import java.util.Hashtable;

public class PolicyExpressionParser extends LLkParser
{
     /**
      * Token type numbers; each matches its position in TOKEN_NAMES. LPAREN (7) and RPAREN (8) are
      * used as literals below.
      */
     private static final int COMPONENT_TOKEN_INDEX = 6;
     private static final int OR_TOKEN_INDEX = 5;
     private static final int AND_TOKEN_INDEX = 4;

protected PolicyExpressionParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = TOKEN_NAMES;
  // The type-to-class map must be filled before the factory is created, because the factory is
  // handed that map.
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public PolicyExpressionParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected PolicyExpressionParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = TOKEN_NAMES;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public PolicyExpressionParser(TokenStream lexer) {
  this(lexer,1);
}

public PolicyExpressionParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = TOKEN_NAMES;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	public final void policyexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST policyexpr_AST = null;
		
		try {      // for error handling
			expr();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop3:
			do {
				if ((LA(1)==AND_TOKEN_INDEX||LA(1)==OR_TOKEN_INDEX)) {
					{
					switch ( LA(1)) {
					case AND_TOKEN_INDEX:
					{
						{
						AndAST tmp3_AST_tmp = null;
						tmp3_AST_tmp = new AndAST(LT(1));
						// Making the operator the root puts it above the tree so far. For A AND B
						// OR C, the result is OR over (AND over A, B) and C.
						astFactory.makeASTRoot(currentAST, tmp3_AST_tmp);
						match(AND_TOKEN_INDEX);
						}
						break;
					}
					case OR_TOKEN_INDEX:
					{
						{
						OrAST tmp4_AST_tmp = null;
						tmp4_AST_tmp = new OrAST(LT(1));
						astFactory.makeASTRoot(currentAST, tmp4_AST_tmp);
						match(OR_TOKEN_INDEX);
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					expr();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			policyexpr_AST = currentAST.root;
		}
		catch (RecognitionException e) {
			
			// Any recognition failure is rethrown with a fixed message and no token details.
			// TokenStreamException is not caught here.
			throw new RecognitionException("problem parsing the expression");
			
		}
		returnAST = policyexpr_AST;
	}
	
	public final void expr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST expr_AST = null;
		
		switch ( LA(1)) {
		// A parenthesized group recurses into policyexpr and becomes a single operand, which is
		// how grouping other than left to right is written.
		case 7: // LPAREN
		{
			match(7);
			policyexpr();
			astFactory.addASTChild(currentAST, returnAST);
			match(8); // RPAREN
			expr_AST = currentAST.root;
			break;
		}
		case COMPONENT_TOKEN_INDEX:
		{
			ComponentIdAST tmp8_AST = null;
			tmp8_AST = new ComponentIdAST(LT(1));
			astFactory.addASTChild(currentAST, tmp8_AST);
			match(COMPONENT_TOKEN_INDEX);
			expr_AST = currentAST.root;
			break;
		}
		default:
		{
			// Anything else, including end of input, fails here. validateSyntax counts on this
			// failure from a second policyexpr call to confirm nothing follows the first policy.
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = expr_AST;
	}
	
	/**
	 * Maps operator and method token types to node classes for the factory.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=new Hashtable();
		tokenTypeToASTClassMap.put(new Integer(4), com.rsa.ims.authn.impl.policy.parser.AndAST.class);
		tokenTypeToASTClassMap.put(new Integer(5), com.rsa.ims.authn.impl.policy.parser.OrAST.class);
		tokenTypeToASTClassMap.put(new Integer(6), com.rsa.ims.authn.impl.policy.parser.ComponentIdAST.class);
	}
	
	
	/**
	 * Indexed by token type: index 4 is AND, 5 is OR and 6 is COMPONENTID, matching the constants
	 * above.
	 */
	public static final String[] TOKEN_NAMES = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"AND",
		"OR",
		"COMPONENTID",
		"LPAREN",
		"RPAREN",
		"WS"
	};
	
	
	}

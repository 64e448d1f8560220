package com.rsa.ims.condition.scope;

import com.rsa.ims.condition.ScopeComparisonException;
import com.rsa.ims.condition.impl.ErrorValue;
import com.rsa.ims.condition.impl.Function;
import com.rsa.ims.condition.impl.Literal;
import com.rsa.ims.condition.impl.Node;
import com.rsa.ims.condition.impl.OperatorBase;
import com.rsa.ims.condition.impl.Variable;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class with refined tree structure for Scope Condition Evaluation.
 *
 */
class ScopeTreeNode {
  private static TraceLog trace = TraceLog.getTraceLogger(ScopeTreeNode.class);

  static final byte OP = 1;
  static final byte LEAF_VV = 2; // v1 o v2
  static final byte LEAF_VL = 3; // v o l
  static final byte LEAF_LV = 4; // l o v
  static final byte LEAF_V = 5; // v
  static final byte LEAF_L = 6; // l

  static final byte VAR_NONE = 0;
  static final byte VAR_TU = 1;
  static final byte VAR_TL = 2;
  static final byte VAR_NOT = 4;

  private List<ScopeTreeNode> children;
  private char op = 0;
  private byte type = 0;
  private ScopeVariable variable = null;
  private ScopeVariable variable2 = null;
  private Object literal = null;

  /**
   * The children
   *
   * @return The children
   */
  public List<ScopeTreeNode> getChildren() {
    return children;
  }

  /**
   * @param children The children of this node
   */
  public void setChildren(List<ScopeTreeNode> children) {
    this.children = children;
  }

  /**
   * The operator
   *
   * @return The operator
   */
  public char getOp() {
    return op;
  }

  /**
   * @param op The operator
   */
  public void setOp(char op) {
    this.op = op;
  }

  /**
   * The type
   *
   * @return The type
   */
  public byte getType() {
    return type;
  }

  /**
   * @param type The type
   */
  public void setType(byte type) {
    this.type = type;
  }

  /**
   * The variable
   *
   * @return The variable
   */
  public ScopeVariable getVariable() {
    return variable;
  }

  /**
   * @param variable The variable
   */
  public void setVariable(ScopeVariable variable) {
    this.variable = variable;
  }

  /**
   * The second variable
   *
   * @return The variable
   */
  public ScopeVariable getVariable2() {
    return variable2;
  }

  /**
   * @param variable The variable
   */
  public void setVariable2(ScopeVariable variable) {
    this.variable2 = variable;
  }

  /**
   * The literal
   *
   * @return The literal
   */
  public Object getLiteral() {
    return literal;
  }

  /**
   * @param literal The literal
   */
  public void setLiteral(Object literal) {
    this.literal = literal;
  }

  /**
   * Construct a this node
   */
  ScopeTreeNode() {
  }

  /**
   * this method is used to convert condition node into a ScopeTreeNode.
   *
   * @param n - the condition node to be converted.
   * @return A {@link ScopeTreeNode}
   * @throws ScopeComparisonException
   */
  static ScopeTreeNode convertConditionNodeToScopeTreeNode(Node n) throws ScopeComparisonException {
    ScopeTreeNode root = new ScopeTreeNode();
    root.convert(n);
    return root;
  }

  /**
   * Does all the conversion work
   *
   * @param root - the root of condition node.
   */
  private void convert(Node root) throws ScopeComparisonException {
    try {
      // A tree without variables evaluates fully, and the whole condition becomes one literal
      // leaf. A tree with variables either throws or returns an ErrorValue and goes on to the
      // structural conversion.
      Object o = root.evaluate(null);
      if (!(o instanceof ErrorValue)) {
        this.type = LEAF_L;
        this.literal = o;
        // If the root is simple literal then we just return
        return;
      }
    } catch (Exception e) {
      // The evaluation might throw exception/return errorValue if the root contains variable. In this case we will
      // catch this exception and continue the conversion
    }

    // The order matters. NOTs are pushed down to the leaves first, so the reduction sees only AND,
    // OR and leaf nodes. Reduction runs before '='/'!=' are split, because its table matches on
    // 'g' and 'h'. The canonical OR-of-ANDs form comes last, once only AND, OR and leaves remain.
    this.convertNode(root);
    this.transformNot();
    this.reduceByEvaluation();
    this.transformEqNeq();
    this.transformToCanonicalForm();
  }

  /** Clone this Node into new one but all the simple fields are borrowed */
  private ScopeTreeNode cloneSelf() {
    // Children are copied recursively, so the clone's list can be changed without touching this
    // node. Variables and literals are still shared by reference.
    ScopeTreeNode clone = new ScopeTreeNode();
    copyNode(this, clone);
    clone.children = null;
    if (children != null) {
      int len = children.size();
      clone.children = new ArrayList<ScopeTreeNode>(len);
      for (int i = 0; i < len; i++) {
        clone.children.add(children.get(i).cloneSelf());
      }
    }
    return clone;
  }

  /**
   * @param x - the condition node to be processed.
   */
  private void convertNode(Node x) throws ScopeComparisonException {

    if (x instanceof Variable || x instanceof Function) {
      this.type = LEAF_V;
      this.variable = constructVar(x.getDisplayString());
    } else if (x instanceof Literal) {
      this.type = LEAF_L;
      Literal l = ((Literal) x);
      this.literal = l.getValue();
    } else if (x instanceof OperatorBase) {
      OperatorBase op = (OperatorBase) x;
      this.op = op.getType();
      switch (op.getType()) {
        case 'd': // AND
        case 'e': // OR
        case 'f': // NOT
          processBooleanOp(op);
          break;
        case 'g': // EQ
        case 'h': // NE
        case 'i': // GT
        case 'j': // GE
        case 'k': // LT
        case 'l': // LE
          processRelationalOp(op);
          break;
        case 'p': // IN
          processIn(op);
          break;
        case 'm': // SW
          processSw(op);
          break;
        default:
          String errMsg = "Invalid operator: " + toString();
          trace.log(Level.ERROR, errMsg);
          throw new ScopeComparisonException(errMsg);
      }
    } else {
      trace.log(Level.ERROR, "Invalid node" + x.toString());
      throw new ScopeComparisonException("Invalide node: " + x.toString());
    }
  }

  private void processBooleanOp(OperatorBase op) throws ScopeComparisonException {
    this.type = ScopeTreeNode.OP;
    int length = op.getNumberOfChildren();
    if (length > 0) {
      this.children = new ArrayList<ScopeTreeNode>(length);
    }

    for (int i = 0; i < length; i++) {
      ScopeTreeNode tn = new ScopeTreeNode();
      this.children.add(tn);
      tn.convertNode(op.getChild(i));
    }
  }

  /**
   * handle Function x(Variable) and TU/TL
   *
   * @param n - the node to be processed.
   * @return the variable with TU/TL or NOT decorated operator
   */
  private ConditionNodeWithDecorator handleTuTl(Node n) {
    // Only the TU/TL function types are unwrapped. If they evaluate without variables, they are
    // folded into a literal. Otherwise the nested calls are peeled off to reach the variable.
    if (n.getType() == 'v' || n.getType() == 'w') {
      try {
        Object o = n.evaluate(null);
        if (!(o instanceof ErrorValue)) {
          Literal l = new Literal();
          l.setValue(o);
          l.setType('\u01f7');
          return new ConditionNodeWithDecorator(l, VAR_NONE);
        }
      } catch (Exception e) {
        // The evaluation might throw exception/return errorValue if the root contains variable. In this case we will
        // catch this exception and continue the conversion
      }
      Node n1 = n.getChild(0);
      if (n1 instanceof Variable) {
        return new ConditionNodeWithDecorator(n1, n.getType() == 'w' ? ScopeTreeNode.VAR_TL : ScopeTreeNode.VAR_TU);
      } else {
        ConditionNodeWithDecorator nd = handleTuTl(n1);
        // The outermost call decides the decoration. For example, TU(TL(v)) ends with VAR_TU,
        // because the inner result's decoration is overwritten here.
        nd.setDec(n.getType() == 'w' ? ScopeTreeNode.VAR_TL : ScopeTreeNode.VAR_TU);
        return nd;
      }
    }

    return new ConditionNodeWithDecorator(n, VAR_NONE);
  }

  private void processIn(OperatorBase op) throws ScopeComparisonException {
    if (op.getNumberOfChildren() != 2) {
      trace.log(Level.ERROR, op.toString() + " must have two operand! ");
      throw new ScopeComparisonException(op.toString() + " must have two operand!");
    }

    ConditionNodeWithDecorator lhsLtu = handleTuTl(op.getChild(0));
    Node n1 = lhsLtu.getN();
    Node n2 = op.getChild(1);

    if (n2 instanceof Literal) {
      // A literal list on the right is handled first, whatever the left side is.
      transformInListLiteralIntoEqs(op, lhsLtu, (Literal) n2);
    } else if (n1 instanceof OperatorBase) {
      transformOpInVaraible((OperatorBase) n1, n2);
    } else if ((n1 instanceof Variable || n1 instanceof Function) && n2 instanceof Variable) {
      type = ScopeTreeNode.LEAF_VV;

      variable = constructVar(n1.getDisplayString(), lhsLtu.getDec());
      variable2 = constructVar(n2.getDisplayString());
    } else if (n1 instanceof Literal && n2 instanceof Variable) {
      type = ScopeTreeNode.LEAF_LV;

      literal = ((Literal) n1).getValue();
      variable = constructVar(n2.getDisplayString());
    } else {
      trace.log(Level.ERROR, "Invalid node" + op.toString());
      throw new ScopeComparisonException("Invalide node: " + op.toString());
    }
  }

  private void transformInListLiteralIntoEqs(OperatorBase op, ConditionNodeWithDecorator lhsLtu, Literal n2)
      throws ScopeComparisonException {

    Node n = lhsLtu.getN();
    type = ScopeTreeNode.OP;
    this.op = 'e';
    // Nested Eqs connect with Or
    Object lit = n2.getValue();
    Object[] objs = null;
    List<?> objList = null;
    int len = 0;
    // The list literal may be an array or a List. Any other value leaves len at 0. For a variable
    // on the left, that gives an OR with no children.
    if (lit instanceof Object[]) {
      objs = (Object[]) lit;
      len = objs.length;
    }
    if (lit instanceof List) {
      objList = (List<?>) lit;
      len = objList.size();
    }

    if (n instanceof Literal) {
      // transform left is literal
      type = ScopeTreeNode.LEAF_L;
      literal = op.evaluate(null);
    }

    if (n instanceof Function || n instanceof Variable) {
      // transform left is variable or function
      children = new ArrayList<ScopeTreeNode>(len);
      for (int i = 0; i < len; i++) {
        ScopeTreeNode tn = new ScopeTreeNode();
        tn.type = ScopeTreeNode.LEAF_VL;
        tn.setOp('g');
        tn.setVariable(constructVar(n.getDisplayString(), lhsLtu.getDec()));
        // For a variable on the left, "v in [a, b]" becomes (v == a) OR (v == b). Each child gets
        // its own ScopeVariable.
        tn.literal = (objList == null) ? objs[i] : objList.get(i);
        children.add(tn);
      }
    }

    if (n instanceof OperatorBase) {
      // only expect result in [true, false] case
      boolean hasTrue = false;
      boolean hasFalse = false;

      // With an operator on the left, its value can only be true or false. Any entry that is not
      // Boolean.TRUE counts as false.
      for (int i = 0; i < len; i++) {
        Object o = (objList == null) ? objs[i] : objList.get(i);
        if (Boolean.TRUE.equals(o)) {
          hasTrue = true;
        } else {
          hasFalse = true;
        }
      }
      // Only true in the list: the result is just the left operator tree. Only false: it is that
      // tree under a NOT. Both: always true. An empty list: always false.
      if (hasTrue && !hasFalse) {
        // if only true in list then return the left node directly
        this.convertNode(n);
      }

      if (!hasTrue && hasFalse) {
        // if only false in list then return "not"ed result tree for the
        // left node directly
        ScopeTreeNode tn = new ScopeTreeNode();
        children = new ArrayList<ScopeTreeNode>(1);
        type = OP;
        this.op = 'f';
        tn.convertNode(n);
        children.add(tn);
      }
      if (!hasTrue && !hasFalse) {
        // if neither true nor false exist
        type = LEAF_L;
        literal = Boolean.FALSE;
      }
      if (hasTrue && hasFalse) {
        // if both true and false exist
        type = LEAF_L;
        literal = Boolean.TRUE;
      }
    }
  }

  private void transformOpInVaraible(OperatorBase n1, Node y) throws ScopeComparisonException {
    // Transformation: x in y ===> (x and true in y) or (not x and not true in y)
    // This transformation eliminates 'in's with LHS Operator

    // Test the RHS is variable type
    if (!(y instanceof Variable)) {
      String errMsg = "Expecting 2nd operand to be a Varaible, but got " + y.toString();
      trace.log(Level.ERROR, errMsg);
      throw new ScopeComparisonException(errMsg);
    }

    this.type = ScopeTreeNode.OP;
    this.op = 'e';

    // Create the tree nodes for the left hand OR side tree
    ScopeTreeNode lhsN = new ScopeTreeNode();
    lhsN.type = ScopeTreeNode.OP;
    lhsN.setOp('d');
    lhsN.children = new ArrayList<ScopeTreeNode>(2);

    ScopeTreeNode rhsN = new ScopeTreeNode();
    rhsN.type = ScopeTreeNode.OP;
    rhsN.setOp('d');
    rhsN.children = new ArrayList<ScopeTreeNode>(2);

    this.children = new ArrayList<ScopeTreeNode>(2);
    this.children.add(lhsN);
    this.children.add(rhsN);

    ScopeTreeNode lhsChild = new ScopeTreeNode();
    lhsChild.convertNode(n1);

    ScopeTreeNode rhsChild = new ScopeTreeNode();
    rhsChild.type = ScopeTreeNode.LEAF_LV;
    rhsChild.setLiteral(true);
    rhsChild.setOp('p');
    rhsChild.setVariable(constructVar(y.getDisplayString()));

    lhsN.children.add(lhsChild);
    lhsN.children.add(rhsChild);

    ScopeTreeNode lhsChild2 = new ScopeTreeNode();
    lhsChild2.type = ScopeTreeNode.OP;
    lhsChild2.setOp('f');
    lhsChild2.children = new ArrayList<ScopeTreeNode>(1);

    ScopeTreeNode rhsChild2 = new ScopeTreeNode();
    rhsChild2.type = ScopeTreeNode.OP;
    rhsChild2.setOp('f');
    rhsChild2.children = new ArrayList<ScopeTreeNode>(1);

    ScopeTreeNode lhs2Child = new ScopeTreeNode();
    lhs2Child.convertNode(n1);

    ScopeTreeNode rhs2Child = new ScopeTreeNode();
    rhs2Child.type = ScopeTreeNode.LEAF_LV;
    rhs2Child.setLiteral(true);
    rhs2Child.setOp('p');
    rhs2Child.setVariable(constructVar(y.getDisplayString()));

    lhsChild2.children.add(lhs2Child);
    rhsChild2.children.add(rhs2Child);

    rhsN.children.add(lhsChild2);
    rhsN.children.add(rhsChild2);
  }

  private void processRelationalOp(OperatorBase op) throws ScopeComparisonException {
    if (op.getNumberOfChildren() != 2) {
      String errMsg = op.toString() + " must have two operand!";
      trace.log(Level.ERROR, errMsg);
      throw new ScopeComparisonException(errMsg);
    }

    ConditionNodeWithDecorator lhsLtu = handleTuTl(op.getChild(0));
    ConditionNodeWithDecorator rhhLtu = handleTuTl(op.getChild(1));

    Node n1 = lhsLtu.getN();
    Node n2 = rhhLtu.getN();

    if ((n1 instanceof Variable || n1 instanceof Function) && (n2 instanceof Variable || n2 instanceof Function)) {
      type = ScopeTreeNode.LEAF_VV;

      variable = constructVar(n1.getDisplayString(), lhsLtu.getDec());
      variable2 = constructVar(n2.getDisplayString(), rhhLtu.getDec());

      // Normalized position, currently only for leaf nodes
      char flipOp = ScopeOperator.getReverseOperator(this.op);
      // Operators that have no reverse form leave the operands in their written order.
      if (flipOp != '\u03e8') {
        // Puts the two variable names in a fixed order, so that "a < b" and "b > a" end up as the
        // same leaf. When the first name sorts lower, the names are swapped and the operator is
        // reversed. For example, a < b is stored as b > a. Each name keeps its decoration.
        if (this.variable.getName().compareTo(this.variable2.getName()) < 0) {
          this.op = flipOp;
          ScopeVariable temp = this.variable;
          this.variable = this.variable2;
          this.variable2 = temp;
        }
      }
    } else if ((n1 instanceof Variable || n1 instanceof Function) && n2 instanceof Literal) {
      type = ScopeTreeNode.LEAF_VL;

      variable = constructVar(n1.getDisplayString(), lhsLtu.getDec());
      literal = ((Literal) n2).getValue();
    } else if ((n2 instanceof Variable || n2 instanceof Function) && n1 instanceof Literal) {
      type = ScopeTreeNode.LEAF_LV;

      variable = constructVar(n2.getDisplayString(), rhhLtu.getDec());
      literal = ((Literal) n1).getValue();

      // A literal on the left is turned into variable-op-literal by reversing the operator. For
      // example, 5 < v becomes v > 5. If no reverse exists, the node stays LEAF_LV.
      char rop = ScopeOperator.getReverseOperator(this.op);
      if (rop != '\u03e8') {
        this.type = ScopeTreeNode.LEAF_VL;
        this.op = rop;
      }
      // if it returns bad operation we can keep the current configuration
    } else if (n1 instanceof Literal && n2 instanceof Literal) {
      this.type = ScopeTreeNode.LEAF_L;
      this.literal = op.evaluate(null);
    } else if ((op.getType() == 'g' || op.getType() == 'h')
        && (n1 instanceof OperatorBase || n2 instanceof OperatorBase)) {
      this.transformOpEqNeqOp(n1, n2, op.getType() == 'g');
    } else {
      String errMsg = "Invalide node: " + op.toString();
      trace.log(Level.ERROR, errMsg);
      throw new ScopeComparisonException(errMsg);
    }
  }

  private void transformOpEqNeqOp(Node x, Node y, boolean isEq) throws ScopeComparisonException {
    // x == y ===> (x and y) or (not x and not y)
    // x != y ===> (x and not y) or (not x and y)
    this.type = ScopeTreeNode.OP;
    this.op = 'e';

    ScopeTreeNode lhsN = new ScopeTreeNode();
    lhsN.type = ScopeTreeNode.OP;
    lhsN.setOp('d');
    lhsN.children = new ArrayList<ScopeTreeNode>(2);

    ScopeTreeNode rhsN = new ScopeTreeNode();
    rhsN.type = ScopeTreeNode.OP;
    rhsN.setOp('d');
    rhsN.children = new ArrayList<ScopeTreeNode>(2);

    this.children = new ArrayList<ScopeTreeNode>(2);
    this.children.add(lhsN);
    this.children.add(rhsN);

    ScopeTreeNode lhsChild = new ScopeTreeNode();
    lhsChild.type = ScopeTreeNode.OP;
    lhsChild.setOp('f');
    lhsChild.children = new ArrayList<ScopeTreeNode>(1);

    ScopeTreeNode rhsChild = new ScopeTreeNode();
    rhsChild.type = ScopeTreeNode.OP;
    rhsChild.setOp('f');
    rhsChild.children = new ArrayList<ScopeTreeNode>(1);

    ScopeTreeNode lhs2Child = new ScopeTreeNode();
    lhs2Child.convertNode(x);

    ScopeTreeNode lhs3Child = new ScopeTreeNode();
    lhs3Child.convertNode(x);

    ScopeTreeNode rhs2Child = new ScopeTreeNode();
    rhs2Child.convertNode(y);

    ScopeTreeNode rhs3Child = new ScopeTreeNode();
    rhs3Child.convertNode(y);

    if (isEq) {
      lhsN.children.add(lhs2Child);
      lhsN.children.add(rhs2Child);

      lhsChild.children.add(lhs3Child);
      rhsChild.children.add(rhs3Child);

      rhsN.children.add(lhsChild);
      rhsN.children.add(rhsChild);

    } else {
      // For '!=', the first branch is (x AND NOT y) and the second is (NOT x AND y).
      lhsN.children.add(lhs2Child);

      lhsChild.children.add(rhs2Child);
      rhsChild.children.add(lhs3Child);
      lhsN.children.add(lhsChild);

      rhsN.children.add(rhsChild);
      rhsN.children.add(rhs3Child);
    }
  }

  private void processSw(OperatorBase op) throws ScopeComparisonException {

    if (op.getNumberOfChildren() != 2) {
      String errMsg = op.toString() + " must have two operand!";
      trace.log(Level.ERROR, errMsg);
      throw new ScopeComparisonException(errMsg);
    }

    ConditionNodeWithDecorator lhsLtu = handleTuTl(op.getChild(0));
    Node lhs = lhsLtu.getN();

    ConditionNodeWithDecorator rhsLtu = handleTuTl(op.getChild(1));
    Node rhs = rhsLtu.getN();

    if ((lhs instanceof Variable || lhs instanceof Function) && (rhs instanceof Variable || rhs instanceof Function)) {
      // convert V1 sw V2
      type = ScopeTreeNode.LEAF_VV;
      variable = constructVar(lhs.getDisplayString(), lhsLtu.getDec());
      variable2 = constructVar(rhs.getDisplayString(), rhsLtu.getDec());
    } else if ((lhs instanceof Variable || lhs instanceof Function) && rhs instanceof Literal) {
      // convert V sw L ===> ( V >= L) and (V < upper_bound(L))
      transformVarSwLiteral(lhsLtu, (Literal) rhs);
    } else if (lhs instanceof Literal && (rhs instanceof Variable || rhs instanceof Function)) {
      // convert L sw V === 'abc' sw V ===> (V == '' or V == 'a' or V == 'ab' or V == 'abc')
      transformLiteralSwVar((Literal) lhs, rhsLtu);
    } else if (lhs instanceof Literal && rhs instanceof Literal) {
      // Simplify literal sw literal
      this.type = ScopeTreeNode.LEAF_L;
      literal = op.evaluate(null);
    } else {
      trace.log(Level.ERROR, "Invalid node" + op);
      throw new ScopeComparisonException("Invalid node: " + op);
    }
  }

  private void transformVarSwLiteral(ConditionNodeWithDecorator lhsLtu, Literal rhs) {
    // v sw lit ===> (v >= lit) and v < upbound : 2 constraints
    String v_name = lhsLtu.getN().getDisplayString();
    // The cast assumes the right-hand literal is a String; any other type throws
    // ClassCastException.
    String upbound = getSWStringCap((String) rhs.getValue());
    // When there is no upper bound, only the lower constraint "v >= lit" is kept. That happens
    // when lit is empty or made only of Character.MAX_VALUE characters.
    if (upbound != null) {
      this.type = ScopeTreeNode.OP;
      this.op = 'd';
      this.children = new ArrayList<ScopeTreeNode>(2);
      ScopeTreeNode tn1 = new ScopeTreeNode();
      tn1.type = ScopeTreeNode.LEAF_VL;
      tn1.setOp('j');
      tn1.setVariable(constructVar(v_name, lhsLtu.getDec()));
      tn1.setLiteral(rhs.getValue());

      ScopeTreeNode tn2 = new ScopeTreeNode();
      tn2.type = ScopeTreeNode.LEAF_VL;
      tn2.setOp('k');
      tn2.setVariable(constructVar(v_name, lhsLtu.getDec()));
      tn2.setLiteral(upbound);

      this.children.add(tn1);
      this.children.add(tn2);
    } else {
      this.type = ScopeTreeNode.LEAF_VL;
      this.setOp('j');
      this.setVariable(constructVar(v_name, lhsLtu.getDec()));
      this.setLiteral(rhs.getValue());
    }
  }

  /**
   * Retrieves the upperbound for the SW operation
   *
   * @param snew the input to the function
   * @return the upperbound at this moment
   */
  private static String getSWStringCap(String snew) {
    // Handle the boundary cases and default cases
    if (snew == null) {
      // It might more proper to throw an exception. But the process will be better if user goes this case
      return "";
    } else if ("".equals(snew)) {
      // An empty prefix matches every string, so there is no upper bound.
      return null;
    }

    // Walks from the last character towards the first and raises the first one that is below
    // Character.MAX_VALUE. Characters after it are left as they are. For example, "abc" gives
    // "abd", and "a" followed by MAX_VALUE gives "b" followed by MAX_VALUE.
    for (int i = snew.length() - 1; i >= 0; i--) {
      char c = snew.charAt(i);
      // Check if it is not max value that we can handle.
      if (c == Character.MAX_VALUE) {
        continue;
      } else { // It is not the max value
        // Increment it. Note this will never be rolled back.
        // This will be always the upper bound
        c = (char) ((int) c + 1);
        StringBuffer sb = new StringBuffer(snew);
        sb.setCharAt(i, c);
        return sb.toString();
      }
    }
    // We have all 'MAX_VALUE
    return null;
  }

  private void transformLiteralSwVar(Literal lhs, ConditionNodeWithDecorator rhsLtu) {
    String v_name = rhsLtu.getN().getDisplayString();
    this.type = ScopeTreeNode.OP;
    this.op = 'e';
    // Nested Eqs connect with Or
    String str = (String) lhs.getValue();
    // A string of length n has n+1 prefixes, counting "". For example, "ab" gives v == "", v ==
    // "a" and v == "ab", joined by OR.
    int len = str.length() + 1;
    this.children = new ArrayList<ScopeTreeNode>(len);
    for (int i = 0; i < len; i++) {
      ScopeTreeNode tn = new ScopeTreeNode();
      tn.type = ScopeTreeNode.LEAF_VL;
      tn.setOp('g');
      tn.setVariable(constructVar(v_name, rhsLtu.getDec()));
      tn.setLiteral(str.substring(0, i));

      this.children.add(tn);
    }
  }

  private ScopeVariable constructVar(String name) {
    return new ScopeVariable(name, ScopeTreeNode.VAR_NONE);
  }

  private ScopeVariable constructVar(String name, byte cd) {
    return new ScopeVariable(name, cd);
  }

  /**
   * Copy x into y. Note the shallow copy here. Error prone, use it cautiously.
   *
   * @param x the source node
   * @param y the destination node
   */
  private static void copyNode(ScopeTreeNode x, ScopeTreeNode y) {
    // The children list and the ScopeVariable objects are shared, not copied. Changing a
    // variable's decoration or name through y also changes it in x.
    y.children = x.children;
    y.literal = x.getLiteral();
    y.setOp(x.getOp());
    y.type = x.type;
    y.setVariable(x.variable);
    y.setVariable2(x.getVariable2());
  }

  private void transformNot() throws ScopeComparisonException {
    if (this.op == 'f') {
      ScopeTreeNode t = children.get(0);
      if (t.getType() == ScopeTreeNode.LEAF_L) {
        this.type = t.type;
        // The cast assumes a NOT over a literal always holds a Boolean. Any other literal type
        // throws ClassCastException here.
        this.literal = ((Boolean) t.getLiteral()).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
      } else if (t.getType() == ScopeTreeNode.LEAF_V) { // The special case: "NOT v": Convert to (v == false)
        copyNode(t, this);

        // Set the NOT flag to the variable
        this.variable.setDec(((this.variable.getDec() & VAR_NOT) == VAR_NOT) ? VAR_NONE : VAR_NOT);
      } else if (t.getType() == ScopeTreeNode.LEAF_VL || t.getType() == ScopeTreeNode.LEAF_LV
          || t.getType() == ScopeTreeNode.LEAF_VV) {
        copyNode(t, this);
        // A negated comparison leaf keeps its operands and takes the opposite operator, which
        // removes the NOT node.
        this.op = ScopeOperator.getOppositeOperator(this.op);
      } else if (t.getOp() == 'f') { // The linear NOT case: two cancel out the double NOT
        // Both NOTs are dropped by copying the grandchild into this node. The method is called
        // again because that grandchild may itself be a NOT.
        copyNode(t.children.get(0), this);
        this.transformNot();
      } else if (t.getOp() == 'd' || t.getOp() == 'e') {
        // De Morgan: NOT (a AND b) becomes (NOT a) OR (NOT b), and the same with AND and OR
        // swapped. Each new NOT wrapper is pushed down at once.
        this.op = ScopeOperator.getOppositeOperator(t.op);
        this.type = ScopeTreeNode.OP;
        int len = t.children.size();
        this.children = new ArrayList<ScopeTreeNode>(len);
        for (int i = 0; i < len; i++) {
          ScopeTreeNode tnchild = new ScopeTreeNode();
          tnchild.setOp('f');
          tnchild.children = new ArrayList<ScopeTreeNode>(1);
          tnchild.children.add(t.children.get(i));
          children.add(tnchild);

          tnchild.transformNot();
        }
      } else {
        String errMsg = "Invalid node: " + this.toString();
        trace.log(Level.ERROR, errMsg);
        throw new ScopeComparisonException(errMsg);
      }
    } else {
      // Just visit all of the nodes for "NOT"
      if (this.children == null) {
        return;
      }
      int len = this.children.size();
      for (int i = 0; i < len; i++) {
        children.get(i).transformNot();
      }
    }
  }

  /**
   * Reduce the node if it can have confirmed evaluation result
   */
  private void reduceByEvaluation() {
    // Literal leaves and bare variable leaves cannot be reduced further.
    if (this.getType() == LEAF_L || this.getType() == LEAF_V) {
      return; // nothing in it need to be reduced
    }
    if (this.getType() == LEAF_LV || this.getType() == LEAF_VV || this.getType() == LEAF_VL) {
      // Evaluate it if we can find the combination in the evaluation table
      int mustbeTrue = 0; // set when the node is always true
      int mustbeFalse = 0; // set when the node is always false
      int varCaseX = 0; // the char distribution case for X (case1)
      int varCaseY = 0; // the char distribution case for Y (case2)
      if (this.getType() != LEAF_LV && this.getType() != LEAF_VL) {
        // the type of this node is LEAF_VV
        if (this.variable.getDec() == VAR_TU) {
          varCaseX = 1; // Upper Case
        }
        if (this.variable.getDec() == VAR_TL) {
          varCaseX = 2; // Low Case
        }
        // case 2
        if (this.variable2.getDec() == VAR_TU) {
          varCaseY = 1; // Upper Case
        }
        if (this.variable2.getDec() == VAR_TL) {
          varCaseY = 2; // Low Case
        }

        // The table below only decides a comparison of a variable with itself. The first case
        // covers v against NOT v. The second covers identical name and decoration: there '=', '>='
        // and '<=' are always true, and '!=', '>' and '<' are always false.
        if (this.variable.getName().equals(this.variable2.getName())) {
          // case A != NOT A
          if ((this.variable.getDec() == VAR_NOT && this.variable2.getDec() == VAR_NONE)
              || (this.variable2.getDec() == VAR_NOT && this.variable.getDec() == VAR_NONE)) {
            if (this.op == 'h') {
              mustbeTrue = 1;
            }
            if (this.op == 'g') {
              mustbeFalse = 1;
            }
          }
          if (this.variable.equals(this.variable2)) { // A = A
            if (this.op == 'g' || this.op == 'j' || this.op == 'l') {
              mustbeTrue = 1;
            }
            if (this.op == 'h' || this.op == 'i' || this.op == 'k') {
              mustbeFalse = 1;
            }
          }
        }
      } else {
        // A string literal that is unchanged by toUpperCase() is treated as upper case. Otherwise,
        // if it is unchanged by toLowerCase(), it is treated as lower case. Upper case is checked
        // first, so a string with no letters counts as upper case.
        if (this.literal instanceof String) {
          // Literal can also has all upper and all lower
          String strL = (String) this.literal;
          if (((String) literal).equals(strL.toUpperCase())) { // Upper case
            varCaseX = 1;
          } else if (((String) literal).equals(strL.toLowerCase())) { // Low case, will not conflict with upper
            varCaseX = 2;
          }
        }

        if (this.variable.getDec() == VAR_TU) {
          varCaseY = 1; // Upper Case
        }
        if (this.variable.getDec() == VAR_TL) {
          varCaseY = 2; // Low Case
        }
      }

      // When one side is forced upper case and the other lower case, they can never be equal. The
      // ordering results for the other operators follow from which side is which case.
      if ((varCaseX == 1 && varCaseY == 2) || (varCaseX == 2 && varCaseY == 1)) {
        // upper != lower, has conflicts
        if (this.op == 'g') {
          mustbeFalse = 1;
        } else if (this.op == 'h') {
          mustbeTrue = 1;
        } else if (this.op == 'm') {
          mustbeFalse = 1;
        } else if (this.op == 'i' || this.op == 'j') {
          if (varCaseX == 1) {
            mustbeFalse = 1;
          }
          if (varCaseX == 2) {
            mustbeTrue = 1;
          }
        } else if (this.op == 'k' || this.op == 'l') {
          if (varCaseX == 2) {
            mustbeFalse = 1;
          }
          if (varCaseX == 1) {
            mustbeTrue = 1;
          }
        }
      }

      if (mustbeTrue != 0 || mustbeFalse != 0) {
        this.type = LEAF_L;
        this.literal = (mustbeTrue != 0) ? Boolean.TRUE : Boolean.FALSE;
      }
    } else {
      if (this.op == 'd') {
        int len = children.size();

        for (int i = 0; i < len; i++) {
          ScopeTreeNode tn = children.get(i);
          tn.reduceByEvaluation();

          if (tn.getType() == ScopeTreeNode.LEAF_L) {
            if (Boolean.FALSE.equals(tn.getLiteral())) {
              // If just one Literal is false then that we can simply return
              this.type = ScopeTreeNode.LEAF_L;
              this.literal = Boolean.FALSE;
              this.children = null;
              return;
            }
            // Just remove the node since it doesn't affect the result
            children.remove(i);
            i--;
            len--;
          }
        }

        // An AND left with no children, after every child reduced to true, is itself true. With a
        // single child, the AND is replaced by that child.
        if (this.children.size() == 0) {
          this.type = ScopeTreeNode.LEAF_L;
          this.literal = Boolean.TRUE;
          this.children = null;
          return;
        } else if (this.children.size() == 1) {
          copyNode(this.children.get(0), this);
        }
      }
      // The AND node may have been replaced by an OR child above
      if (this.op == 'e') {
        int len = children.size();

        for (int i = 0; i < len; i++) {
          ScopeTreeNode tn = children.get(i);
          tn.reduceByEvaluation();

          if (tn.getType() == ScopeTreeNode.LEAF_L) {
            if (Boolean.TRUE.equals(tn.getLiteral())) {
              // If just one Literal is true then that we can simply return
              this.type = ScopeTreeNode.LEAF_L;
              this.literal = Boolean.TRUE;
              this.children = null;
              return;
            }
            // Just remove the node since it doesn't affect the result
            children.remove(i);
            i--;
            len--;
          }
        }

        // An OR whose children all reduced to false is false.
        if (this.children.size() == 0) {
          this.type = ScopeTreeNode.LEAF_L;
          this.literal = Boolean.FALSE;
          this.children = null;
        } else if (this.children.size() == 1) {
          copyNode(this.children.get(0), this);
        }
      }
    }
  }

  /**
   * Transform "=" and "!=" (and "&gt;=", "&lt;=" between two variables) into combinations of the other relational
   * operators.
   */
  private void transformEqNeq() {
    if (this.type == LEAF_VL) {
      if (this.op == 'g') {
        // A Boolean literal can appear here, from an IN list or from a bare variable. false is
        // turned into "!= 1" and true into "= 1", so only numeric comparisons remain.
        if (Boolean.FALSE.equals(literal)) {
          // False boolean literal for in list transformation: v == false ===> v != 1
          literal = new Integer(1);
          this.op = 'h';
          transformEqNeq(); // We need call this since the operator changed
        } else {
          if (Boolean.TRUE.equals(literal)) {
            // True boolean literal for in list transformation
            literal = new Integer(1);
          }
          // o1 = o2 ==> o1 >= o2 and o1 <= o2
          this.type = OP;
          this.op = 'd';
          this.children = new ArrayList<ScopeTreeNode>(2);

          ScopeTreeNode tn1 = new ScopeTreeNode();
          tn1.type = LEAF_VL; // ===>left is variable
          tn1.setOp('j');
          tn1.setVariable(variable);
          tn1.setLiteral(literal);
          children.add(tn1);

          ScopeTreeNode tn2 = new ScopeTreeNode();
          tn2.type = LEAF_VL; // ===>left is variable
          tn2.setOp('l');
          tn2.setVariable(variable);
          tn2.setLiteral(literal);
          children.add(tn2);
          variable = null;
          variable2 = null;
          literal = null;
        }
      }
      // Also reached after the '=' false rewrite above, which changed the operator to 'h'.
      if (this.op == 'h') {
        // If literal is not a boolean then we need split this node
        if (literal instanceof Boolean) {
          // "v != true" is rewritten as "v == false", and the other way round, and then handled
          // again as '='.
          this.op = 'g';
          literal = Boolean.TRUE.equals(literal) ? Boolean.FALSE
              : Boolean.TRUE; // Just negative here
          this.transformEqNeq();
          return;
        } else {
          // o1 <> o2 ==> o1 > o2 or o1 < o2
          this.type = OP;
          this.op = 'e';
          this.children = new ArrayList<ScopeTreeNode>(2);

          ScopeTreeNode tn1 = new ScopeTreeNode();
          tn1.type = LEAF_VL; // ===>left is variable
          tn1.setOp('i');
          tn1.setVariable(variable);
          tn1.setLiteral(literal);
          children.add(tn1);

          ScopeTreeNode tn2 = new ScopeTreeNode();
          tn2.type = LEAF_VL; // ===>left is variable
          tn2.setOp('k');
          tn2.setVariable(variable);
          tn2.setLiteral(literal);
          children.add(tn2);
          variable = null;
          variable2 = null;
          literal = null;
        }
      }
    } else if (this.type == LEAF_V) {
      this.type = LEAF_VL; // ===>left is variable
      this.setOp('g');
      // A bare v becomes v == true, and NOT v becomes v == false. The decoration is cleared
      // because the literal now carries the negation. For example, NOT v becomes "v != 1", then (v
      // > 1) OR (v < 1).
      this.literal = this.variable.getDec() == VAR_NOT ? Boolean.FALSE
          : Boolean.TRUE; // Here is VAR_NONE's case and VAR_NOT's case
      this.variable.setDec(VAR_NONE);
      this.transformEqNeq();
    } else if (this.type == LEAF_VV) {
      // Translate o1 op o2 directly
      // x <> y ==> x > y or x < y
      // x >= y ==> x = y or x > y
      // x <= y ==> x = y or x < y
      if (this.op == 'h') {
        this.type = OP;
        this.op = 'e';
        this.children = new ArrayList<ScopeTreeNode>(2);

        ScopeTreeNode tn1 = new ScopeTreeNode();
        tn1.type = LEAF_VV;
        tn1.setOp('i');
        tn1.setVariable(variable);
        tn1.setVariable2(variable2);
        children.add(tn1);

        ScopeTreeNode tn2 = new ScopeTreeNode();
        tn2.type = LEAF_VV;
        tn2.setOp('k');
        tn2.setVariable(variable);
        tn2.setVariable2(variable2);
        children.add(tn2);
        variable = null;
        variable2 = null;
        this.literal = null;
      }
      // Between two variables, '>=' becomes (x == y) OR (x > y), and '<=' becomes (x == y) OR (x <
      // y). '==', '>' and '<' are kept as they are.
      if (this.op == 'j' || this.op == 'l') {
        char newOper = (this.op == 'j' ? 'i' : 'k');
        this.type = OP;
        this.op = 'e';
        this.children = new ArrayList<ScopeTreeNode>(2);

        ScopeTreeNode tn1 = new ScopeTreeNode();
        tn1.type = LEAF_VV;
        tn1.setOp('g');
        tn1.setVariable(variable);
        tn1.setVariable2(variable2);
        children.add(tn1);

        ScopeTreeNode tn2 = new ScopeTreeNode();
        tn2.type = LEAF_VV;
        tn2.setOp(newOper);
        tn2.setVariable(variable);
        tn2.setVariable2(variable2);
        children.add(tn2);
        variable = null;
        variable2 = null;
        this.literal = null;
      }
    } else if (this.children != null) {
      int len = this.children.size();

      for (int i = 0; i < len; i++) {
        ScopeTreeNode tn = this.children.get(i);
        tn.transformEqNeq();
      }
    }
  }

  /**
   * Bring the tree into disjunctive form: OR nodes on top, AND nodes below them.
   */
  private void transformToCanonicalForm() {
    if (this.children == null) {
      return;
    }

    int len = this.children.size();
    if (len == 0) {
      return;
    }

    // An OR node stays on top; only its children are brought into form.
    if (this.op == 'e') {
      for (int i = 0; i < len; i++) {
        ScopeTreeNode tn = this.children.get(i);
        tn.transformToCanonicalForm();
      }
    } else if (this.op == 'd') {
      // Lets see the children
      boolean hasOR = false;
      boolean hasAND = false;
      for (int i = 0; i < len; i++) {
        ScopeTreeNode tn = this.children.get(i);
        if (tn.getOp() == 'd') {
          hasAND = true;
        }
        if (tn.getOp() == 'e') {
          hasOR = true;
        }
      }

      // Nested ANDs are flattened into this node first. For example, a AND (b AND c) becomes a AND
      // b AND c. Then the pass runs again on the flat list.
      if (hasAND && !hasOR) {
        // Need reduct AND
        for (int i = 0; i < this.children.size(); i++) {
          ScopeTreeNode tn = this.children.get(i);
          if (tn.getOp() == 'd') {
            this.children.remove(i);
            i--;
            int sublen = tn.children.size();
            for (int si = 0; si < sublen; si++) {
              this.children.add(tn.children.get(si));
            }
          }
        }

        // transform again
        this.transformToCanonicalForm();
        return;
      }

      for (int i = 0; i < len; i++) {
        ScopeTreeNode tn = this.children.get(i);
        if (tn.getOp() == 'd') {
          tn.transformToCanonicalForm();
        }
        if (tn.getOp() == 'e') {
          // tn0 and (tn1 or tn2) => (tn0 and tn1) or (tn0 and tn2)

          // Create one duplicate per operand of the OR node
          int sublen = tn.children.size();
          // The OR child is removed before cloning, so each clone holds the other AND operands
          // plus one operand of the OR. For example, a AND (b OR c) becomes (a AND b) OR (a AND
          // c).
          this.children.remove(i);

          ScopeTreeNode[] lastrhs = new ScopeTreeNode[sublen];
          for (int si = 0; si < sublen; si++) {
            lastrhs[si] = this.cloneSelf();
            if (lastrhs[si].children == null) {
              lastrhs[si].children = new ArrayList<ScopeTreeNode>(sublen);
            }

            lastrhs[si].children.add(tn.children.get(si));
          }

          this.type = OP;
          this.op = 'e';
          this.children.clear();
          for (int si = 0; si < lastrhs.length; si++) {
            this.children.add(lastrhs[si]);
          }

          // The new OR node is processed again, because a clone may still contain another OR
          // child. The loop must stop, because the children list and len no longer match.
          this.transformToCanonicalForm();
          return; // If we go that deep we can just leave
        }
      }

    }
  }

  /**
   * Just for debugging. Null pointer may crash this.
   */
  @Override
  public String toString() {
    if (this.type == LEAF_L) {
      return literal.toString();
    }
    if (this.type == LEAF_V) {
      return variable.toString();
    }
    if (this.type == LEAF_LV) {
      return literal.toString() + " " + ScopeOperator.getOpStr(op) + " " + variable.toString();
    }
    if (this.type == LEAF_VV) {
      return variable.toString() + " " + ScopeOperator.getOpStr(op) + " " + variable2.toString();
    }
    if (this.type == LEAF_VL) {
      return variable.toString() + " " + ScopeOperator.getOpStr(op) + " " + literal.toString();
    }
    if (this.type == OP) {
      return ScopeOperator.getOpStr(op);
    }
    return "*****INVALID NODE*****";
  }

  String toString(String indent) {
    return indent + this.toString();
  }

  void dump(String indent) {
    System.out.println(this.toString(indent));
    if (children != null) {
      for (int i = 0; i < children.size(); i++) {
        ScopeTreeNode tn = children.get(i);
        if (tn != null) {
          tn.dump(indent + "  ");
        }
      }
    }
  }
}

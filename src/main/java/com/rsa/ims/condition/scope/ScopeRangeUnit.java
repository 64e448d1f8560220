/*
 * Represents a range of one variable's values, where each bound is optional and marked inclusive
 * or exclusive, and combines two such ranges under AND or OR. Both merge methods first rank the
 * two ranges' bounds against each other, treating a null lower bound as below every value and a
 * null upper bound as above every value. They then classify the pair and, unless simplifyOnly is
 * set, write the combined range into the first argument. contains reuses the AND merge in
 * simplify-only mode, so it never changes either range.
 */
package com.rsa.ims.condition.scope;

class ScopeRangeUnit extends ScopeUnit {

    /**
     * Lower bound; null means the range is unbounded below, and true in leftIn means the bound
     * itself is included, printed as "[".
     */
    private Object left = null;
    private boolean leftIn = false;
    /**
     * Upper bound; null means the range is unbounded above, and true in rightIn means the bound is
     * included, printed as "]".
     */
    private Object right = null;
    private boolean rightIn = false;

    public Object getLeft() {
        return left;
    }

    public void setLeft(Object left) {
        this.left = left;
    }

    public boolean isLeftIn() {
        return leftIn;
    }

    public void setLeftIn(boolean leftIn) {
        this.leftIn = leftIn;
    }

    public Object getRight() {
        return right;
    }

    public void setRight(Object right) {
        this.right = right;
    }

    public boolean isRightIn() {
        return rightIn;
    }

    public void setRightIn(boolean rightIn) {
        this.rightIn = rightIn;
    }

    /**
     * Afterwards to describes the same range; the bound objects are assigned by reference, not
     * duplicated.
     */
    static void copy(ScopeRangeUnit from, ScopeRangeUnit to) {
        to.setVariable(from.getVariable());
        to.left = from.left;
        to.right = from.right;
        to.leftIn = from.leftIn;
        to.rightIn = from.rightIn;
    }

    @Override
    ScopeUnit cloneSelf() {
        ScopeRangeUnit cloned = new ScopeRangeUnit();
        copy(this, cloned);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScopeRangeUnit))
            return false;
        if (this == obj)
            return true;
        ScopeRangeUnit other = (ScopeRangeUnit) obj;
        return (getVariable() == null ? other.getVariable() == null
                : getVariable().equals(other.getVariable()))
                && leftIn == other.leftIn
                && rightIn == other.rightIn
                && (left == null ? other.left == null : left.equals(other.left))
                && (right == null ? other.right == null : right
                        .equals(other.right));
    }

    /*
     * Intersects the two ranges. Unless simplifyOnly is set, unit1 receives
     * the result. Returns 2 for different variables, 5 for equal ranges, 1 or
     * 0 when one range lies inside the other, 3 for an empty intersection and
     * 4 for a partial overlap.
     */
    static byte mergeAndScopeRangeUnit(ScopeRangeUnit unit1,
            ScopeRangeUnit unit2, boolean simplifyOnly) {
        byte result = 1;
        // Ranges on different variables are not merged, and returning here leaves unit1 untouched;
        // unit1's variable must be non-null.
        if (!unit1.getVariable().equals(unit2.getVariable()))
            return 2;
        // Bounds must implement Comparable and accept each other in compareTo, or the casts and
        // comparisons below throw.
        Comparable leftValue1 = (Comparable) unit1.left;
        Comparable rightValue1 = (Comparable) unit1.right;
        Comparable leftValue2 = (Comparable) unit2.left;
        Comparable rightValue2 = (Comparable) unit2.right;
        Comparable leftValue = null;
        Comparable rightValue = null;
        boolean leftIn = unit1.leftIn;
        boolean rightIn = unit1.rightIn;
        boolean leftIn2 = unit2.leftIn;
        boolean rightIn2 = unit2.rightIn;
        // left2LeftNum is the sign of unit1's lower bound against unit2's; positive means unit1
        // starts later, so it is tighter on that side. left2RightNum compares the upper bounds;
        // positive means unit1 ends later, so it is looser on that side.
        int left2LeftNum = 0;
        int left2RightNum = 0;

        if (leftValue1 == null) {
            if (leftValue2 == null)
                left2LeftNum = 0;
            else
                left2LeftNum = -1;
        } else {
            if (leftValue2 == null)
                left2LeftNum = 1;
            else {
                left2LeftNum = leftValue1.compareTo(leftValue2);
                // On equal values an inclusive bound reaches further, since "[3" starts before
                // "(3". So unit1 ranks -1 when only it includes 3 and +1 when only unit2 does; the
                // mirrored rule below makes an inclusive upper bound rank +1.
                if (left2LeftNum == 0) {
                    if (leftIn && !leftIn2)
                        left2LeftNum = -1;
                    if (!leftIn && leftIn2)
                        left2LeftNum = 1;
                }
            }
        }
        if (rightValue1 == null) {
            if (rightValue2 == null)
                left2RightNum = 0;
            else
                left2RightNum = 1;
        } else {
            if (rightValue2 == null)
                left2RightNum = -1;
            else {
                left2RightNum = rightValue1.compareTo(rightValue2);
                if (left2RightNum == 0) {
                    if (rightIn && !rightIn2)
                        left2RightNum = 1;
                    if (!rightIn && rightIn2)
                        left2RightNum = -1;
                }
            }
        }

        // When both bounds tie the ranges are identical (5). Otherwise, if unit1 starts no earlier
        // and ends no later, it lies inside unit2, so the intersection is unit1 itself and unit1
        // stays unchanged (1).
        if (left2LeftNum == 0 && left2RightNum == 0) {
            result = 5;
        } else if ((left2LeftNum > 0 && left2RightNum <= 0)
                || (left2LeftNum >= 0 && left2RightNum < 0))
            result = 1;
        else if ((left2LeftNum < 0 && left2RightNum >= 0)
                || (left2LeftNum <= 0 && left2RightNum > 0)) {
            // Here unit2 lies inside unit1, so unit2's fields replace unit1's; for example, [1,10]
            // AND [2,5] makes unit1 [2,5] and returns 0.
            if (!simplifyOnly)
                copy(unit2, unit1);
            result = 0;
        } else {
            // Partial overlap: both signs are nonzero and agree, so the intersection runs from the
            // later lower bound to the earlier upper bound. Where one side has no bound, the other
            // range's bound is used.
            if (leftValue1 == null) {
                leftValue = leftValue2;
                leftIn = leftIn2;
            } else {
                if (leftValue2 == null) {
                    leftValue = leftValue1;
                    leftIn = leftIn;
                } else {
                    int leftNum = leftValue1.compareTo(leftValue2);
                    if (leftNum > 0) {
                        leftValue = leftValue1;
                        leftIn = leftIn;
                    } else if (leftNum < 0) {
                        leftValue = leftValue2;
                        leftIn = leftIn2;
                    } else {
                        leftValue = leftValue1;
                        // Same value but different inclusivity: the intersection includes the
                        // bound only if both ranges do, so "[3" with "(3" gives "(3".
                        leftIn = leftIn & leftIn2;
                    }
                }
            }
            if (rightValue1 == null) {
                rightValue = rightValue2;
                rightIn = rightIn2;
            } else {
                if (rightValue2 == null) {
                    rightValue = rightValue1;
                    rightIn = rightIn;
                } else {
                    int rightNum = rightValue1.compareTo(rightValue2);
                    if (rightNum > 0) {
                        rightValue = rightValue2;
                        rightIn = rightIn2;
                    } else if (rightNum < 0) {
                        rightValue = rightValue1;
                        rightIn = rightIn;
                    } else {
                        rightValue = rightValue1;
                        rightIn = rightIn & rightIn2;
                    }
                }
            }
            // The combined bounds can cross. [1,3] AND [5,7] gives lower 5 and upper 3, which is
            // empty (3). [1,3] AND [3,7] meets at 3 with both bounds inclusive and gives [3,3]
            // (4), while [1,3) AND [3,7] is empty.
            if (leftValue != null && rightValue != null) {
                if (leftValue.compareTo(rightValue) > 0
                        || (leftValue.compareTo(rightValue) == 0 && (!rightIn || !leftIn)))
                    result = 3;
                else
                    result = 4;
            } else
                result = 4;
            // Only a nonempty overlap is written back; for example, [1,10) AND (5,20] makes unit1
            // (5,10). On an empty result (3), unit1 keeps its original range.
            if (!simplifyOnly && result == 4) {
                unit1.left = leftValue;
                unit1.leftIn = leftIn;
                unit1.right = rightValue;
                unit1.rightIn = rightIn;
            }
        }

        return result;
    }

    /*
     * Unites the two ranges. Unless simplifyOnly is set, unit1 receives the
     * result. Returns 2 for different variables or disjoint ranges, 5 for
     * equal ranges, 1 or 0 when one range lies inside the other and 4 for a
     * partial overlap.
     */
    static byte mergeOrScopeRangeUnit(ScopeRangeUnit unit1,
            ScopeRangeUnit unit2, boolean simplifyOnly) {
        byte result = 1;
        if (!unit1.getVariable().equals(unit2.getVariable()))
            return 2;
        Comparable leftValue1 = (Comparable) unit1.left;
        Comparable rightValue1 = (Comparable) unit1.right;
        Comparable leftValue2 = (Comparable) unit2.left;
        Comparable rightValue2 = (Comparable) unit2.right;
        Comparable leftValue = null;
        Comparable rightValue = null;
        Comparable leftValue_temp = null;
        Comparable rightValue_temp = null;
        boolean leftIn = unit1.leftIn;
        boolean rightIn = unit1.rightIn;
        boolean leftIn2 = unit2.leftIn;
        boolean rightIn2 = unit2.rightIn;
        boolean leftInBase = false;
        boolean rightInBase = false;
        // Both signs are computed exactly as in mergeAndScopeRangeUnit, including the tie-break on
        // inclusive bounds.
        int left2LeftNum = 0;
        int left2RightNum = 0;

        if (leftValue1 == null) {
            if (leftValue2 == null)
                left2LeftNum = 0;
            else
                left2LeftNum = -1;
        } else {
            if (leftValue2 == null)
                left2LeftNum = 1;
            else {
                left2LeftNum = leftValue1.compareTo(leftValue2);
                if (left2LeftNum == 0) {
                    if (leftIn && !leftIn2)
                        left2LeftNum = -1;
                    if (!leftIn && leftIn2)
                        left2LeftNum = 1;
                }
            }
        }
        if (rightValue1 == null) {
            if (rightValue2 == null)
                left2RightNum = 0;
            else
                left2RightNum = 1;
        } else {
            if (rightValue2 == null)
                left2RightNum = -1;
            else {
                left2RightNum = rightValue1.compareTo(rightValue2);
                if (left2RightNum == 0) {
                    if (rightIn && !rightIn2)
                        left2RightNum = 1;
                    if (!rightIn && rightIn2)
                        left2RightNum = -1;
                }
            }
        }

        if (left2LeftNum == 0 && left2RightNum == 0) {
            result = 5;
        } else if ((left2LeftNum > 0 && left2RightNum <= 0)
                || (left2LeftNum >= 0 && left2RightNum < 0)) {
            // Here unit1 lies inside unit2, so the union is unit2 and its fields replace unit1's;
            // for example, [2,5] OR [1,10] makes unit1 [1,10] and returns 1.
            if (!simplifyOnly)
                copy(unit2, unit1);

            result = 1;
        } else if ((left2LeftNum < 0 && left2RightNum >= 0)
                || (left2LeftNum <= 0 && left2RightNum > 0)) {
            // Here unit2 lies inside unit1, so the union is already unit1 and nothing is written.
            result = 0;
        } else {
            // Partial overlap: leftValue and rightValue take the outer bounds (earlier start,
            // later end) to form the hull, and a missing bound wins, marked exclusive.
            // leftValue_temp and rightValue_temp keep the inner bounds, whose order shows whether
            // a gap lies between the ranges.
            if (leftValue1 == null) {
                leftValue = leftValue1;
                leftIn = false;
                leftValue_temp = leftValue2;
                leftInBase = leftIn2;
            } else {
                if (leftValue2 == null) {
                    leftValue = leftValue2;
                    leftIn = false;
                    leftValue_temp = leftValue1;
                    leftInBase = unit1.leftIn;
                } else {
                    int leftNum = leftValue1.compareTo(leftValue2);
                    if (leftNum > 0) {
                        leftValue = leftValue2;
                        leftIn = leftIn2;
                        leftValue_temp = leftValue1;
                        leftInBase = unit1.leftIn;
                    } else if (leftNum < 0) {
                        leftValue = leftValue1;
                        leftIn = leftIn;
                        leftValue_temp = leftValue2;
                        leftInBase = leftIn2;
                    } else {
                        leftValue = leftValue1;
                        // Same value: the union includes the bound if either range does, and the
                        // same value and flag also serve as the inner bound.
                        leftIn = leftIn || leftIn2;
                        leftValue_temp = leftValue;
                        leftInBase = leftIn;
                    }
                }
            }
            if (rightValue1 == null) {
                rightValue = rightValue1;
                rightIn = false;
                rightValue_temp = rightValue2;
                rightInBase = rightIn2;
            } else {
                if (rightValue2 == null) {
                    rightValue = rightValue2;
                    rightIn = false;
                    rightValue_temp = rightValue1;
                    rightInBase = unit1.rightIn;
                } else {
                    int rightNum = rightValue1.compareTo(rightValue2);
                    if (rightNum > 0) {
                        rightValue = rightValue1;
                        rightIn = rightIn;
                        rightValue_temp = rightValue2;
                        rightInBase = rightIn2;
                    } else if (rightNum < 0) {
                        rightValue = rightValue2;
                        rightIn = rightIn2;
                        rightValue_temp = rightValue1;
                        rightInBase = unit1.rightIn;
                    } else {
                        rightValue = rightValue1;
                        rightIn = rightIn || rightIn2;
                        rightValue_temp = rightValue;
                        rightInBase = rightIn;
                    }
                }
            }
            // A gap exists when the inner start lies past the inner end, or when they meet at a
            // value neither range includes; then no single range holds the union (2) and unit1
            // keeps its range. For example, (1,3) OR (3,7) misses 3, while [1,3) OR [3,7] becomes
            // [1,7] (4).
            if (leftValue_temp != null && rightValue_temp != null) {
                if (leftValue_temp.compareTo(rightValue_temp) > 0
                        || (leftValue_temp.compareTo(rightValue_temp) == 0 && !rightInBase && !leftInBase))
                    result = 2;
                else
                    result = 4;
            } else
                result = 4;
            if (!simplifyOnly && result == 4) {
                unit1.left = leftValue;
                unit1.leftIn = leftIn;
                unit1.right = rightValue;
                unit1.rightIn = rightIn;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints the bounds around the variable, for example "[1 x 10)". A missing bound prints
        // nothing, giving "( x 10]" when leftIn is false. The variable must be non-null.
        StringBuffer buffer = new StringBuffer();
        if (leftIn)
            buffer.append("[");
        else
            buffer.append("(");
        if (left != null) {
            buffer.append(left);
        }
        buffer.append(" " + getVariable().toString() + " ");
        if (right != null) {
            buffer.append(right);
        }
        if (rightIn)
            buffer.append("]");
        else
            buffer.append(")");
        return buffer.toString();
    }

    @Override
    boolean contains(ScopeUnit unit) {
        if (!(unit instanceof ScopeRangeUnit))
            return false;
        else {
            ScopeRangeUnit unitRange = (ScopeRangeUnit) unit;
            // Result 5 (equal) or 0 (unit lies inside this range) means this range covers unit;
            // for example, [1,10] contains [2,5] but not [0,5], which overlaps only partly (4).
            byte result = mergeAndScopeRangeUnit(this, unitRange, true);
            return result == 5 || result == 0;
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}

/*
 * Turns a ScopeTreeNode into a list of alternatives, each a list of ScopeUnit conditions that must
 * all hold, plus two flags for a form that is unconditionally TRUE or FALSE. The static factory
 * runs convert, which fills contents from the tree and then passes it through a fixed chain of
 * steps. These steps merge duplicate and overlapping range units, derive ranges across variable
 * pairs, merge alternatives that differ in one range, drop unbounded ranges and resolve units
 * against known ranges. Each step edits contents in place, and several can null it while setting a
 * flag. compare then checks a second form's alternatives against this one's.
 */
package com.rsa.ims.condition.scope;

import com.rsa.ims.condition.ScopeComparisonException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.List;

class ScopeCanonicalForm
{
    private static TraceLog trace = TraceLog.getTraceLogger(ScopeCanonicalForm.class);

    // outer list: alternatives; inner list: units that must all hold
    //[[u,u,u],[u,u,u],[u]]
    private List<List<ScopeUnit>> contents = null;

    /**
     * Returns the live list, not a copy, so edits by the caller change this form; it is null
     * before conversion and after consolidateAndOperator or removeUnconditionalRange collapse the
     * form to FALSE or TRUE.
     */
    public List<List<ScopeUnit>> getContents() {
        return this.contents;
    }

    /**
     * Replaces the alternatives without touching either flag, so a caller that sets contents on a
     * form flagged TRUE or FALSE must reset the flags itself.
     */
    public void setContents(ArrayList<List<ScopeUnit>> aContents) {
        this.contents = aContents;
    }


    /**
     * toString tests this flag before unconditionalFalse, so TRUE wins when both are set.
     */
    private boolean unconditionalTrue = false;

    public boolean isUnconditionalTrue() {
        return this.unconditionalTrue;
    }

    public void setUnconditionalTrue(boolean _unconditionalTrue) {
        this.unconditionalTrue = _unconditionalTrue;
    }


    /**
     * Set by a leading FALSE literal, by consolidateAndOperator when no list survives, and by
     * reduceByReplacement when every list is proven false.
     */
    private boolean unconditionalFalse = false;

    public boolean isUnconditionalFalse() {
        return this.unconditionalFalse;
    }

    public void setUnconditionalFalse(boolean _unconditionalFalse) {
        this.unconditionalFalse = _unconditionalFalse;
    }


    /**
     * Each call builds a fresh instance, so the reduction steps never see state from an earlier
     * conversion.
     */
    static ScopeCanonicalForm convertScopeTreeNodeToScopeCanonicalForm( ScopeTreeNode single ) throws ScopeComparisonException {
        ScopeCanonicalForm cm = new ScopeCanonicalForm();
        cm.convert( single );
        return cm;
    }

    /**
     * The order matters: deduceNewUnits and consolidateOrOperator work on lists already freed of
     * duplicates and contradictions, and reduceByReplacement reads only the first range unit per
     * variable that getScopeRangeUnitForVariable finds, so it runs after all range merging.
     */
    private void convert( ScopeTreeNode single ) throws ScopeComparisonException {
        // convert <single> to share structure as <ScopeCanonicalForm>
        convertNode( single );
        // check one 'and'-units, reduce the size by merging units, or simply return FALSE if there is contradict one unit
        consolidateAndOperator();
        // check <and> and <range> to deduce new units
        deduceNewUnits();
        // check <or> cases
        consolidateOrOperator();
        // check unconditional ranges
        removeUnconditionalRange();
        // reduce the units by replacing variables with the ranges of their counterparts
        reduceByReplacement();
    }

    /**
     * Recursive walk. For a type 1 node, op 'e' converts each child on its own, so every child
     * adds its own alternatives, while op 'd' packs all children into one list. Any other op on a
     * type 1 node adds nothing. Every non-literal, non-type-1 node becomes a one-unit list.
     */
    private void convertNode( ScopeTreeNode single ) throws ScopeComparisonException {
        // convert node to the structure of <ScopeCanonicalForm>
        if( single.getType() == 6 ){
            // A TRUE literal sets the TRUE flag for good; a FALSE literal sets the FALSE flag only
            // while no TRUE literal and no alternative has been seen.
            unconditionalTrue = unconditionalTrue || Boolean.TRUE.equals( single.getLiteral() );
            // Trace for children FALSE then TRUE: after FALSE the FALSE flag is true, and after
            // TRUE the TRUE flag is true and the FALSE flag is recomputed to false. A FALSE
            // literal seen after any list exists leaves the FALSE flag false.
            unconditionalFalse = !unconditionalTrue && contents == null && Boolean.FALSE.equals( single.getLiteral() );
        }else if( single.getType() == 1 ){
            if( single.getOp() == 'd' ){
                // all children go into one unit list
                if( contents == null ){
                    // Creating the first list clears the FALSE flag, so a FALSE literal seen
                    // earlier does not outweigh a real alternative.
                    contents = new ArrayList<List<ScopeUnit>>();
                    unconditionalFalse = false;
                }
                // The children are converted with convertLeafToScopeUnit, so a compound or literal
                // child under 'd' throws ScopeComparisonException instead of recursing.
                int len = single.getChildren().size();
                List<ScopeUnit> oneUnit = new ArrayList<ScopeUnit>( len );
                for( int i=0; i<len; i++ ){
                    oneUnit.add( convertLeafToScopeUnit(single.getChildren().get(i)) );
                }
                contents.add( oneUnit );
            }else if( single.getOp() == 'e' ){
                int len = single.getChildren().size();
                for( int i=0; i<len; i++ ){
                    convertNode( single.getChildren().get(i) );
                }
            }
        }else{
            // other leaf, single leaf, simply create a new unit then
            if( contents == null ){
                contents = new ArrayList<List<ScopeUnit>>();
                unconditionalFalse = false;
            }
            // For example, a lone type 3 leaf at the top becomes the list [rangeUnit], an
            // alternative of its own.
            List<ScopeUnit> oneUnit = new ArrayList<ScopeUnit>( 1 );
            oneUnit.add( convertLeafToScopeUnit(single) );
            contents.add( oneUnit );
        }
    }

    /**
     * Maps type 3 to ScopeRangeUnit, type 2 to ScopeVVUnit and type 4 to ScopeLVUnit. Types 1, 5
     * and 6, and any other type, leave su null, so the method logs and throws. Only these three
     * unit kinds ever enter contents.
     */
    private ScopeUnit convertLeafToScopeUnit( ScopeTreeNode leaf ) throws ScopeComparisonException {
        // convert leaf to units
        ScopeUnit su = null;
        if( leaf.getType() == 3 ){
            ScopeRangeUnit sru = new ScopeRangeUnit();
            sru.setVariable( leaf.getVariable() );
            Object v = leaf.getLiteral();
            // Boolean literals are stored as Integer 1 or 0, so TRUE behaves as the bound 1 in
            // later range comparisons.
            if( v instanceof Boolean ){
                v = Boolean.TRUE.equals(v) ? new Integer(1) : new Integer(0);
            }
            // Only one side of the range is set: ops 'k' and 'l' set the right bound, exclusive
            // and inclusive, and ops 'i' and 'j' set the left bound, exclusive and inclusive. The
            // other side keeps ScopeRangeUnit's default.
            if( leaf.getOp() == 'k' ){
                sru.setRight( v );
                sru.setRightIn( false );
            }else if( leaf.getOp() == 'l' ){
                sru.setRight( v );
                sru.setRightIn( true );
            }else if( leaf.getOp() == 'i' ){
                sru.setLeft( v );
                sru.setLeftIn( false );
            }else if( leaf.getOp() == 'j' ){
                sru.setLeft( v );
                sru.setLeftIn( true );
            }else{
                // Any other op on a range leaf is rejected with a logged error and an exception.
                trace.log(Level.ERROR, "Invalid node" + leaf.toString());
                throw new ScopeComparisonException( "Invalid Node: " + leaf.toString() );
            }
            su = sru;
        }else if( leaf.getType() == 2 ){
            ScopeVVUnit svvu = new ScopeVVUnit();
            svvu.setOp( leaf.getOp() );
            svvu.setVariable( leaf.getVariable() );
            svvu.setVariable2( leaf.getVariable2() );
            su = svvu;
        }else if( leaf.getType() == 5 ){
            // no unit for this leaf type
        }else if( leaf.getType() == 4 ){
            ScopeLVUnit slvu = new ScopeLVUnit();
            slvu.setVariable( leaf.getVariable() );
            slvu.setOp( leaf.getOp() );
            slvu.setValue( leaf.getLiteral() );
            if( slvu.getValue() instanceof Boolean ){
                slvu.setValue( Boolean.TRUE.equals(slvu.getValue()) ? new Integer(1) : new Integer(0) );
            }
            su = slvu;
        }else if( leaf.getType() == 6 ){
            // no unit for a literal leaf
        }
        // Reached for types 1, 5, 6 and unknown types, none of which yields a unit.
        if( su == null ){
            trace.log(Level.ERROR, "Invalid node" + leaf.toString());
            throw new ScopeComparisonException( "Invalid Node: " + leaf.toString() );
        }
        return su;
    }


    /**
     * Works on each list separately. For every ScopeVVUnit it turns a range unit of one of its
     * variables into a range for the other variable. It adds these and merges again until a pass
     * derives nothing new. A list whose merge finds a contradiction is removed.
     */
    private void deduceNewUnits() {
        // iterate all <v> units and <range> units to see if any new units to be deduced by Transitive Property

        if( contents == null ){
            return;
        }

        for( int i=0; i<contents.size(); i++ ){
            List<ScopeUnit> oneUnit = contents.get(i);
            // Each pass scans the list as it stood at the start, since new units collect in
            // newOneUnit and are only added after the scan.
            while (true) {
                List<ScopeUnit> newOneUnit = new ArrayList<ScopeUnit>();

                // first deal with <v> unit
                for( int k=0, ksize=oneUnit.size(); k<ksize; k++ ){
                    ScopeUnit su = oneUnit.get(k);
                    // skip all other types
                    if( !(su instanceof ScopeVVUnit) ) continue;
                    ScopeVVUnit vvu = (ScopeVVUnit)su;
                    ScopeVariable v1 = vvu.getVariable();
                    ScopeVariable v2 = vvu.getVariable2();

                    // find their <range> unit
                    ScopeRangeUnit v1range = null, v2range = null;
                    // These are the first range units of each variable and serve as su2, the
                    // existing range a derived range is checked against before it is added.
                    v1range = getScopeRangeUnitForVariable( oneUnit, v1 );
                    v2range = getScopeRangeUnitForVariable( oneUnit, v2 );

                    // for every <range> unit of one of the two variables, derive a range for the other one
                    for( int l=0, lsize=oneUnit.size(); l<lsize; l++ ){
                        ScopeUnit su3 = oneUnit.get(l);
                        if( !(su3 instanceof ScopeRangeUnit) ) continue;
                        ScopeRangeUnit sru = (ScopeRangeUnit)su3;
                        ScopeRangeUnit newRangeUnit = new ScopeRangeUnit();
                        ScopeRangeUnit extraRangeUnit = null;
                        ScopeRangeUnit su2;

                        if( sru.getVariable().equals( v1 ) ){
                            // get the new range for var [v2] from [v1]'s current range <sru>
                            newRangeUnit.setVariable( vvu.getVariable2() );
                            su2 = v2range;
                            // From v1's range to v2: 'g' copies the whole range, 'i' passes v1's
                            // right bound as exclusive, 'j' passes it with v1's inclusiveness, 'k'
                            // and 'l' do the same with the left bound, and 'h' and other ops
                            // derive nothing. Example: op 'i' with v1 range (.., 10] gives v2 a
                            // right bound 10, exclusive.
                            switch( vvu.getOp() ) {
                                case 'g':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( sru.isLeftIn() );
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( sru.isRightIn() );
                                    break;
                                case 'h':
                                    newRangeUnit = null;
                                    break;
                                case 'i':
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( false );
                                    break;
                                case 'j':
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( sru.isRightIn() );
                                    break;
                                case 'k':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( false );
                                    break;
                                case 'l':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( sru.isLeftIn() );
                                    break;
                                default:
                                    newRangeUnit = null;
                                    break;
                            }
                        }else if( sru.getVariable().equals( v2 ) ){
                            // get the new range for var [v1] from [v2]'s current range <sru>
                            newRangeUnit.setVariable( vvu.getVariable() );
                            su2 = v1range;
                            // Mirror of the v1 case: v2's left bound goes to v1 for 'i' and 'j',
                            // and its right bound for 'k' and 'l'. Example: op 'k' with v2 range
                            // [.., 7] gives v1 a right bound 7, exclusive.
                            switch( vvu.getOp() ){
                                case 'g':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( sru.isLeftIn() );
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( sru.isRightIn() );
                                    break;
                                case 'h':
                                    if( sru.getLeft() == sru.getRight() && sru.isLeftIn() && sru.isRightIn() ){
                                        newRangeUnit.setRight( sru.getLeft() );
                                        newRangeUnit.setRightIn( false );
                                        extraRangeUnit = new ScopeRangeUnit();
                                        extraRangeUnit.setVariable( newRangeUnit.getVariable() );
                                        extraRangeUnit.setLeft( sru.getLeft() );
                                        extraRangeUnit.setLeftIn( false );
                                    }
                                    newRangeUnit = null;
                                    break;
                                case 'i':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( false );
                                    break;
                                case 'j':
                                    newRangeUnit.setLeft( sru.getLeft() );
                                    newRangeUnit.setLeftIn( sru.isLeftIn() );
                                    break;
                                case 'k':
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( false );
                                    break;
                                case 'l':
                                    newRangeUnit.setRight( sru.getRight() );
                                    newRangeUnit.setRightIn( sru.isRightIn() );
                                    break;
                                default:
                                    newRangeUnit = null;
                                    break;
                            }
                        }else{
                            continue;
                        }

                        if( newRangeUnit != null ){
                            if( su2 == null ){
                                // absolutely a new unit, merge it into current units
                                newOneUnit.add( newRangeUnit );
                                if( extraRangeUnit != null ){
                                    newOneUnit.add( extraRangeUnit );
                                }
                            }else{
                                // compare the new range to existing range, if the new range is a subset of existing range, non-sense
                                if( !newRangeUnit.contains(su2) ){
                                    newOneUnit.add( newRangeUnit );
                                    if( extraRangeUnit != null && !extraRangeUnit.contains(su2) ){
                                        newOneUnit.add( extraRangeUnit );
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty pass means the list is stable, which ends the loop for this list.
                if( newOneUnit.size() == 0 ){
                    break;
                }

                // add the new units and deduce again until nothing new comes up
                oneUnit.addAll( newOneUnit );
                // A contradiction drops the whole list. The decrement of i keeps the for loop on
                // the list that shifted into this index.
                if( mergeScopeUnits(oneUnit) ){
                    contents.remove( i-- );
                    break;
                }
            }
        }
        // after this we might have too many units, check if there is any redundant units, reduce them
        consolidateAndOperator();
    }

    /**
     * Returns the first ScopeRangeUnit in the list whose variable equals _var, or null. Later
     * range units of the same variable are never returned.
     */
    private static ScopeRangeUnit getScopeRangeUnitForVariable( List<ScopeUnit> oneUnit, ScopeVariable _var ){
        ScopeRangeUnit range = null;
        for( int l=0, lsize=oneUnit.size(); l<lsize; l++ ){
            ScopeUnit su = oneUnit.get(l);
            if( su instanceof ScopeRangeUnit && su.getVariable().equals(_var) ){
                range = (ScopeRangeUnit)su;
                break;
            }
        }
        return range;
    }


    /**
     * Merges units inside each list, drops lists that merge into a contradiction and lists that
     * are empty, and turns a form with no lists left into FALSE with null contents. Example: the
     * single list [x > 5, x < 3], if the range merge reports a contradiction, is removed, which
     * leaves the form FALSE. The TRUE flag is not touched.
     */
    private void consolidateAndOperator() {
        // check <and> and units, merge same units, return FALSE if there is contradiction
        if( contents == null ){
            return;
        }

        for( int i=0; i<contents.size(); i++ ){
            List<ScopeUnit> oneUnit = contents.get(i);
            boolean falseCase = mergeScopeUnits( oneUnit );
            if( falseCase ){
                // The decrement keeps the loop from skipping the list that shifted into index i.
                contents.remove( i-- );
                continue;
            }
        }

        // remove empty units
        for( int i=0; i<contents.size(); i++ ){
            if( contents.get(i).size() == 0 ){
                contents.remove( i-- );
            }
        }

        if( contents.size() == 0 ){
            contents = null;
            unconditionalFalse = true;
        }
    }

    /**
     * Compares every pair j < k. An equal later unit is removed. For two range units,
     * mergeAndScopeRangeUnit decides: result 2 keeps both, result 3 stops and reports a
     * contradiction, and any other result removes the later unit su2 and keeps su1. The list may
     * be partly merged when true is returned. The bound oneUnit.size()-1 is reread each pass
     * because removals shrink the list.
     */
    private boolean mergeScopeUnits( List<ScopeUnit> oneUnit ){
        boolean falseCase = false;
        for( int j=0; j<oneUnit.size()-1; j++ ){
            ScopeUnit su1 = oneUnit.get(j);
            for( int k=j+1; k<oneUnit.size(); k++ ){
                ScopeUnit su2 = oneUnit.get(k);
                // Decrementing k after a removal makes the inner loop look at the unit that moved
                // into that slot.
                if( su1.equals(su2) ){
                    oneUnit.remove( k-- );
                    continue;
                }
                if( su1 instanceof ScopeRangeUnit && su2 instanceof ScopeRangeUnit ){
                    byte up = ScopeRangeUnit.mergeAndScopeRangeUnit( (ScopeRangeUnit)su1, (ScopeRangeUnit)su2, false );
                    if( up == 2 ){
                        continue; // do nothing
                    }else if( up == 3 ){
                        falseCase = true;
                        break;
                    }else{
                        oneUnit.remove( k-- );
                        continue;
                    }
                }
            }
            if( falseCase ){
                break;
            }
        }
        return falseCase;
    }


    /**
     * Expects contents to be non-null when neither flag is set. Units of a list are appended with
     * no separator and lists end with a newline, so [[a,b],[c]] prints "ab\nc\n".
     */
    @Override
    public String toString(){
        if( unconditionalTrue ){
            return "TRUE";
        }
        if( unconditionalFalse ){
            return "FALSE";
        }
        StringBuffer strbuf = new StringBuffer();
        for( int i=0, size=contents.size(); i<size; i++ ){
            List<ScopeUnit> onepiece = contents.get(i);
            for( int k=0, ksize=onepiece.size(); k<ksize; k++ ){
                strbuf.append( onepiece.get(k) );
            }
            strbuf.append( "\n" );
        }
        return strbuf.toString();
    }


    /**
     * Finds the first pair of lists that mergeOrScopeUnits can combine, replaces both with the
     * merged list appended at the end, and recurses. Each merge removes one list, so the recursion
     * ends when no pair combines.
     */
    private void consolidateOrOperator() {
        // check <or> case, some units are same as units in other items
        if( contents == null ){
            return;
        }

        boolean deduceNew = false;
        for( int i=0, isize=contents.size(); i<isize-1; i++ ){
            List<ScopeUnit> oneUnit = contents.get(i);
            for( int k=i+1, ksize=contents.size(); k<ksize; k++ ){
                List<ScopeUnit> oneUnit2 = contents.get(k);
                List<ScopeUnit> merged = mergeOrScopeUnits( oneUnit, oneUnit2 );
                if( merged == null ){
                    continue;
                }
                // The list at k is removed before the one at i because k > i, and removing i first
                // would shift k down by one.
                contents.remove( k );
                contents.remove( i );
                contents.add( merged );
                deduceNew = true;
                // Setting i to isize ends the outer loop, since the indexes are stale after the
                // removals; the recursive call starts over.
                i = isize;
                break;
            }
        }

        if( deduceNew ){
            consolidateOrOperator();
        }
    }

    /**
     * Returns a list equivalent to the OR of both lists, or null when no such list is found. When
     * every unit of one list appears in the other, the result is the shared part: [a,b] and [a]
     * give [a]. Otherwise each side must have exactly one unshared unit, both range units. These
     * are combined by mergeOrScopeRangeUnit: [a, r1] and [a, r2] give [a, r1+r2].
     */
    private static List<ScopeUnit> mergeOrScopeUnits( List<ScopeUnit> oneUnit, List<ScopeUnit> oneUnit2 ){
        List<ScopeUnit> merged = new ArrayList<ScopeUnit>();
        boolean[] used1 = new boolean[oneUnit.size()];
        boolean[] used2 = new boolean[oneUnit2.size()];
        for( int i=0; i<used1.length; i++ ){
            used1[i] = false;
        }
        for( int i=0; i<used2.length; i++ ){
            used2[i] = false;
        }

        // Each unit of oneUnit is matched to the first equal unit of oneUnit2, and both are marked
        // as used.
        for( int i=0, isize=oneUnit.size(); i<isize; i++ ){
            ScopeUnit su = oneUnit.get(i);
            for( int k=0, ksize=oneUnit2.size(); k<ksize; k++ ){
                ScopeUnit su2 = oneUnit2.get(k);
                if( su.equals(su2) ){
                    merged.add( su );
                    used1[i] = true;
                    used2[k] = true;
                    break;
                }
            }
        }

        // Two single-unit lists with nothing shared still go on to the range merge, for example [x
        // in r1] and [x in r2].
        if( merged.size() == 0 && !(oneUnit.size() == 1 && oneUnit2.size() == 1) ){
            return null;
        }

        // The shared units form all of one list, so that list's condition implies the other, and
        // the OR reduces to it.
        if( merged.size() == oneUnit.size() || merged.size() == oneUnit2.size() ){
            return merged;
        }

        // More than one unshared unit on either side cannot be merged into a single range, so null
        // is returned.
        ScopeUnit suLeft = null, suRight = null;
        for( int i=0; i<used1.length; i++ ){
            if( !used1[i] ){
                if( suLeft != null ) return null;
                suLeft = oneUnit.get(i);
            }
        }
        for( int i=0; i<used2.length; i++ ){
            if( !used2[i] ){
                if( suRight != null ) return null;
                suRight = oneUnit2.get(i);
            }
        }

        if( !(suLeft instanceof ScopeRangeUnit) ){
            return null;
        }
        if( !(suRight instanceof ScopeRangeUnit) ){
            return null;
        }
        // Only the clone is passed as the merge target. Its result is what goes into the merged
        // list, and the unit still held by oneUnit stays unchanged when the merge is rejected.
        ScopeRangeUnit oneSru = (ScopeRangeUnit)suLeft.cloneSelf();
        ScopeRangeUnit anotherSru = (ScopeRangeUnit)suRight;
        byte up = ScopeRangeUnit.mergeOrScopeRangeUnit( oneSru, anotherSru, false );
        // Only merge results 0, 1, 4 and 5 are accepted; any other result leaves the two lists
        // separate.
        if( !(up == 4) && !(up == 1) &&
            !(up == 0) && !(up == 5) ){
            return null;
        }
        merged.add( oneSru );
        return merged;
    }


    /**
     * Returns true when this form covers anotherCm. This form being TRUE or the other being FALSE
     * gives true; the other being TRUE, or this form being FALSE while the other is not, gives
     * false. Otherwise every alternative of the other needs an alternative here that passes
     * compareScopeUnits. Null contents count as no alternatives, so an empty other gives true.
     */
    boolean compare( ScopeCanonicalForm anotherCm ) {
        if( unconditionalTrue || anotherCm.unconditionalFalse ){
            return true;
        }
        if( !unconditionalTrue && anotherCm.unconditionalTrue ){
            return false;
        }
        if( unconditionalFalse && !anotherCm.unconditionalFalse ){
            return false;
        }
        List<List<ScopeUnit>> oneContent = contents;
        List<List<ScopeUnit>> anotherContent = anotherCm.contents;
        if( oneContent == null ) oneContent = new ArrayList<List<ScopeUnit>>();
        if( anotherContent == null ) anotherContent = new ArrayList<List<ScopeUnit>>();
        // Example: this form [[u1]] and the other [[v1],[v2]] give true only if u1 contains v1 and
        // also contains v2.
        for( int k=0, ksize=anotherContent.size(); k<ksize; k++ ){
            List<ScopeUnit> anotherUnit = anotherContent.get(k);
            boolean merged = false;

            for( int g=0, gsize=oneContent.size(); g<gsize; g++ ){
                List<ScopeUnit> oneUnit = oneContent.get(g);
                boolean m = compareScopeUnits( oneUnit, anotherUnit );
                if( !m ){
                    continue;
                }
                merged = true;
                break;
            }

            if( !merged ){
                return false;
            }
        }

        return true;
    }

    /**
     * True when every unit of oneUnit contains at least one unit of anotherUnit. An empty oneUnit
     * gives true.
     */
    private static boolean compareScopeUnits( List<ScopeUnit> oneUnit, List<ScopeUnit> anotherUnit ){
        for (ScopeUnit su : oneUnit) {
            boolean doMerge = false;
            for (ScopeUnit scopeUnit : anotherUnit) {
                ScopeUnit su2 = scopeUnit;
                if (su.contains(su2)) {
                    doMerge = true;
                    break;
                }
            }
            if( !doMerge ){
                return false;
            }
        }
        return true;
    }


        /**
         * Drops range units that have neither bound. If that empties a list, the whole form
         * becomes TRUE with null contents and the method returns at once.
         */
        private void removeUnconditionalRange() {
        if( contents == null ){
            return;
        }
        for( int i=0, isize=contents.size(); i<isize; i++ ){
            List<ScopeUnit> oneUnit = contents.get(i);
            for( int k=0; k<oneUnit.size(); k++ ){
                ScopeUnit su = oneUnit.get(k);
                if( !(su instanceof ScopeRangeUnit) ){
                    continue;
                }
                ScopeRangeUnit sru = (ScopeRangeUnit)su;
                // The size is rechecked after each removal, since only a list emptied here turns
                // the form TRUE.
                if( sru.getLeft() == null && sru.getRight() == null ){
                    // then all <scopeUnit> is unconditional TRUE
                    oneUnit.remove( k-- );
                    if( oneUnit.size() == 0 ){
                        unconditionalTrue = true;
                        contents = null;
                        return;
                    }
                }
            }
        }
    }


        /**
         * Compares each ScopeVVUnit or ScopeLVUnit with the range of its variable. A unit that
         * must hold is removed (r = 1), and a list that cannot hold is removed (r = -1). If every
         * list is removed, contents is left as an empty list, not null, with the FALSE flag set.
         */
        private void reduceByReplacement() {
        // compare the non-range units with the ranges of their variables to drop true units or false unit lists
        if( contents == null ){
            return;
        }

        for( int i=0; i<contents.size(); i++ ){
            List<ScopeUnit> oneUnit = contents.get(i);

            for( int k=0; k<oneUnit.size(); k++ ){
                ScopeUnit su = oneUnit.get(k);
                // skip <range> units
                if( su instanceof ScopeRangeUnit ){
                    continue;
                }

                // <r>: 0 = do nothing, 1=remove unit, -1=the whole unit list is false
                int r = 0;
                ScopeVVUnit svvu = null;
                ScopeLVUnit slvu = null;

                if( su instanceof ScopeVVUnit ) svvu = (ScopeVVUnit)su;
                if( su instanceof ScopeLVUnit ) slvu = (ScopeLVUnit)su;

                char op;
                ScopeVariable v1, v2;
                Object value;

                // convertLeafToScopeUnit creates only range, VV and LV units, so a non-range unit
                // here is one of the two, and exactly one of svvu and slvu is set.
                op = (svvu != null) ? svvu.getOp() : slvu.getOp();
                // For an LV unit, v1 is null, v2 is its variable and value is its literal. In both
                // cases v2 is the side whose range is hrange1.
                v1 = (svvu != null) ? (svvu.getVariable()) : null;
                v2 = (svvu != null) ? (svvu.getVariable2()) : (slvu.getVariable());
                value = (slvu != null) ? (slvu.getValue()) : null;

                // hrange1 is null when v2 is null or has no range unit in this list.
                ScopeRangeUnit hrange1 = (v2 != null) ? (getScopeRangeUnitForVariable(oneUnit, v2)) : null;
                if( hrange1 == null ){
                    // no <range> unit of <v2>, can't be reduced anyway, skip this <su>
                    continue;
                }

                // first check <v1> <op> <v2>
                ScopeRangeUnit hrange2 = (v1 != null) ? (getScopeRangeUnitForVariable(oneUnit, v1)) : null;
                // A VV unit whose v1 has no range unit is left as it is.
                if( (value != null) || (hrange2 != null) ){
                    Comparable v1Left, v1Right, v2Left, v2Right;
                    boolean v1LeftIn = false, v1RightIn = false;
                    boolean point1 = false, point2 = false;
                    boolean equalCase = false;
                    // whether the ranges of <v1> and <v2> intersect
                    boolean overlap;
                    // when they don't intersect: whether <v1> lies above <v2>
                    boolean v1Greater = false;

                    // A literal is treated as the point range [value, value], inclusive on both
                    // ends.
                    v1Left = (hrange2 == null) ? (Comparable)value : (Comparable)hrange2.getLeft();
                    v2Left = (Comparable)hrange1.getLeft();
                    v1Right = (hrange2 == null) ? (Comparable)value : (Comparable)hrange2.getRight();
                    v2Right = (Comparable)hrange1.getRight();
                    v1LeftIn = (value == null) ? hrange2.isLeftIn() : true;
                    v1RightIn = (value == null) ? hrange2.isRightIn() : true;

                    // A side is a point when its bounds compare equal, and equalCase needs both
                    // sides to be points at the same value. Example: literal 5 against range [5,
                    // 5] sets equalCase.
                    if( !(v1Left == null || v1Right == null) ){
                        point1 = v1Left.compareTo(v1Right) == 0;
                    }
                    if( !(v2Left == null || v2Right == null) ){
                        point2 = v2Left.compareTo(v2Right) == 0;
                    }
                    if( point1 && point2 ){
                        // both is point, comparing...
                        equalCase = v1Left.compareTo(v2Left) == 0;
                    }

                    // A null bound is an open side. Here v1 extends downward, so it meets v2 when
                    // v1Right is above v2Left, or equal with both ends inclusive. v1Greater stays
                    // false, so a gap means v1 lies below v2. Example: v1 (.., 3] and v2 [5, ..)
                    // give no overlap.
                    if( v1Left == null ){
                        if( v2Left == null ){
                            overlap = true;
                        }else{
                            int cf = v1Right.compareTo(v2Left);
                            overlap = (cf == 0) ? (v1RightIn && hrange1.isLeftIn()) : (cf > 0);
                        }
                    }else if( v1Right == null ){
                        // v1 extends upward, so a gap means v1 lies above v2. v1Greater is set
                        // even when the ranges overlap, but it is read only together with
                        // !overlap.
                        if( v2Right == null ){
                            overlap = true;
                        }else{
                            int cf = v2Right.compareTo(v1Left);
                            overlap = (cf == 0) ? (v1LeftIn && hrange1.isRightIn()) : (cf > 0);
                            v1Greater = true;
                        }
                    }else if( v2Left == null ){
                        // v1 has both bounds and v2 extends downward, so only v2Right against
                        // v1Left can separate them, with v1 above.
                        int cf = v2Right.compareTo(v1Left);
                        overlap = (cf == 0) ? (v1LeftIn && hrange1.isRightIn()) : (cf > 0);
                        v1Greater = true;
                    }else if( v2Right == null ){
                        // v2 extends upward, so only v1Right against v2Left can separate them,
                        // with v1 below.
                        int cf = v1Right.compareTo(v2Left);
                        overlap = (cf == 0) ? (v1RightIn && hrange1.isLeftIn()) : (cf > 0);
                    }else{
                        // all bounds are known
                        int smallerCf, biggerCf;
                        // Examples: v1 [1,3] and v2 [5,8] give smallerCf < 0, so no overlap with
                        // v1 below. v1 [10,12] and v2 [5,8] give biggerCf < 0, so no overlap with
                        // v1 above. v1 [1,5] and v2 [5,8], both inclusive at 5, overlap.
                        smallerCf = v1Right.compareTo( v2Left );
                        biggerCf = v2Right.compareTo( v1Left );
                        if( smallerCf >= 0 && (smallerCf != 0 || (v1RightIn && hrange1.isLeftIn())) ){
                            if( biggerCf >= 0 && (biggerCf != 0 || (v1LeftIn && hrange1.isRightIn())) ){
                                overlap = true;
                            }else{
                                overlap = false;
                                v1Greater = true;
                            }
                        }else{
                            overlap = false;
                        }
                    }

                    // The outcomes by op: for 'g', equal points drop the unit and disjoint ranges
                    // drop the list; 'h' is the reverse. 'i' drops the unit when v1 lies above and
                    // drops the list when v1 lies below, and 'k' does the opposite. 'j' and 'l'
                    // act like 'i' and 'k' and also drop the unit on equal points. Overlapping
                    // non-points leave the unit in place.
                    if( op == 'g' ){
                        if( equalCase ){
                            r = 1;
                        }else if( !overlap ){
                            r = -1;
                        }
                    }else if( op == 'h' ){
                        if( equalCase ){
                            r = -1;
                        }else if( !overlap ){
                            r = 1;
                        }
                    }else if( op == 'i' ){
                        // Example: an LV unit with op 'i', literal 10 and variable range [2,5]. v1
                        // is the point 10 and lies above v2, so r = 1 and the unit is removed.
                        if( !overlap && v1Greater ){
                            r = 1;
                        }else if( !overlap && !v1Greater ){
                            r = -1;
                        }
                    }else if( op == 'j' ){
                        if( equalCase ){
                            r = 1;
                        }else if( !overlap && v1Greater ){
                            r = 1;
                        }else if( !overlap && !v1Greater ){
                            r = -1;
                        }
                    }else if( op == 'k' ){
                        if( !overlap && v1Greater ){
                            r = -1;
                        }else if( !overlap && !v1Greater ){
                            r = 1;
                        }
                    }else if( op == 'l' ){
                        if( equalCase ){
                            r = 1;
                        }else if( !overlap && v1Greater ){
                            r = -1;
                        }else if( !overlap && !v1Greater ){
                            r = 1;
                        }
                    }else if( op == 'm' && point1 && point2 ){
                        String str1 = (String)v1Left;
                        String str2 = (String)v2Left;
                        // A decorator of 1 upper-cases and 2 lower-cases the value before
                        // comparing. For an LV unit v1 is null, so the literal stays as given.
                        if( v1 != null && v1.getDec() == 1 ){
                            str1 = str1.toUpperCase();
                        }else if( v1 != null && v1.getDec() == 2 ){
                            str1 = str1.toLowerCase();
                        }
                        if( v2 != null ){
                            if( v2.getDec() == 1 ){
                                str2 = str2.toUpperCase();
                            }else if( v2.getDec() == 2 ){
                                str2 = str2.toLowerCase();
                            }
                        }
                        // A prefix match proves the unit true; any mismatch proves the list false.
                        // Example: "Abc" against "AB" with v1's decorator 1 gives "ABC", which
                        // starts with "AB", so r = 1.
                        if( str1.startsWith(str2) ){
                            r = 1;
                        }else{
                            r = -1;
                        }
                    }
                }

                // Decrementing k makes the loop check the unit that moved into this slot.
                if( r == 1 ){
                    oneUnit.remove( k-- );
                    continue;
                }
                // The whole list is dropped, and i is decremented so the outer loop does not skip
                // the next list. The break stops the scan of the removed list.
                if( r == -1 ){
                    contents.remove( i-- );
                    if( contents.size() == 0 ){
                        unconditionalFalse = true;
                        return;
                    }
                    break;
                }
            }
        }
    }
}

package com.rsa.webservice.tool;

import java.util.StringTokenizer;

/**
 * Implements a two part algorithm of matching caseSensitive pattern to the given
 * input string. Handles the wildcard characters '?' in the pattern to match
 * any single character or '*' to match arbitrary number of characters.
 * <p> 
 * <code>
 *	PatternMatcher.match("ArcSight*","ArcSight Hadoop", true)  // true
 *  PatternMatcher.match("ArcSight*","Arc Hadoop", true) // false
 *  PatternMatcher.match("ICPS*","ICPS.ROOT", true) // true
 *  PatternMatcher.match("log*","fedoralog.ICPSDev", true) // false
 * </code> 
 */
public class PatternMatcher {

    /**
     * Matches the whole of str, not a substring. The pattern is split at its first and last '*'.
     * The literal head is checked from the left and the literal tail from the right. Each run
     * between inner stars is then placed at its leftmost fit, which leaves the most room for later
     * runs. Example: "a*bc*d" against "axbcybcd": head "a" and tail "d" match, "bc" is found at
     * index 2, only stars remain, so the result is true.
     */
    public static boolean match( String pattern, String str, boolean caseSensitive ) {
        char[] wild = pattern.toCharArray();
        char[] string = str.toCharArray();

        // Start and end pointers for "pattern" and "string"
        int p = 0, q = wild.length - 1, r = 0, s = string.length - 1;

        int containsStar = 0;

        // easy ones first
        // if "pattern" does not contain wildcards
        // test for equality of whole string
        // otherwise test if matches " *" or "* "
        for( int i = 0; i < wild.length; i++ )
            if( wild[i] == '*' ) {
                containsStar = 1;
                break;
            }
        // Without a star the lengths must be equal and every non-'?' character must match at the
        // same index. Two empty strings match.
        if( containsStar == 0 ) {
            if( q != s ) return false;
            // exact length comparison with character ? allowed
            for( int i = 0; i <= q; i++ ) {
                if( wild[i] != '?' ) {
                    if( caseSensitive && wild[i] != string[i] ) return false;
                    if( !caseSensitive && Character.toUpperCase( wild[i] ) != Character.toUpperCase( string[i] ) ) return false;
                }
            }
            return true;
        }
        else if( q == 0 ) // "pattern" is just *, always yes
            return true; // matches everything

        // initial comparison; i.e. "run" until first *
        // check the first/last part; i.e "run" until first *
        char test = wild[p];
        // The pattern holds a star, so advancing p cannot run past the array before test becomes
        // '*'.
        while( test != '*' && r <= s ) {
            if( test != '?' ) {
                if( caseSensitive && wild[p] != string[r] ) return false;
                if( !caseSensitive && Character.toUpperCase( wild[p] ) != Character.toUpperCase( string[r] ) ) return false;
            }
            p++; r++; test = wild[p];
        }

        // The string ran out during the head, so what remains of the pattern may only be stars,
        // which match empty.
        if( r > s ) {
            for( int i = p; i <= q; i++ )
                if( wild[i] != '*' ) return false;
            return true;
        }

        test = wild[q];
        // p now sits on a star, so this backward walk stops at p at the latest and never overlaps
        // the head.
        while( test != '*' && r <= s ) {
            if( test != '?' ) {
                if( caseSensitive && wild[q] != string[s] ) return false;
                if( !caseSensitive && Character.toUpperCase( wild[q] ) != Character.toUpperCase( string[s] ) ) return false;
            }
            q--; s--; test = wild[q];
        }

        // Head and tail together consumed the string, so the middle may only contain stars.
        if( r > s ) {
            for( int i = p; i <= q; i++ )
                if( wild[i] != '*' ) return false;
            return true;
        }

        // "statement" t; patterns similar to "abc*d??efg*hi*j*k??m"
        // we already know there is at least de & hi & k, check from
        // left to right
        for( int i = 0; p != q && r <= s; i++ ) {
            // fast forward to next *
            // logic: statement a*b*c ,finds the next '*' after the 'a'
            // or next 'b' if pattern starts with '*'; copies the statement between these or a*d the  str 'b'
            int ul = -1; int k = 0;
            // Both p and q sit on stars here, so a next star ul is always found, at q at the
            // latest.
            for( int g = p + 1; g <= q; g++ ) {
                if( wild[g] == '*' ) {
                    ul = g; break;
                }
            }
            if( ul == p + 1 ) // two consecutive * or * at start
                p++;
            else {
                // already know first character matches remove it!
                int lwl = ul - p - 1; // wild length
                // The window start mi runs from 0 to lst - lwl. A run longer than the unmatched
                // rest never enters the search, leaves movi at -1 and fails.
                int lst = s - r + 1; // "abcabc*" current string length
                int movi = -1; // -1 = not set
                for( int mi = 0; mi <= lst - lwl; mi++ ) // count usage !
                {
                    k = 0;
                    while( k < lwl ) {
                        if( wild[p + 1 + k] == '?' ) {
                            k++; continue;
                        }
                        if( caseSensitive && wild[p + 1 + k] != string[r + mi + k] ) {
                            break;
                        }
                        if( !caseSensitive && Character.toUpperCase( wild[p + 1 + k] ) != Character.toUpperCase( string[r + mi + k] ) ) {
                            break;
                        }
                        k++;
                    }
                    if( k == lwl ) { // found match
                        movi = mi + r; // note: k is wild length + 1
                        break;
                    }
                }
                // if movi == -1 means the requested sub-string was not found
                if( movi == -1 )
                    return false;
                else
                    p = ul;

                // Matching resumes right after the placed run. Once r passes s the loop ends and
                // only stars may be left.
                r = movi + lwl;
            }
        }

        // A literal run still left between p and q means the string ran out before it could be
        // placed.
        for( int i = p; i <= q; i++ )
            if( wild[i] != '*' ) return false;
        return true;
    }

    /**
     * Returns true if <code>path</code> is matched by the <code>pattern</code>.<p>
     * This method is very similar to the <code>{@link #match(String, String, boolean)}</code>
     * with an extra "/" check to ensure that "/" in <code>pattern</code> are only
     * matched by "/" in the <code>str</code>.
     * @param pattern to match against 
     * @param path which is being tested against the pattern
     * @param caseSensitive is used when comparing the characters from the <code>str</code>
     * @return true if <code>path</code> matched by the <code>pattern</code>
     */
    public static boolean matchPath( String pattern, String path, boolean caseSensitive ) {
        // A leading '/' must appear on both or neither, because tokenizing drops it and would
        // otherwise equate absolute and relative paths.
        if( path.startsWith( "/" ) != pattern.startsWith( "/" ) ) {
            return false;
        }
        String[] pattDirs = tokenizePath( pattern );
        String[] pathDirs = tokenizePath( path );

        // Start and end pointers for "pattern" and "string"
        int p = 0, q = pattDirs.length - 1, r = 0, s = pathDirs.length - 1;

        // check the first/last part; i.e "run" until first *
        while( (r <= s) && (p <= q) ) {
            // The p <= q bound is needed because the pattern may contain no "**".
            if( pattDirs[p].equals( "**" ) ) {
                break;
            }
            if( !match( pattDirs[p], pathDirs[r], caseSensitive ) ) {
                return false;
            }
            p++; r++;
        }

        // The path pattern is with ** i.e. like one of following "**/source/**", "**/some/A.jsp"
        if( r > s ) {
            for( int i = p; i <= q; i++ ) {
                if( !pattDirs[i].equals( "**" ) ) {
                    return false;
                }
            }
            return true;
        }

        // The pattern is used up while path segments remain, and nothing can absorb them.
        if( p > q ) {
            return false;
        }

        while( p <= q && r <= s ) {
            // The head stopped on a "**" at p, so this backward walk stops at p at the latest.
            if( pattDirs[q].equals( "**" ) ) {
                break;
            }
            if( !match( pattDirs[q], pathDirs[s], caseSensitive ) ) {
                return false;
            }
            q--; s--;
        }

        if( r > s ) {
            for( int i = p; i <= q; i++ ) {
                if( !pattDirs[i].equals( "**" ) ) {
                    return false;
                }
            }
            return true;
        }

        // "statement" t; patterns similar to "abc*d??efg*hi*j*k??m"
        // we already know there is at least de & hi & k, check from
        // left to right
        for( int i = 0; p != q && r <= s; i++ ) {
            // fast forward to next *
            // logic: statement a*b*c ,finds the next '*' after the 'a' 
            // or next 'b' if pattern starts with '*'; copies the statement between these or a*d the  str 'b'
            int ul = -1; int k = 0;
            for( int g = p + 1; g <= q; g++ ) {
                if( pattDirs[g].equals( "**" ) ) {
                    ul = g; break;
                }
            }
            if( ul == p + 1 ) // two consecutive * or * at start 
                p++;
            else {
                // already know first character matches remove it!
                int lwl = ul - p - 1; // wild length 
                int lst = s - r + 1; // "abcabc*" current string length
                int movi = -1; // -1 = not set
                for( int mi = 0; mi <= lst - lwl; mi++ ) // count usage !
                {
                    k = 0;
                    while( k < lwl ) {
                        if( !match( pattDirs[p + 1 + k], pathDirs[r + mi + k], caseSensitive ) ) {
                            break;
                        }
                        k++;
                    }
                    if( k == lwl ) // found match
                    {
                        movi = mi + r; // note: k is wild length + 1 
                        break;
                    }
                }
                // if movi == -1 means the requested sub-string was not found
                if( movi == -1 )
                    return false;
                else
                    p = ul;

                r = movi + lwl;
            }
        }

        for( int i = p; i <= q; i++ ) {
            if( !pattDirs[i].equals( "**" ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 for no match, otherwise a score where larger means more literal text before the
     * first wildcard. An exact match gives length+1, a '?' without a star gives the index of the
     * first '?', "*" gives 0, and any other star pattern gives the index of its first star. For
     * "ICPS.ROOT": "ICPS.ROOT" gives 10, "IC?S.ROOT" gives 2, "ICPS*" gives 4.
     */
    public static int getMatchDepth( String pattern, String str, boolean caseSensitive ) {
        char[] wild = pattern.toCharArray();
        char[] string = str.toCharArray();

        // Start and end pointers for "pattern" and "string"
        int p = 0, q = wild.length - 1, r = 0, s = string.length - 1;
        int qn = -1;
        boolean hasQ = false;
        int containsStar = 0;

        // if "pattern" does not contain wildcards
        // test for equality of whole string
        // otherwise test if matches " *" or "* "
        for( int i = 0; i < wild.length; i++ )
            if( wild[i] == '*' ) {
                containsStar = 1;
                break;
            }

        if( containsStar == 0 ) { // don't have * or **
            if( q != s )
                return -1; // length of match not equal to patterns

            for( int i = 0; i <= q; i++ ) // exact length comparison with character ? allowed
            {
                if( wild[i] != '?' ) {
                    if( caseSensitive && wild[i] != string[i] ) return -1;
                    if( !caseSensitive && Character.toUpperCase( wild[i] ) != Character.toUpperCase( string[i] ) )
                        return -1;
                } else if( !hasQ ) { // ? not encountered earlier
                    hasQ = true;
                    qn = i;
                }
            }
            if( hasQ )
                return qn;
            // An exact match scores above every wildcard result, which never exceeds str.length().
            return (str.length() + 1); // exact match

        } else if( q == 0 ) // "pattern" is just *, always yes
            return 0; // matches everything

        char test = wild[p];
        while( test != '*' && r <= s ) {
            if( test != '?' ) {
                if( caseSensitive && wild[p] != string[r] )
                    return -1;
                if( !caseSensitive && Character.toUpperCase( wild[p] ) != Character.toUpperCase( string[r] ) )
                    return -1;
            }
            p++; r++; test = wild[p];
        }

        if( r > s ) {
            for( int i = p; i <= q; i++ )
                if( wild[i] != '*' )
                    return -1;
            // p equals the first star's index here because head matching advances p and r
            // together.
            return p;
        }

        // depth is the position of the first '*'
        int depth = p;
        test = wild[q];
        int flag = 1;
        while( test != '*' && r <= s ) {
            if( test != '?' ) {
                if( caseSensitive && wild[q] != string[s] )
                    return -1;
                if( !caseSensitive && Character.toUpperCase( wild[q] ) != Character.toUpperCase( string[s] ) )
                    return -1;
            }
            q--; s--; test = wild[q];
        }

        if( r > s ) {
            for( int i = p; i <= q; i++ )
                if( wild[i] != '*' )
                    return -1;
            return depth;
        }

        // "statement" t; patterns similar to "abc*d??efg*hi*j*k??m"
        // we already know there is at least de & hi & k, check from
        // left to right
        for( int i = 0; p != q && r <= s; i++ ) {
            // fast forward to next *
            // logic: statement a*b*c, finds the next '*' after the 'a'
            // or next 'b' if pattern starts with '*'; copies the statement between these or a*d the  str 'b'
            int ul = -1; int k = 0;
            for( int g = p + 1; g <= q; g++ ) {
                if( wild[g] == '*' ) {
                    ul = g; break;
                }
            }
            if( ul == p + 1 ) // two consecutive * or * at start
                p++;
            else {
                // already know first character matches remove it!
                int lwl = ul - p - 1; // wild length
                int lst = s - r + 1; // "abcabc*" current string length
                int movi = -1; // -1 = not set
                for( int mi = 0; mi <= lst - lwl; mi++ ) // count usage !
                {
                    k = 0;
                    while( k < lwl ) {
                        if( wild[p + 1 + k] == '?' ) {
                            k++; continue;
                        }
                        if( caseSensitive && wild[p + 1 + k] != string[r + mi + k] ) {
                            break;
                        }
                        if( !caseSensitive && Character.toUpperCase( wild[p + 1 + k] ) != Character.toUpperCase(
                                string[r + mi + k] ) ) {
                            break;
                        }
                        k++;
                    }
                    if( k == lwl ) {  // found match 
                        movi = mi + r; // note: k is wild length + 1
                        break;
                    }
                }
                if( movi == -1 )
                    return -1;
                else
                    p = ul;

                r = movi + lwl;
            }
        }

        for( int i = p; i <= q; i++ )
            if( wild[i] != '*' )
                return -1;

        return depth;
    }

    /**
     * StringTokenizer skips empty tokens, so leading, trailing and doubled '/' yield no empty
     * segments, and "/" gives an empty array.
     */
    private static String[] tokenizePath( String path ) {
        StringTokenizer st = new StringTokenizer( path, "/" );
        String[] dirs = new String[st.countTokens()];
        int i = 0;
        while( st.hasMoreTokens() ) {
            String str = st.nextToken();
            dirs[i++] = str;
        }

        return dirs;
    }
}

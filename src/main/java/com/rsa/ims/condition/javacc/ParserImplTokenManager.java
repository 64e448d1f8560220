/*
 * Turns a character stream into Token objects, one per getNextToken call, using the kind numbers
 * from ParserImplConstants. Each call skips blank characters and then tries
 * jjMoveStringLiteralDfa0_0 with its Dfa1 to Dfa4 successors, which match fixed spellings one
 * character at a time. When a spelling can no longer be extended, or the first character starts
 * none, they hand off to the state-set automaton in jjMoveNfa_0. Every stage reports through the
 * shared fields jjmatchedKind and jjmatchedPos and returns how many characters it read, so
 * getNextToken can push back the surplus before jjFillToken builds the token. Within the automaton
 * the longest match wins, and at equal length the lower kind number wins.
 */
package com.rsa.ims.condition.javacc;

/**
 * All scanning state lives in instance fields that every call overwrites: curChar, the round
 * counter and stamps, the state buffer, and the matched kind and position. One instance therefore
 * serves one stream and one caller at a time.
 */
public class ParserImplTokenManager implements ParserImplConstants
{
  public java.io.PrintStream debugStream = System.out;
  public void setDebugStream(java.io.PrintStream ds) { debugStream = ds; }
/**
 * Maps the literal-matching position and the still-possible literal kinds to the automaton state
 * where jjMoveNfa_0 should resume, or -1 for none. The only non-negative case is pos 0 with bit 49
 * of active0 set, which resumes in state 11. For state -1, jjMoveNfa_0 finds no transition, makes
 * one empty step and stops.
 */
private final int jjStopStringLiteralDfa_0(int pos, long active0)
{
   switch (pos)
   {
      case 0:
         if ((active0 & 0x2000000000000L) != 0L)
            return 11;
         return -1;
      default :
         return -1;
   }
}
/**
 * Abandons literal matching after pos+1 characters and lets the automaton continue from the state
 * chosen above, with the current curChar (index pos+1) as its first input. Example: with state -1
 * and pos 0, jjMoveNfa_0 makes one empty step and returns 2, so getNextToken pushes back whatever
 * lies beyond jjmatchedPos.
 */
private final int jjStartNfa_0(int pos, long active0)
{
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
}
/**
 * Fixes a literal that ends at index pos as the match without reading further. Returning pos + 1
 * reports exactly the characters used, so getNextToken needs no backup afterwards; for example
 * jjStopAtPos(1, 10) returns 2 with jjmatchedPos 1.
 */
private final int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * Records kind at pos and then reads one more character so the automaton can try to extend the
 * match from state. A longer automaton match overwrites jjmatchedKind and jjmatchedPos. If there
 * is none, the recorded kind stands and getNextToken backs up the extra character.
 */
private final int jjStartNfaWithStates_0(int pos, int kind, int state)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   // A failed read keeps the recorded kind; pos + 1 counts only the characters actually consumed.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) { return pos + 1; }
   return jjMoveNfa_0(state, pos + 1);
}
/**
 * Dispatches on the first character of a token, which is already in curChar. A character that can
 * only be a one-character literal is finished through jjStopAtPos. A character that may begin a
 * longer literal records any shorter kind it already completes and passes the longer candidates to
 * jjMoveStringLiteralDfa1_0 as a mask in which bit n stands for kind n. Any other character goes
 * straight to the automaton.
 */
private final int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      case 33:
         // No kind is recorded before reading on. If the next character is not code 61 or cannot
         // be read, nothing has matched and getNextToken reaches its lexical error path.
         return jjMoveStringLiteralDfa1_0(0x400L);
      case 37:
         return jjStopAtPos(0, 25);
      case 40:
         return jjStopAtPos(0, 45);
      case 41:
         return jjStopAtPos(0, 46);
      case 42:
         return jjStopAtPos(0, 23);
      case 43:
         return jjStopAtPos(0, 21);
      case 44:
         return jjStopAtPos(0, 52);
      case 45:
         return jjStopAtPos(0, 22);
      case 46:
         // Code 46 alone is kind 49, but the automaton resumes in state 11, where a character from
         // that state's mask yields kind 57 at a later position and so replaces kind 49.
         return jjStartNfaWithStates_0(0, 49, 11);
      case 47:
         return jjStopAtPos(0, 24);
      case 60:
         // Code 60 alone already completes kind 13, recorded here before reading on, and the mask
         // keeps kinds 14 and 53 possible. If neither completes, kind 13 at jjmatchedPos 0 stands
         // and getNextToken pushes back everything read after the first character.
         jjmatchedKind = 13;
         return jjMoveStringLiteralDfa1_0(0x20000000004000L);
      case 61:
         return jjStopAtPos(0, 9);
      case 62:
         // Same pattern as code 60: kind 11 stands unless the next character completes kind 12.
         jjmatchedKind = 11;
         return jjMoveStringLiteralDfa1_0(0x1000L);
      case 91:
         return jjStopAtPos(0, 50);
      case 93:
         return jjStopAtPos(0, 51);
      case 123:
         return jjStopAtPos(0, 47);
      case 125:
         return jjStopAtPos(0, 48);
      default :
         // Starts the automaton in state 0 at position 0, with curChar as its first input.
         return jjMoveNfa_0(0, 0);
   }
}
/**
 * Handles the second character of a possible literal. The result is a character count: 2 from
 * jjStopAtPos(1, …), 1 on a failed read, or whatever the automaton returns after a fallback.
 */
private final int jjMoveStringLiteralDfa1_0(long active0)
{
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      // The state computed here is not used. Returning 1 keeps whatever kind
      // jjMoveStringLiteralDfa0_0 recorded, so a lone code 60 or 62 at the end of input still
      // becomes kind 13 or 11.
      jjStopStringLiteralDfa_0(0, active0);
      return 1;
   }
   switch(curChar)
   {
      // Code 61 completes whichever two-character kind is still in active0. At most one of bits
      // 10, 12 and 14 can be set, because the first characters 33, 62 and 60 each pass a different
      // mask, so the order of the checks does not change the outcome.
      case 61:
         if ((active0 & 0x400L) != 0L)
            return jjStopAtPos(1, 10);
         else if ((active0 & 0x1000L) != 0L)
            return jjStopAtPos(1, 12);
         else if ((active0 & 0x4000L) != 0L)
            return jjStopAtPos(1, 14);
         break;
      case 69:
         // Code 69 can only continue kind 53. The new mask is ANDed with active0 in
         // jjMoveStringLiteralDfa2_0, so after a first character whose mask lacks bit 53 the AND
         // is zero and matching falls back to the automaton.
         return jjMoveStringLiteralDfa2_0(active0, 0x20000000000000L);
      default :
         break;
   }
   // No literal continues with this character, so the automaton takes over with the second
   // character as its input.
   return jjStartNfa_0(0, active0);
}
/**
 * Third step of the only literal longer than two characters. old0 holds the candidates that
 * survived the previous step and active0 those this step can continue; their AND is what survives
 * now.
 */
private final int jjMoveStringLiteralDfa2_0(long old0, long active0)
{
   // Example: after first code 62 (mask bit 12) and second code 69 (mask bit 53) the AND is 0, so
   // jjStartNfa_0 resumes from state -1 and returns 2. The kind 11 recorded at the first character
   // is then returned, with one character pushed back.
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(0, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      // The read failed after two characters, so 2 is returned and the kind recorded at the first
      // character remains, leaving one character to push back.
      jjStopStringLiteralDfa_0(1, active0);
      return 2;
   }
   switch(curChar)
   {
      // Only code 78 keeps kind 53 alive at this position.
      case 78:
         return jjMoveStringLiteralDfa3_0(active0, 0x20000000000000L);
      default :
         break;
   }
   // Any other third character ends literal matching. The fallback resumes from state -1, so the
   // kind recorded at the first character is what getNextToken returns.
   return jjStartNfa_0(1, active0);
}
/**
 * Fourth step with the same AND-and-fallback pattern. The pos passed to jjStartNfa_0 grows by one
 * per step, so the count returned still equals the characters read.
 */
private final int jjMoveStringLiteralDfa3_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(1, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(2, active0);
      return 3;
   }
   switch(curChar)
   {
      case 68:
         return jjMoveStringLiteralDfa4_0(active0, 0x20000000000000L);
      default :
         break;
   }
   return jjStartNfa_0(2, active0);
}
/**
 * Fifth and last character of kind 53's spelling. Only code 62 completes it, and jjStopAtPos(4,
 * 53) reports five characters read.
 */
private final int jjMoveStringLiteralDfa4_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(2, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      // A failed read here returns 4 while jjmatchedPos is still 0 from the first character, so
      // getNextToken pushes back three characters.
      jjStopStringLiteralDfa_0(3, active0);
      return 4;
   }
   switch(curChar)
   {
      case 62:
         if ((active0 & 0x20000000000000L) != 0L)
            return jjStopAtPos(4, 53);
         break;
      default :
         break;
   }
   // Falling back here returns 5 through a one-step automaton run from state -1, so four
   // characters are pushed back behind the recorded first-character kind.
   return jjStartNfa_0(3, active0);
}
/**
 * Adds a state to the next character's set at most once per round. jjrounds[state] stores the
 * round in which the state was last added, so a second request in the same round finds the stamps
 * equal and is dropped. Without this check, a state that several current states lead to, such as
 * 35, would be listed once per source.
 */
private final void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Pushes jjnextStates[start] through jjnextStates[end], both ends included, without the round
 * check. The do-while runs at least once and stops after the entry at end, so start must not
 * exceed end. Example: jjAddStates(48, 52) pushes the five states 154, 155, 161, 162 and 168.
 */
private final void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
/**
 * Round-checked add of two explicit states, used where a state loops on itself and also offers one
 * exit, as with 14 and 15.
 */
private final void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}
/**
 * Same inclusive range as jjAddStates, but each state goes through jjCheckNAdd. For example,
 * jjCheckNAddStates(0, 6) queues 187, 188, 189, 201, 202, 226 and 227.
 */
private final void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}
/**
 * Two-entry form that queues jjnextStates[start] and jjnextStates[start + 1] with the round check.
 */
private final void jjCheckNAddStates(int start)
{
   jjCheckNAdd(jjnextStates[start]);
   jjCheckNAdd(jjnextStates[start + 1]);
}
/**
 * Bit tables for characters at or above code 128, read only through jjCanMove_0, jjCanMove_1 and
 * jjCanMove_2. Each holds 256 bits in four longs, where entry i, bit b covers value 64 * i + b.
 * That value is the character's high byte for jjbitVec0, jjbitVec3 and jjbitVec9, and its low byte
 * for the others.
 */
static final long[] jjbitVec0 = {
   0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
};
static final long[] jjbitVec2 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
static final long[] jjbitVec3 = {
   0x1ff00000fffffffeL, 0xffffffffffffc000L, 0xffffffffL, 0x600000000000000L
};
static final long[] jjbitVec4 = {
   0x0L, 0x0L, 0x0L, 0xff7fffffff7fffffL
};
static final long[] jjbitVec5 = {
   0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
};
static final long[] jjbitVec6 = {
   0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffL, 0x0L
};
static final long[] jjbitVec7 = {
   0xffffffffffffffffL, 0xffffffffffffffffL, 0x0L, 0x0L
};
static final long[] jjbitVec8 = {
   0x3fffffffffffL, 0x0L, 0x0L, 0x0L
};
static final long[] jjbitVec9 = {
   0x1600L, 0x0L, 0x0L, 0x0L
};
static final long[] jjbitVec10 = {
   0x0L, 0xffc000000000L, 0x0L, 0xffc000000000L
};
static final long[] jjbitVec11 = {
   0x0L, 0x3ff00000000L, 0x0L, 0x3ff000000000000L
};
static final long[] jjbitVec12 = {
   0x0L, 0xffc000000000L, 0x0L, 0xff8000000000L
};
static final long[] jjbitVec13 = {
   0x0L, 0xffc000000000L, 0x0L, 0x0L
};
static final long[] jjbitVec14 = {
   0x0L, 0x3ff0000L, 0x0L, 0x3ff0000L
};
static final long[] jjbitVec15 = {
   0x0L, 0x3ffL, 0x0L, 0x0L
};
// Runs the NFA from the given state and records the longest match in jjmatchedKind/jjmatchedPos.
private final int jjMoveNfa_0(int startState, int curPos)
{
   // startsAt and i bound the slice of jjstateSet that holds the current states; it is walked
   // downward from i - 1 to startsAt. In the first round that slice is the single entry at index
   // 0.
   int startsAt = 0;
   // New states for the next character are written from index 239 upward, into the half of
   // jjstateSet not being read, so adding never overwrites a state still waiting to be processed.
   jjnewStateCnt = 239;
   int i = 1;
   jjstateSet[0] = startState;
   // 0x7fffffff means no state has accepted for this character yet. Each accepting state lowers
   // kind only when its own number is smaller, so the smallest kind accepted at a position wins.
   int kind = 0x7fffffff;
   for (;;)
   {
      // Each character starts a new round, which makes every stamp in jjrounds stale at once.
      // Before the counter could wrap, ReInitRounds sets it to 0x80000001 and every stamp to
      // 0x80000000, so no stale stamp can equal the new round.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // The current character is encoded three ways. Below 64, l has bit curChar set; from 64 to
      // 127, bit curChar - 64; above that, the jjCanMove helpers look it up in the bit tables. A
      // transition fires when its 64-bit mask shares a bit with l.
      if (curChar < 64)
      {
         // Example: code 53 gives l = 1L << 53, which ANDs to non-zero with the mask
         // 0x3ff000000000000L because that mask sets bits 48 to 57.
         long l = 1L << curChar;
         do
         {
            // Takes the next current state. The loop ends when i reaches startsAt, so every entry
            // of this round's slice is visited exactly once.
            switch(jjstateSet[--i])
            {
               // State 0 is the start state. Its if/else-if chain takes at most one of four
               // branches, but the test after the chain runs independently. A character in mask
               // 0x3ff000000000000L therefore queues both the seven states of jjnextStates[0..6]
               // and, with kind 56 as a candidate, the eight states of jjnextStates[10..17].
               case 0:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(0, 6);
                  else if (curChar == 36)
                  {
                     // Code 36 alone is already kind 67, and state 35 extends it.
                     if (kind > 67)
                        kind = 67;
                     jjCheckNAdd(35);
                  }
                  else if (curChar == 34)
                     jjCheckNAddStates(7, 9);
                  else if (curChar == 46)
                     jjCheckNAdd(11);
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 56)
                        kind = 56;
                     jjCheckNAddStates(10, 17);
                  }
                  break;
               case 10:
                  if (curChar == 46)
                     jjCheckNAdd(11);
                  break;
               // State 11 accepts kind 57 on each character of its mask and queues 11, 12 and 15,
               // so a run of such characters keeps extending kind 57. States 12 and 15 handle what
               // may follow the run, in the 64–127 branch.
               case 11:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddStates(18, 20);
                  break;
               // States 13 and 14 form an optional one-character prefix taken from mask bits 43
               // and 45, followed by a run that accepts kind 57. After each character, state 14
               // re-adds itself and the trailing state 15.
               case 13:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(14);
                  break;
               case 14:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddTwoStates(14, 15);
                  break;
               // States 16 to 24 scan a run that is opened and closed by code 34. State 17 takes
               // ordinary characters, 18 starts an escape on code 92, 19 and 21 to 24 take the
               // escape's continuation, and 20 accepts kind 59 on the closing code 34. Each
               // ordinary character queues 17, 18 and 20 again, so the run can continue, escape or
               // close at any point.
               case 16:
                  if (curChar == 34)
                     jjCheckNAddStates(7, 9);
                  break;
               case 17:
                  // Below 64 the body mask clears only bits 10, 13 and 34. Code 34 is left to
                  // state 20, which closes the run, so a body character never also counts as the
                  // end.
                  if ((0xfffffffbffffdbffL & l) != 0L)
                     jjCheckNAddStates(7, 9);
                  break;
               case 19:
                  if ((0x8400000000L & l) != 0L)
                     jjCheckNAddStates(7, 9);
                  break;
               // Accepting the closing code queues nothing, so kind 59 ends here and the run
               // cannot extend past it.
               case 20:
                  if (curChar == 34 && kind > 59)
                     kind = 59;
                  break;
               case 21:
                  // States 21 and 22 accept an escape of one or two characters from mask bits
                  // 48–55. States 23, 24 and 22 accept a three-character form whose first
                  // character comes from bits 48–51. Each form returns to the body states 17, 18
                  // and 20.
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAddStates(21, 24);
                  break;
               case 22:
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAddStates(7, 9);
                  break;
               case 23:
                  if ((0xf000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 24;
                  break;
               case 24:
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAdd(22);
                  break;
               // States 25 to 33 repeat the 16 to 24 design for runs bounded by code 96 and accept
               // kind 63 at state 29. State 0 enters this run from the 64–127 branch, because code
               // 96 is above 63.
               case 26:
                  if ((0xfffffffbffffdbffL & l) != 0L)
                     jjCheckNAddStates(25, 27);
                  break;
               case 28:
                  if ((0x8400000000L & l) != 0L)
                     jjCheckNAddStates(25, 27);
                  break;
               case 30:
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAddStates(28, 31);
                  break;
               case 31:
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAddStates(25, 27);
                  break;
               case 32:
                  if ((0xf000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 33;
                  break;
               case 33:
                  if ((0xff000000000000L & l) != 0L)
                     jjCheckNAdd(31);
                  break;
               case 34:
                  if (curChar == 36)
                  {
                     if (kind > 67)
                        kind = 67;
                     jjCheckNAdd(35);
                  }
                  break;
               // State 35 accepts kind 67 and re-adds itself on every character of its masks (this
               // one below 64, another at 64–127, and jjCanMove_1 above 127). Kind 67 therefore
               // covers an arbitrarily long run that began with code 36 or with a character from
               // state 0's 64–127 mask.
               case 35:
                  if ((0x3ff001000000000L & l) == 0L)
                     break;
                  if (kind > 67)
                     kind = 67;
                  jjCheckNAdd(35);
                  break;
               case 170:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 56)
                     kind = 56;
                  jjCheckNAddStates(10, 17);
                  break;
               // State 171 is the plain run for kind 56: each character of the mask accepts again
               // and re-queues 171, so the whole run is taken.
               case 171:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 56)
                     kind = 56;
                  jjCheckNAdd(171);
                  break;
               // States 172 to 185 extend the same start into kind 57. 172 loops and 173 needs
               // code 46, after which 174 accepts per character. 175, 179 and 183 take a character
               // from mask bits 5 and 37 (64–127 branch) that leads to an optional prefix (176,
               // 180, 184) and a run (177, 181, 185). Runs through 182 and 185 accept only via
               // state 15, a one-character suffix.
               case 172:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(172, 173);
                  break;
               // Example: with d standing for any character of the mask, input ddd, then code 46,
               // then d records kind 56 at positions 0 to 2. It then records kind 57 at position 3
               // through state 173 and at position 4 through state 174, so the token is a
               // five-character kind 57.
               case 173:
                  if (curChar != 46)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddStates(32, 34);
                  break;
               case 174:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddStates(32, 34);
                  break;
               case 176:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(177);
                  break;
               case 177:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddTwoStates(177, 15);
                  break;
               case 178:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(178, 179);
                  break;
               case 180:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(181);
                  break;
               case 181:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 57)
                     kind = 57;
                  jjCheckNAddTwoStates(181, 15);
                  break;
               case 182:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(35, 37);
                  break;
               case 184:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(185);
                  break;
               case 185:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(185, 15);
                  break;
               case 186:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(0, 6);
                  break;
               // States 187 to 200 accept kind 60 for four groups of mask characters joined by
               // three code-46 characters. Each group is built from three states that may be
               // entered at any of them (such as 187, 188, 189), so a group is one to three
               // characters long, and the last group (198 to 200) accepts after each character.
               // Example: groups of lengths 1, 2, 3 and 1 give ten characters and kind 60 at
               // jjmatchedPos 9.
               case 187:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(188);
                  break;
               case 188:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(189);
                  break;
               case 189:
                  if (curChar == 46)
                     jjstateSet[jjnewStateCnt++] = 190;
                  break;
               case 190:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(38, 40);
                  break;
               case 191:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(192);
                  break;
               case 192:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(193);
                  break;
               case 193:
                  if (curChar == 46)
                     jjstateSet[jjnewStateCnt++] = 194;
                  break;
               case 194:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(41, 43);
                  break;
               case 195:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(196);
                  break;
               case 196:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(197);
                  break;
               case 197:
                  if (curChar == 46)
                     jjstateSet[jjnewStateCnt++] = 198;
                  break;
               case 198:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 60)
                     kind = 60;
                  jjCheckNAddTwoStates(199, 200);
                  break;
               case 199:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(200);
                  break;
               case 200:
                  if ((0x3ff000000000000L & l) != 0L && kind > 60)
                     kind = 60;
                  break;
               case 201:
                  // States 201 to 224 accept kind 61. The basic form is one or two mask
                  // characters, code 47, one or two more, code 47, then one to four more, accepted
                  // at 206 and 209; 209 is reached directly or through 225, or through 207 and
                  // 208. State 210 then allows one or more code-32 characters and a further part
                  // with two code-58 separators, accepting at 217 and 218. An optional tail
                  // follows: code-32 characters, one character from mask bits 43 and 45, and
                  // exactly four mask characters, accepted at 224.
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(202);
                  break;
               case 202:
                  if (curChar == 47)
                     jjstateSet[jjnewStateCnt++] = 203;
                  break;
               case 203:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(204, 205);
                  break;
               case 204:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(205);
                  break;
               case 205:
                  if (curChar == 47)
                     jjstateSet[jjnewStateCnt++] = 206;
                  break;
               case 206:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddStates(44, 47);
                  break;
               case 207:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 208;
                  break;
               case 208:
               case 225:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(209);
                  break;
               case 209:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(210);
                  break;
               // Each code-32 character re-queues 210 together with 211, so any number of them may
               // come before the next digit group.
               case 210:
                  if (curChar == 32)
                     jjCheckNAddTwoStates(210, 211);
                  break;
               case 211:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(212, 213);
                  break;
               case 212:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(213);
                  break;
               case 213:
                  if (curChar == 58)
                     jjstateSet[jjnewStateCnt++] = 214;
                  break;
               case 214:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(215, 216);
                  break;
               case 215:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(216);
                  break;
               case 216:
                  if (curChar == 58)
                     jjstateSet[jjnewStateCnt++] = 217;
                  break;
               case 217:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddTwoStates(218, 219);
                  break;
               case 218:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(219);
                  break;
               case 219:
                  if (curChar == 32)
                     jjCheckNAddTwoStates(219, 220);
                  break;
               case 220:
                  if ((0x280000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 221;
                  break;
               case 221:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 222;
                  break;
               case 222:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 223;
                  break;
               case 223:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 224;
                  break;
               case 224:
                  if ((0x3ff000000000000L & l) != 0L && kind > 61)
                     kind = 61;
                  break;
               // States 226 to 238 accept kind 62: one or two mask characters, code 58, one or two
               // more, code 58, then one or two more, accepted at 231 after one and at 232 after
               // two. An optional tail follows with the same shape as kind 61's: code-32
               // characters, one character from mask bits 43 and 45, and exactly four mask
               // characters, accepted at 238.
               case 226:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(227);
                  break;
               case 227:
                  if (curChar == 58)
                     jjstateSet[jjnewStateCnt++] = 228;
                  break;
               case 228:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(229, 230);
                  break;
               case 229:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAdd(230);
                  break;
               case 230:
                  if (curChar == 58)
                     jjstateSet[jjnewStateCnt++] = 231;
                  break;
               case 231:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 62)
                     kind = 62;
                  jjCheckNAddTwoStates(232, 233);
                  break;
               case 232:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 62)
                     kind = 62;
                  jjCheckNAdd(233);
                  break;
               case 233:
                  if (curChar == 32)
                     jjCheckNAddTwoStates(233, 234);
                  break;
               case 234:
                  if ((0x280000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 235;
                  break;
               case 235:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 236;
                  break;
               case 236:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 237;
                  break;
               case 237:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 238;
                  break;
               case 238:
                  if ((0x3ff000000000000L & l) != 0L && kind > 62)
                     kind = 62;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // For codes 64 to 127, curChar & 077 keeps the low six bits, so a character maps to bit
         // curChar - 64; for example, code 96 maps to bit 32.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // In this range state 0 runs two independent tests. The first starts kind 67
               // through state 35, or on code 96 starts the code-96 run. The second checks pairs
               // of bits 32 apart, such as 0x2000000020L (bits 5 and 37, which are codes 69 and
               // 101), and queues the head states of the chains that character may begin. A
               // character can pass both tests, which is how the chain kinds and kind 67 compete
               // for the same text.
               case 0:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 67)
                        kind = 67;
                     jjCheckNAdd(35);
                  }
                  else if (curChar == 96)
                     jjCheckNAddStates(25, 27);
                  // Every mask in this else-if chain sets a different pair of bits, so at most one
                  // branch can apply and the order does not change the result.
                  if ((0x10000000100000L & l) != 0L)
                     jjAddStates(48, 52);
                  else if ((0x800000008L & l) != 0L)
                     jjAddStates(53, 56);
                  else if ((0x8000000080000L & l) != 0L)
                     jjAddStates(57, 60);
                  else if ((0x100000001000L & l) != 0L)
                     jjAddStates(61, 64);
                  else if ((0x8000000080L & l) != 0L)
                     jjAddStates(65, 68);
                  else if ((0x2000000020L & l) != 0L)
                     jjAddStates(69, 74);
                  else if ((0x20000000200L & l) != 0L)
                     jjAddStates(75, 76);
                  else if ((0x400000004000L & l) != 0L)
                     jjAddStates(77, 80);
                  else if ((0x4000000040L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 6;
                  else if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 3;
                  else if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 1;
                  break;
               // States 1 to 169 in this branch form fixed chains. Each state tests one pair of
               // codes 32 apart and pushes its successor, and the last state lowers kind to the
               // chain's kind. For example, 0 → 37 → 38 accepts kind 8 after three characters. The
               // chains never loop, so where state 35 is also active, longer text becomes kind 67,
               // while at equal length the chain's lower kind wins.
               case 1:
                  if ((0x4000000040000L & l) != 0L && kind > 6)
                     kind = 6;
                  break;
               case 2:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 3;
                  break;
               case 3:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 4;
                  break;
               case 4:
                  if ((0x1000000010L & l) != 0L && kind > 7)
                     kind = 7;
                  break;
               case 5:
                  if ((0x4000000040L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 6;
                  break;
               case 6:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 7;
                  break;
               case 7:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 8;
                  break;
               case 8:
                  if ((0x8000000080000L & l) != 0L)
                     jjCheckNAdd(9);
                  break;
               // State 9 ends two chains, 5–8 and 168–169, so both spellings finish as kind 55.
               // Both reach it through jjCheckNAdd, so it is listed at most once per round.
               case 9:
                  if ((0x2000000020L & l) != 0L && kind > 55)
                     kind = 55;
                  break;
               case 12:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(81, 82);
                  break;
               case 15:
                  if ((0x4000000040L & l) != 0L && kind > 57)
                     kind = 57;
                  break;
               // Here the body mask clears only bit 28, which is code 92, the code that state 18
               // treats as the start of an escape.
               case 17:
                  if ((0xffffffffefffffffL & l) != 0L)
                     jjCheckNAddStates(7, 9);
                  break;
               case 18:
                  if (curChar == 92)
                     jjAddStates(83, 85);
                  break;
               case 19:
                  if ((0x14404410000000L & l) != 0L)
                     jjCheckNAddStates(7, 9);
                  break;
               case 25:
                  if (curChar == 96)
                     jjCheckNAddStates(25, 27);
                  break;
               case 26:
                  if ((0xffffffffefffffffL & l) != 0L)
                     jjCheckNAddStates(25, 27);
                  break;
               case 27:
                  if (curChar == 92)
                     jjAddStates(86, 88);
                  break;
               case 28:
                  if ((0x14404410000000L & l) != 0L)
                     jjCheckNAddStates(25, 27);
                  break;
               case 29:
                  if (curChar == 96 && kind > 63)
                     kind = 63;
                  break;
               // States 34 and 35 share one test in this range. A character in the mask accepts
               // kind 67 and keeps state 35 alive for the next character.
               case 34:
               case 35:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 67)
                     kind = 67;
                  jjCheckNAdd(35);
                  break;
               case 36:
                  if ((0x400000004000L & l) != 0L)
                     jjAddStates(77, 80);
                  break;
               case 37:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 38;
                  break;
               case 38:
                  if ((0x10000000100000L & l) != 0L && kind > 8)
                     kind = 8;
                  break;
               case 39:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 40;
                  break;
               case 40:
                  if ((0x2000000020000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 41;
                  break;
               case 41:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 42;
                  break;
               case 42:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 43;
                  break;
               case 43:
                  if ((0x200000002000000L & l) != 0L && kind > 27)
                     kind = 27;
                  break;
               case 44:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 45;
                  break;
               case 45:
                  if ((0x2000000020000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 46;
                  break;
               case 46:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 47;
                  break;
               case 47:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 48;
                  break;
               case 48:
                  if ((0x100000001000L & l) != 0L && kind > 36)
                     kind = 36;
                  break;
               case 49:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 50;
                  break;
               case 50:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 51;
                  break;
               case 51:
                  if ((0x100000001000L & l) != 0L && kind > 54)
                     kind = 54;
                  break;
               case 52:
                  if ((0x20000000200L & l) != 0L)
                     jjAddStates(75, 76);
                  break;
               case 53:
                  if ((0x400000004000L & l) != 0L && kind > 15)
                     kind = 15;
                  break;
               case 54:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 55;
                  break;
               case 55:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 56;
                  break;
               case 56:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 57;
                  break;
               case 57:
                  if ((0x400000004L & l) != 0L && kind > 44)
                     kind = 44;
                  break;
               case 58:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(69, 74);
                  break;
               case 59:
                  if ((0x80000000800000L & l) != 0L && kind > 17)
                     kind = 17;
                  break;
               case 60:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 61;
                  break;
               case 61:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 62;
                  break;
               case 62:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 63;
                  break;
               case 63:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 64;
                  break;
               case 64:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 65;
                  break;
               case 65:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 66;
                  break;
               case 66:
                  if ((0x10000000100L & l) != 0L && kind > 17)
                     kind = 17;
                  break;
               case 67:
                  if ((0x2000000020000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 68;
                  break;
               case 68:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 69;
                  break;
               case 69:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 70;
                  break;
               case 70:
                  if ((0x200000002000000L & l) != 0L && kind > 26)
                     kind = 26;
                  break;
               case 71:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 72;
                  break;
               case 72:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 73;
                  break;
               case 73:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 74;
                  break;
               case 74:
                  if ((0x200000002000000L & l) != 0L && kind > 34)
                     kind = 34;
                  break;
               case 75:
                  if ((0x2000000020000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 76;
                  break;
               case 76:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 77;
                  break;
               case 77:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 78;
                  break;
               case 78:
                  if ((0x100000001000L & l) != 0L && kind > 35)
                     kind = 35;
                  break;
               case 79:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 80;
                  break;
               case 80:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 81;
                  break;
               case 81:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 82;
                  break;
               case 82:
                  if ((0x100000001000L & l) != 0L && kind > 43)
                     kind = 43;
                  break;
               case 83:
                  if ((0x8000000080L & l) != 0L)
                     jjAddStates(65, 68);
                  break;
               case 84:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 85;
                  break;
               case 85:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 86;
                  break;
               case 86:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 87;
                  break;
               case 87:
                  if ((0x200000002000000L & l) != 0L && kind > 28)
                     kind = 28;
                  break;
               case 88:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 89;
                  break;
               case 89:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 90;
                  break;
               case 90:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 91;
                  break;
               case 91:
                  if ((0x200000002000000L & l) != 0L && kind > 29)
                     kind = 29;
                  break;
               case 92:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 93;
                  break;
               case 93:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 94;
                  break;
               case 94:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 95;
                  break;
               case 95:
                  if ((0x100000001000L & l) != 0L && kind > 37)
                     kind = 37;
                  break;
               case 96:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 97;
                  break;
               case 97:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 98;
                  break;
               case 98:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 99;
                  break;
               case 99:
                  if ((0x100000001000L & l) != 0L && kind > 38)
                     kind = 38;
                  break;
               case 100:
                  if ((0x100000001000L & l) != 0L)
                     jjAddStates(61, 64);
                  break;
               case 101:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 102;
                  break;
               case 102:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 103;
                  break;
               case 103:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 104;
                  break;
               case 104:
                  if ((0x200000002000000L & l) != 0L && kind > 30)
                     kind = 30;
                  break;
               case 105:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 106;
                  break;
               case 106:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 107;
                  break;
               case 107:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 108;
                  break;
               case 108:
                  if ((0x200000002000000L & l) != 0L && kind > 31)
                     kind = 31;
                  break;
               case 109:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 110;
                  break;
               case 110:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 111;
                  break;
               case 111:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 112;
                  break;
               case 112:
                  if ((0x100000001000L & l) != 0L && kind > 39)
                     kind = 39;
                  break;
               case 113:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 114;
                  break;
               case 114:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 115;
                  break;
               case 115:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 116;
                  break;
               case 116:
                  if ((0x100000001000L & l) != 0L && kind > 40)
                     kind = 40;
                  break;
               case 117:
                  if ((0x8000000080000L & l) != 0L)
                     jjAddStates(57, 60);
                  break;
               case 118:
                  if ((0x80000000800000L & l) != 0L && kind > 16)
                     kind = 16;
                  break;
               case 119:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 120;
                  break;
               case 120:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 121;
                  break;
               case 121:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 122;
                  break;
               case 122:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 123;
                  break;
               case 123:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 124;
                  break;
               case 124:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 125;
                  break;
               case 125:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 126;
                  break;
               case 126:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 127;
                  break;
               case 127:
                  if ((0x10000000100L & l) != 0L && kind > 16)
                     kind = 16;
                  break;
               case 128:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 129;
                  break;
               case 129:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 130;
                  break;
               case 130:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 131;
                  break;
               case 131:
                  if ((0x200000002000000L & l) != 0L && kind > 32)
                     kind = 32;
                  break;
               case 132:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 133;
                  break;
               case 133:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 134;
                  break;
               case 134:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 135;
                  break;
               case 135:
                  if ((0x100000001000L & l) != 0L && kind > 41)
                     kind = 41;
                  break;
               case 136:
                  if ((0x800000008L & l) != 0L)
                     jjAddStates(53, 56);
                  break;
               case 137:
                  if ((0x10000000100000L & l) != 0L && kind > 18)
                     kind = 18;
                  break;
               case 138:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 139;
                  break;
               case 139:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 140;
                  break;
               case 140:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 141;
                  break;
               case 141:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 142;
                  break;
               case 142:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 143;
                  break;
               case 143:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 144;
                  break;
               case 144:
                  if ((0x8000000080000L & l) != 0L && kind > 18)
                     kind = 18;
                  break;
               case 145:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 146;
                  break;
               case 146:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 147;
                  break;
               case 147:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 148;
                  break;
               case 148:
                  if ((0x200000002000000L & l) != 0L && kind > 33)
                     kind = 33;
                  break;
               case 149:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 150;
                  break;
               case 150:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 151;
                  break;
               case 151:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 152;
                  break;
               case 152:
                  if ((0x100000001000L & l) != 0L && kind > 42)
                     kind = 42;
                  break;
               case 153:
                  if ((0x10000000100000L & l) != 0L)
                     jjAddStates(48, 52);
                  break;
               case 154:
                  if ((0x20000000200000L & l) != 0L && kind > 19)
                     kind = 19;
                  break;
               case 155:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 156;
                  break;
               case 156:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 157;
                  break;
               case 157:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 158;
                  break;
               case 158:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 159;
                  break;
               case 159:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 160;
                  break;
               case 160:
                  if ((0x4000000040000L & l) != 0L && kind > 19)
                     kind = 19;
                  break;
               case 161:
                  if ((0x100000001000L & l) != 0L && kind > 20)
                     kind = 20;
                  break;
               case 162:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 163;
                  break;
               case 163:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 164;
                  break;
               case 164:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 165;
                  break;
               case 165:
                  if ((0x80000000800000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 166;
                  break;
               case 166:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 167;
                  break;
               case 167:
                  if ((0x4000000040000L & l) != 0L && kind > 20)
                     kind = 20;
                  break;
               case 168:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 169;
                  break;
               case 169:
                  if ((0x20000000200000L & l) != 0L)
                     jjCheckNAdd(9);
                  break;
               case 175:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(89, 90);
                  break;
               case 179:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(91, 92);
                  break;
               case 183:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(93, 94);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Above 127 the character is split into its high byte and low byte: i1 and l1 locate the
         // high byte in a 256-bit table, and i2 and l2 locate the low byte. Example: code 0x3042
         // gives hiByte 48, i1 0, l1 bit 48, i2 1 and l2 bit 2, so jjCanMove_1 checks bit 2 of
         // jjbitVec5[1].
         int hiByte = curChar >> 8;
         int i1 = hiByte >> 6;
         long l1 = 1L << (hiByte & 077);
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // In this range only some states can move. States 0 and 35 use jjCanMove_1 for kind
               // 67, 17 and 26 use jjCanMove_0 for run bodies, and the chain states of kinds 60,
               // 61 and 62 use jjCanMove_2 in place of their below-64 mask. The kind-56 and
               // kind-57 states and all fixed chains have no transition here.
               case 0:
                  if (jjCanMove_1(hiByte, i1, i2, l1, l2))
                  {
                     if (kind > 67)
                        kind = 67;
                     jjCheckNAdd(35);
                  }
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddStates(0, 6);
                  break;
               case 17:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(7, 9);
                  break;
               case 26:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(25, 27);
                  break;
               case 34:
               case 35:
                  if (!jjCanMove_1(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 67)
                     kind = 67;
                  jjCheckNAdd(35);
                  break;
               case 186:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddStates(0, 6);
                  break;
               case 187:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(188);
                  break;
               case 188:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(189);
                  break;
               case 190:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddStates(38, 40);
                  break;
               case 191:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(192);
                  break;
               case 192:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(193);
                  break;
               case 194:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddStates(41, 43);
                  break;
               case 195:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(196);
                  break;
               case 196:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(197);
                  break;
               case 198:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 60)
                     kind = 60;
                  jjCheckNAddTwoStates(199, 200);
                  break;
               case 199:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(200);
                  break;
               case 200:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2) && kind > 60)
                     kind = 60;
                  break;
               case 201:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(202);
                  break;
               case 203:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddTwoStates(204, 205);
                  break;
               case 204:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(205);
                  break;
               case 206:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddStates(44, 47);
                  break;
               case 207:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 208;
                  break;
               case 208:
               case 225:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(209);
                  break;
               case 209:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(210);
                  break;
               case 211:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddTwoStates(212, 213);
                  break;
               case 212:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(213);
                  break;
               case 214:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddTwoStates(215, 216);
                  break;
               case 215:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(216);
                  break;
               case 217:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAddTwoStates(218, 219);
                  break;
               case 218:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 61)
                     kind = 61;
                  jjCheckNAdd(219);
                  break;
               case 221:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 222;
                  break;
               case 222:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 223;
                  break;
               case 223:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 224;
                  break;
               case 224:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2) && kind > 61)
                     kind = 61;
                  break;
               case 226:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(227);
                  break;
               case 228:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAddTwoStates(229, 230);
                  break;
               case 229:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjCheckNAdd(230);
                  break;
               case 231:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 62)
                     kind = 62;
                  jjCheckNAddTwoStates(232, 233);
                  break;
               case 232:
                  if (!jjCanMove_2(hiByte, i1, i2, l1, l2))
                     break;
                  if (kind > 62)
                     kind = 62;
                  jjCheckNAdd(233);
                  break;
               case 235:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 236;
                  break;
               case 236:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 237;
                  break;
               case 237:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2))
                     jjstateSet[jjnewStateCnt++] = 238;
                  break;
               case 238:
                  if (jjCanMove_2(hiByte, i1, i2, l1, l2) && kind > 62)
                     kind = 62;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // Any acceptance in this round moves the recorded match to curPos, so a later, longer match
      // always replaces an earlier one. kind is then reset for the next character.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // The next character's states become the current ones: i takes the end of what was written,
      // jjnewStateCnt moves to the other half, and startsAt to the start of the written half.
      // Example: round one writes from 239, so startsAt becomes 239 and jjnewStateCnt 0; round two
      // writes from 0, so startsAt becomes 0 and jjnewStateCnt 239. If nothing was written, i
      // equals startsAt and the character count is returned.
      if ((i = jjnewStateCnt) == (startsAt = 239 - (jjnewStateCnt = startsAt)))
         return curPos;
      // A failed read ends the automaton with its recorded match. curPos then counts every
      // character read, including the last curChar.
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Successor lists shared by jjAddStates and jjCheckNAddStates, which name a contiguous slice by
 * its first and last index. A state may appear in several slices; state 15, for example, appears
 * in five. Example: indices 7 to 9 hold 17, 18 and 20, the states entered when a code-34 run
 * opens.
 */
static final int[] jjnextStates = {
   187, 188, 189, 201, 202, 226, 227, 17, 18, 20, 171, 172, 173, 178, 179, 182, 
   183, 15, 11, 12, 15, 17, 18, 22, 20, 26, 27, 29, 26, 27, 31, 29, 174, 175, 15, 182, 
   183, 15, 191, 192, 193, 195, 196, 197, 207, 209, 225, 210, 154, 155, 161, 
   162, 168, 137, 138, 145, 149, 118, 119, 128, 132, 101, 105, 109, 113, 
   84, 88, 92, 96, 59, 60, 67, 71, 75, 79, 53, 54, 37, 39, 44, 49, 13, 
   14, 19, 21, 23, 28, 30, 32, 176, 177, 180, 181, 184, 185, 
};
/**
 * Body test for the code-34 and code-96 runs above 127. High byte 0 is checked against jjbitVec2,
 * whose upper two longs are all set. Every other high byte is checked against jjbitVec0, which is
 * set everywhere except bit 0. As a result, every character from 128 upward passes.
 */
private static final boolean jjCanMove_0(int hiByte, int i1, int i2, long l1, long l2)
{
   switch(hiByte)
   {
      case 0:
         return ((jjbitVec2[i2] & l2) != 0L);
      default : 
         if ((jjbitVec0[i1] & l1) != 0L)
            return true;
         return false;
   }
}
/**
 * Decides whether a character above 127 may start or continue kind 67. Five high bytes (0, 48, 49,
 * 51 and 61) are decided per character through a low-byte table. Any other high byte is decided
 * only by its own bit in jjbitVec3, so each whole block of 256 characters passes or fails
 * together.
 */
private static final boolean jjCanMove_1(int hiByte, int i1, int i2, long l1, long l2)
{
   switch(hiByte)
   {
      case 0:
         return ((jjbitVec4[i2] & l2) != 0L);
      case 48:
         return ((jjbitVec5[i2] & l2) != 0L);
      case 49:
         return ((jjbitVec6[i2] & l2) != 0L);
      case 51:
         return ((jjbitVec7[i2] & l2) != 0L);
      case 61:
         return ((jjbitVec8[i2] & l2) != 0L);
      default : 
         if ((jjbitVec3[i1] & l1) != 0L)
            return true;
         return false;
   }
}
/**
 * Character class for the kind 60, 61 and 62 chains above 127. High bytes 6, 11, 13, 14 and 16 are
 * decided per character by their own low-byte table. Any other high byte must first have its bit
 * set in jjbitVec9, and then the low byte must be set in jjbitVec10.
 */
private static final boolean jjCanMove_2(int hiByte, int i1, int i2, long l1, long l2)
{
   switch(hiByte)
   {
      case 6:
         return ((jjbitVec11[i2] & l2) != 0L);
      case 11:
         return ((jjbitVec12[i2] & l2) != 0L);
      case 13:
         return ((jjbitVec13[i2] & l2) != 0L);
      case 14:
         return ((jjbitVec14[i2] & l2) != 0L);
      case 16:
         return ((jjbitVec15[i2] & l2) != 0L);
      default : 
         if ((jjbitVec9[i1] & l1) != 0L)
         {
            if ((jjbitVec10[i2] & l2) == 0L)
               return false;
            else
               return true;
         }
         return false;
   }
}
/**
 * Indexed by kind. A non-null entry is the fixed spelling that jjFillToken uses as the token image
 * without reading it from the stream; null marks kinds whose text varies and is taken from
 * input_stream.GetImage().
 */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, null, null, "\75", "\41\75", "\76", 
"\76\75", "\74", "\74\75", null, null, null, null, null, null, "\53", "\55", "\52", 
"\57", "\45", null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, "\50", "\51", "\173", "\175", 
"\56", "\133", "\135", "\54", "\74\105\116\104\76", null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, };
/**
 * Names of lexical states by index. Only index 0 exists, which matches the single valid value
 * accepted by SwitchTo.
 */
public static final String[] lexStateNames = {
   "DEFAULT", 
};
/**
 * Set of kinds returned as tokens. The two longs cover kinds 0 to 127, with kind k at bit k & 63
 * of word k >> 6. Example: kind 67 is bit 3 of word 1, and 0x8L sets that bit, so kind 67 is
 * returned.
 */
static final long[] jjtoToken = {
   0xfbffffffffffffc1L, 0x8L, 
};
/**
 * Same layout as jjtoToken; 0x3eL marks kinds 1 to 5.
 */
static final long[] jjtoSkip = {
   0x3eL, 0x0L, 
};
/**
 * The stream all matchers read from. getNextToken marks token starts on it with BeginToken and
 * pushes back unused characters with backup.
 */
protected JavaCharStream input_stream;
/**
 * One round stamp per automaton state (239 states), read and written only by jjCheckNAdd and
 * ReInitRounds.
 */
private final int[] jjrounds = new int[239];
/**
 * Two halves of 239 entries each: one holds the states for the current character while the other
 * collects the states for the next.
 */
private final int[] jjstateSet = new int[2 * 239];
protected char curChar;
/**
 * jjround and jjrounds start at zero here. The first round makes the counter 1, so no stamp
 * matches until a state is actually added.
 */
public ParserImplTokenManager(JavaCharStream stream)
{
   this.input_stream = stream;
}
/**
 * Throws TokenMgrError through SwitchTo for any lexState other than 0.
 */
public ParserImplTokenManager(JavaCharStream stream, int lexState)
{
   this(stream);
   SwitchTo(lexState);
}
/**
 * Rebinds the stream and resets the lexical state, the new-state index and the matched position,
 * so one instance can scan new input. ReInitRounds makes every old stamp stale.
 */
public void ReInit(JavaCharStream stream)
{
   jjnewStateCnt = 0;
   jjmatchedPos = 0;
   curLexState = defaultLexState;
   this.input_stream = stream;
   ReInitRounds();
}
private final void ReInitRounds()
{
   int i;
   // 0x80000001 is one above the value written into every stamp, so no round after a reset can
   // match a stale stamp.
   jjround = 0x80000001;
   for (i = 239; i-- > 0;)
      jjrounds[i] = 0x80000000;
}
public void ReInit(JavaCharStream stream, int lexState)
{
   ReInit(stream);
   SwitchTo(lexState);
}
public void SwitchTo(int lexState)
{
   // Only state 0 is valid. The throw comes before any assignment, so curLexState keeps its
   // previous value, as the message says.
   if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
   else
      curLexState = lexState;
}

/**
 * Builds the Token for jjmatchedKind, which must be a valid index into jjstrLiteralImages.
 * getNextToken calls it after any backup, so the begin and end line and column from input_stream
 * cover only the matched characters.
 */
protected Token jjFillToken()
{
   Token t = Token.newToken(jjmatchedKind);
   t.kind = jjmatchedKind;
   String im = jjstrLiteralImages[jjmatchedKind];
   t.image = (im == null) ? input_stream.GetImage() : im;
   t.beginLine = input_stream.getBeginLine();
   t.beginColumn = input_stream.getBeginColumn();
   t.endLine = input_stream.getEndLine();
   t.endColumn = input_stream.getEndColumn();
   return t;
}

int curLexState = 0;
int defaultLexState = 0;
/**
 * Write index into jjstateSet for the next character's states; jjMoveNfa_0 alternates it between 0
 * and 239.
 */
int jjnewStateCnt;
/**
 * Current round number, compared with jjrounds by jjCheckNAdd.
 */
int jjround;
/**
 * Index, counted from the token start, of the last character of the best match so far.
 */
int jjmatchedPos;
/**
 * Kind of the best match so far; 0x7fffffff means no match yet.
 */
int jjmatchedKind;

/**
 * Returns the next token or throws TokenMgrError. It loops only when the matched kind is missing
 * from jjtoToken or when reading fails during the blank skip.
 */
public Token getNextToken()
{
  Token matchedToken;
  int curPos = 0;

  EOFLoop :
  for (;;)
  {   
   try   
   {     
      curChar = input_stream.BeginToken();
   }     
   catch(java.io.IOException e)
   {        
      // Kind 0 is returned when BeginToken fails. Its image comes from entry 0 of
      // jjstrLiteralImages rather than from the stream.
      jjmatchedKind = 0;
      matchedToken = jjFillToken();
      return matchedToken;
   }

   // Skip space, tab, newline, form feed and carriage return.
   try { input_stream.backup(0);
      // The shift stays within range because curChar is at most 32 here. Each skipped character
      // restarts the token with BeginToken, so the token begins at the first character that is not
      // skipped. A read failure here sends control back to EOFLoop to call BeginToken again.
      while (curChar <= 32 && (0x100003600L & (1L << curChar)) != 0L)
         curChar = input_stream.BeginToken();
   }
   catch (java.io.IOException e1) { continue EOFLoop; }
   // Marks that nothing has matched yet. Every matcher overwrites these fields only when it
   // accepts a kind.
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   // curPos is the number of characters read, including any read past the match while looking for
   // a longer one.
   curPos = jjMoveStringLiteralDfa0_0();
   // If no matcher accepted a kind, control falls through to the lexical error below.
   if (jjmatchedKind != 0x7fffffff)
   {
      // Pushes back the characters read past the match. Example: codes 60 and 69 followed by
      // anything but 78 give curPos 3 and jjmatchedPos 0, so two characters are pushed back and
      // kind 13 is returned.
      if (jjmatchedPos + 1 < curPos)
         input_stream.backup(curPos - jjmatchedPos - 1);
      // Example: kind 58 is bit 58 of word 0, which 0xfbff… clears, so that kind would be dropped
      // here instead of returned.
      if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
      {
         matchedToken = jjFillToken();
         return matchedToken;
      }
      else
      {
         // A kind without a bit in jjtoToken is discarded and scanning restarts at the next token
         // start.
         continue EOFLoop;
      }
   }
   // The error position starts at the end of what was read. The code below adjusts it, computes
   // the preceding text and determines whether the end of input was reached.
   int error_line = input_stream.getEndLine();
   int error_column = input_stream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   // Probes for more input: the readChar/backup pair leaves the position where it was, and only a
   // failed read sets EOFSeen.
   try { input_stream.readChar(); input_stream.backup(1); }
   catch (java.io.IOException e1) {
      EOFSeen = true;
      // After a failed probe the reported position moves past the last character: a code '\n' or
      // '\r' moves to column 0 of the next line, and anything else moves one column right.
      // error_after is "" when curPos is at most 1.
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   if (!EOFSeen) {
      // When the probe succeeded, one more character is pushed back before GetImage supplies
      // error_after.
      input_stream.backup(1);
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
   }
   // The error carries the EOF flag, lexical state, position, preceding text and offending
   // curChar, and it is thrown rather than returned as a token.
   throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, TokenMgrError.LEXICAL_ERROR);
  }
}

}

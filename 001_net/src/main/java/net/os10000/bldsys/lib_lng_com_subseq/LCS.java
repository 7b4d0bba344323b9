/*
 * Helpers for longest-common-subsequence work on int sequences. set and reduce let a caller drop
 * from one sequence the values absent from another. lcs_length fills flattened dynamic-programming
 * tables, and len sizes those tables and reads the final length from their last cell.
 */
package net.os10000.bldsys.lib_lng_com_subseq;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class LCS {
  //  Longest Common Subsequence.



  static public Set set(int[] x) {
    Set s = new HashSet();
    int i, j = x.length;
    for (i = 0; i < j; i++) s.add(new Integer(x[i]));
    return s;
  }


  /**
   * Keeps only the values found in s, in order and with duplicates; for example, x={3,1,3,2} with
   * s={3,2} gives {3,3,2}.
   */
  static public int[] reduce(int[] x, Set s) {
    Vector v = new Vector();
    int i, j = x.length;

    for (i = 0; i < j; i++) {
      Integer k = new Integer(x[i]);
      if (s.contains(k)) v.add(k);
    }

    i = 0;
    int res[] = new int[v.size()];
    for (Iterator it = v.iterator(); it.hasNext();) {
      Integer k = (Integer)it.next();
      res[i++] = k.intValue();
    }

    return res;
  }


  /* Longest-Common-Subsequence of two sequences.
   */
  static public void lcs_length (int c[], int b[], int X[], int Y[]) {
    // c and b must each hold (m+1)*(n+1) ints. Cell (i,j) sits at i*(n+1)+j, and c there is the
    // LCS length of the first i of X and the first j of Y.
    int m = X.length;
    int n = Y.length;

    // initialize c[0][] and c[][0].
    for (int i = 1; i <= m; i++) { c[i*(n+1) + 0] = 0; }
    for (int j = 0; j <= n; j++) { c[0*(n+1) + j] = 0; }

    // define b[i], c[i] recursively.
    for (int i = 1; i <= m; i++) {
      for (int j = 1; j <= n; j++)
        if (X[i-1] == Y[j-1]) {
          c[i*(n+1) + j] = c[(i-1)*(n+1) + (j-1)] + 1;
          // b records the step: 1 is diagonal on a match, 3 is from the row above, 2 is from the
          // left; ties take the row above.
          b[i*(n+1) + j] = 1;
        }
        else if (c[(i-1)*(n+1) + j] >= c[i*(n+1) + (j-1)]) {
          c[i*(n+1) + j] = c[(i-1)*(n+1) + j];
          b[i*(n+1) + j] = 3;
        }
        else {
          c[i*(n+1) + j] = c[i*(n+1) + (j-1)];
          b[i*(n+1) + j] = 2;
        }
    }
  }


  static public int len (int[] X, int[] Y)  {
    int[] c = new int[(X.length + 1)*(Y.length + 1)];
    int[] b = new int[(X.length + 1)*(Y.length + 1)];

    lcs_length (c, b, X, Y);

    // The last cell is (m,n); for X={1,2,3} and Y={2,3} it holds 2.
    return c[(X.length + 1)*(Y.length + 1) - 1];
  }


  static public int[] lcs (int[] X, int[] Y) {
    // to do.
    int z[] = new int[1];
    return z;
  }
}

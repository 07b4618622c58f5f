package S;

import CI.NB;

// Merges another instance into this one.
public interface A_2 extends NB {
  /**
   * The receiver takes in the argument.
   */
  void union( A_2 anchor );
}

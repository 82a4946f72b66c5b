package net.valvolia.filter;

import net.valvolia.WordSet;

import java.util.ArrayList;

/**
 * A word set whose added words are stored in lower case. Instances of this
 * class are thread safe.
 */
public class CaseInsensitiveWordSet implements WordSet {

  /**
   * Both add and contains lock on this list.
   */
  private ArrayList words = new ArrayList();

  /*
   * (non-Javadoc)
   * 
   * @see net.valvolia.WordSet#contains(java.lang.String)
   */
  @Override
  public final boolean contains(final String filename) {
    boolean b;
    synchronized (this.words) {
      b = this.words.contains(filename.toLowerCase());
    }
    return b;
  }

  /**
   * @param filename
   *          the file to insert to the set.
   */
  public final void add(final String filename) {
    synchronized (this.words) {
      // Words are stored lower-cased, and contains lower-cases its argument too.
      final String wordLowerCase = filename.toLowerCase();
      this.words.add(wordLowerCase);
    }
  }

}

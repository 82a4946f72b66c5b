package net.valvolia;

/**
 * A set of words.
 */
public interface WordSet {

    boolean contains(String word);
}

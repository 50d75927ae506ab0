package lib.common.core.business;

/** Picks the items of a list. */
public interface Matcher<T> {
    boolean isMatch(T e);
}

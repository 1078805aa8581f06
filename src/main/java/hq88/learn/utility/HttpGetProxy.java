/*
 * Declares an empty public class with no fields or methods.
 */
package hq88.learn.utility;

public class HttpGetProxy {
}

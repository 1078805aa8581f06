/*
 * Adds no members, giving the abstract HttpBaseManager a concrete, instantiable class.
 */
package hq88.learn.net;

public class HttpManager extends HttpBaseManager {
}

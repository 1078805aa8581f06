/*
 * Empty class with no fields or methods.
 */
package hq88.learn.model;

public class HomePageItemInfo_xueba {
}

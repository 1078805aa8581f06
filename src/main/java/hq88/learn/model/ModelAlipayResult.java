/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package hq88.learn.model;

public class ModelAlipayResult {

}

/*
 * Declares an empty class with no fields or methods.
 */
package test.linksprite.com.googlemap.Utils;

public class BD2Gps {}

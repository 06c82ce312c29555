/*
 * Declares an empty class with no fields or methods.
 */
package com.hc.facecontrast;

public class DataUtils {
}

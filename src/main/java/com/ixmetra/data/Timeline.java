/*
 * Declares an empty class, with no fields, methods or constructors of its own.
 */
package com.ixmetra.data;

public class Timeline {
}

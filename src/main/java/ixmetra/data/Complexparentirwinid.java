/*
 * Empty final class: no fields, no methods, and it cannot be subclassed.
 */
package ixmetra.data;

public final class Complexparentirwinid
{
}

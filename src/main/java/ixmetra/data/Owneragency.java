/*
 * Empty final class that cannot be extended and defines no members.
 */
package ixmetra.data;

public final class Owneragency
{
}

/*
 * Declares an empty public class with no fields or methods.
 */
package net.os10000.bldsys.lib_junit;

public class Server
{
}

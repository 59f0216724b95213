/*
 * Declares an empty class with no fields, methods or explicit superclass.
 */
package com.callebex.tfn.gl.server.exadjustment;

public class ExadjustQueryAction
{
}

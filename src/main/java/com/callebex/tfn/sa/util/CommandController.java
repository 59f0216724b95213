/*
 * Declares an empty public class with no fields or methods.
 */
package com.callebex.tfn.sa.util;

public class CommandController {

}

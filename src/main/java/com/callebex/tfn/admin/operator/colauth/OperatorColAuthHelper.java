/*
 * Declares an empty class with no members.
 */
package com.callebex.tfn.admin.operator.colauth;

public class OperatorColAuthHelper {
}

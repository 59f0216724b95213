/*
 * Declares an empty class with no fields or methods.
 */
package com.callebex.tfn.gl.client.transfertemplate;

public class TransferTemplateChecker {
}

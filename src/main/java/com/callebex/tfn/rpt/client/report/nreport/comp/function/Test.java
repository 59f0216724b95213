/*
 * Declares the empty class Test, which has no fields or methods.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.function;

public class Test{
}

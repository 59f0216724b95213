/*
 * Empty class with no fields or methods of its own.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

public class DataBaseTable  {
}

/*
 * Read-only voucher view identical to VoucherReadComp, adding no members of its own.
 */
package com.callebex.tfn.gl.client.voucher.component;

public class VoucherReadsingComp extends VoucherReadComp {

}

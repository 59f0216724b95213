/*
 * Value object for one error: a number, a main message, an optional sub-message appended to it, a
 * help text and a related row that defaults to 0.
 */
package com.callebex.nfn.utils.msgManager;

public class ErrorInfo {

    int errorno = 0;
    String errormessage = "";
    String suberrormessage = "";
    String helpmessage = "";
    int relaterow = 0;

    public ErrorInfo(int errorno, String errormessage) {
        this.errorno = errorno;
        this.errormessage = errormessage;
    }

    public ErrorInfo(int errorno, String errormessage, String helpmessage) {
        this.errorno = errorno;
        this.errormessage = errormessage;
        this.helpmessage = helpmessage;
    }

    public int getErrorno() {
        return errorno;
    }

    /**
     * Returns the main message followed directly by the sub-message with no separator; the
     * sub-message starts empty, so until setSuberrormessage is called only the main text comes
     * back.
     */
    public String getErrormessage() {
        return errormessage + getSuberrormessage();
    }

    public String getHelpmessage() {
        return helpmessage;
    }

    public String getSuberrormessage() {
        return suberrormessage;
    }

    public void setSuberrormessage(String suberrormessage) {
        this.suberrormessage = suberrormessage;
    }

    @Override
    public String toString() {
        // Joins number, combined message and help text with commas, so an entry built with an
        // empty help text ends in a trailing comma.
        return errorno + "," + getErrormessage() + "," + getHelpmessage();
    }

    public int getRelaterow() {
        return relaterow;
    }

    public void setRelaterow(int relaterow) {
        this.relaterow = relaterow;
    }
}

/*
 * Contract for argument dialogs: show one with a parameter string, check isOk, read getValue and
 * identify it by getFunctionName.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

public interface FunctionRefDlgIF {

    //显示参数引用对话框,并将参数param设置到对话框中
    public void show(String param);
    
    //是否按下对话框“确定”按钮
    public boolean isOk();
    
    //取出设置的值 
    public String getValue();
    //取函数名
    public String getFunctionName();
    
}

package com.callebex.tfn.rpt.client.report.nreport;

import com.callebex.tfn.rpt.client.report.nreport.command.Command;

import java.util.Stack;

/**
 * 操作命令工厂
 * 记录所有操作操作命令。包括一个记录
 * 后悔和重做的操作命令列表
 */
public class CommandFacotry {
    /**执行命令记录之*/
    private Stack<Command> commandList = null;
    /**后退操作的命令*/
    private Stack<Command> cancelList = null;
    
    public CommandFacotry(){
        commandList = new Stack<Command>();
        cancelList = new Stack<Command>();
    }
    
    /**
     * 执行命令，并把命令加入到工厂
     * 的命令列表中。
     * @param command
     */
    public void exec(Command command){
        // The command is recorded before it runs, so one that throws still stays in the undo
        // history. The redo stack is cleared here.
        commandList.add(command);
        cancelList.clear();
        command.exec();
        
    }
    /**
     * 撤销一个操作命令
     */
    public void undo(){
        /**当操作命令为零时，不做后推*/
        if (commandList.size() == 0) return;
        // The command is moved to the redo stack before its undo runs.
        Command command = commandList.pop();
        cancelList.push(command);
        command.undo();
    }
    
    /**重做一个操作*/
    public void redo(){
        /**当撤销的命令为零时，不做重做*/
        if (cancelList.size() == 0) return;
        Command command = cancelList.pop();
        commandList.push(command);
        // Redo runs exec again rather than a separate replay step.
        command.exec();
    }
    
    /**
     * 重置之，重置时清空所有的command对象引用
     */
    public void reset(){
        commandList.clear();
        cancelList.clear();
    }
    
}

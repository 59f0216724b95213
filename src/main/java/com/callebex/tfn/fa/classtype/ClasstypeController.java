/*
 * Adds a read-only, word-wrapped help note about card code rules to the edit page after the base
 * page setup has run.
 */
package com.callebex.tfn.fa.classtype;

import com.callebex.smart.controller.TFEditmodeController;

import javax.swing.JTextArea;

import org.apache.log4j.Category;

public class ClasstypeController extends TFEditmodeController {
	
	Category logger=Category.getInstance(ClasstypeController.class);
	
	public int doInitialPage()
	{
		// The base setup runs first; its return value is dropped, and this method always reports
		// 0.
		super.doInitialPage();
		//添加帮助信息
		JTextArea ta = new JTextArea();
        ta.setLineWrap(true);
        ta.setOpaque(false);
        ta.setEnabled(false);
        ta.setFocusable(false);
        String memo="规则说明：卡片编码规则可指定前/后缀，卡片编号用*号代替。系统会根据卡片编码规则自动计算固定资产卡片编码，位数不足自动补零。"
           +"例如，卡片编码规则：DZSB***2013，系统会随着录入卡片操作依次自动生成固定资产编码：DZSB0012013，...，" +
           "DZSB9992013...。如果计算出的卡片编号超出*号位数，则按照实际的卡片编号生成卡片编码，例如卡片编号为1000时，" +
           "对应的卡片编码：DZSB10002013";
        ta.setText(memo);
        ta.setName("tamemo");
        fcomp.getPane().add(ta);
		return 0;
	}
}

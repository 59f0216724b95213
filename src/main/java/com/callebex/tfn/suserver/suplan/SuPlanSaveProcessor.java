/*
 * Gives the inherited SmartBRProcessor flow the command names it uses to save purchase plans,
 * delete their details and delete master rows.
 */
package com.callebex.tfn.suserver.suplan;

import com.callebex.smartserver.processor.SmartBRProcessor;

public class SuPlanSaveProcessor extends SmartBRProcessor{

	@Override
	protected String getSmartDeleteDetailCommand() {
		return "SU:采购计划删除处理";
	}

	@Override
	protected String getSmartSaveCommand() {
		return "SU:采购计划保存处理";
	}

	@Override
	protected String getSmartDeleteMasterCommand() {
		return "SU:采购计划总单删除处理";
	}

}

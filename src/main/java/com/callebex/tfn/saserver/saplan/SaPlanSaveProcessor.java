/*
 * Supplies the command names for saving a sales plan and for deleting its detail lines and master
 * record, through three overrides of SmartBRProcessor.
 */
package com.callebex.tfn.saserver.saplan;

import com.callebex.smartserver.processor.SmartBRProcessor;

/**
 * 销售计划保存
 */
public class SaPlanSaveProcessor extends SmartBRProcessor {
	protected String getSmartSaveCommand() {
		return "SA:销售计划保存处理";
	}
	
	protected String getSmartDeleteDetailCommand() {
		return "SA:销售计划明细删除处理";
	}
	
	protected String getSmartDeleteMasterCommand() {
		return "SA:销售计划总单删除处理";
	}
}

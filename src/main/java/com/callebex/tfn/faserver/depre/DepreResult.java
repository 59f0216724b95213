/*
 * Carries one depreciation calculation's amount and rate as decimal strings, each "0" until a
 * setter replaces it.
 */
package com.callebex.tfn.faserver.depre;

/**
 * 定义返回结果
 */
public class DepreResult
{

	private String depremoney = "0";

	private String deprerate = "0";

	// 提取折旧额
	public String getDepremoney()
	{
		return depremoney;
	}

	public void setDepremoney(String depremoney)
	{
		this.depremoney = depremoney;
	}

	// 折旧率
	public String getDeprerate()
	{
		return deprerate;
	}

	public void setDeprerate(String deprerate)
	{
		this.deprerate = deprerate;
	}
}

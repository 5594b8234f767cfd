/*
 * Holds five string parameters passed together from the engine. They are stored as given in P1 to
 * P5, with no parsing or null checks.
 */
package com.pelranor.common;

/**
 * 引擎调用的五个参数
 */
public class ParamInfo {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;

	public ParamInfo(String strParam1,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		P1 = strParam1;
		P2 = strParam2;
		P3 = strParam3;
		P4 = strParam4;
		P5 = strParam5;
	}
}

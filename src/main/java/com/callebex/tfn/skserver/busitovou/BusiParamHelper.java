/*
 * Maps a numeric business document type id, given as a string, to the table, key column, column
 * names and internalind value that voucher generation uses for that type. One static call parses
 * the id and runs a switch that fills ten local strings. It then copies them into a new HashMap
 * under fixed keys. Calls share no state. An unsupported id stops the call with an exception
 * before any map is built.
 */
package com.callebex.tfn.skserver.busitovou;

import java.util.HashMap;

/**
 * Has no fields; the single static method is the whole lookup.
 */
public class BusiParamHelper{

	/**
	 * Returns a map with the ten keys written at the end of the method. Callers read values by
	 * these exact key strings, so renaming a key here breaks every reader.
	 */
	public static HashMap<String, String> getBusiParam(String typeid) throws Exception
    {
        // Integer.valueOf throws NumberFormatException for null, blank or non-numeric text such as
        // "7a" or " 7", so a bad id fails here and never reaches the default branch.
        int busitype=Integer.valueOf(typeid);
        String typename =""; //业务单据名称
        // Every value starts as an empty string. A case that does not assign a column gets "" for
        // it rather than null; for example, 49 and 57 get "" for the four goods columns.
        String fmidcol="";
        String exchangecol="";
        String goodsunitidcol="";
        String goodsqtycol="";
        String goodsuseunitidcol="";
        String goodsuseqtycol="";
        String tablename="";//主表名称
        String pkcol="";//主表表键
        String internalind="";
        // The cases follow two column patterns. Every case with fmidcol "fmid" uses exchangecol
        // "exchange". Every case with "CURFM" sets exchangecol to the literal "1" instead of a
        // column name. Each case ends in break, so the order of cases does not matter.
        switch (busitype)
        {
        	case 1: //采购进货单
        		typename="采购进货单";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_su_purchase";
	        	pkcol="purchaseid";
	        	internalind="30";
	        	break;
        	case 5: //采购发票
        		typename="采购发票";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	// Types 5, 6 and 4 all point at t_su_invoice keyed by invoiceid, and only
	        	// internalind (31, 46, 70) separates them. Each case in this switch has a distinct
	        	// internalind.
	        	tablename="t_su_invoice";
	        	pkcol="invoiceid";
	        	internalind="31";
	        	break;
        	case 6: //采购费用
        		typename="采购费用";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_su_invoice";
	        	pkcol="invoiceid";
	        	internalind="46";
	        	break;
        	case 9: //销售发货单
        		typename="销售发货单";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_sa_sell";
	        	pkcol="sellid";
	        	internalind="32";
	        	break;
        	case 13: //销售发票
        		typename="销售发票";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_sa_invoice";
	        	pkcol="invoiceid";
	        	internalind="33";
	        	break;
        	case 17: //委托销售发货单
        		typename="委托销售发货单";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_sa_sell";
	        	pkcol="sellid";
	        	internalind="44";
	        	break;
        	case 21: //委托销售发票
        		typename="委托销售发票";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_sa_invoice";
	        	pkcol="invoiceid";
	        	internalind="45";
	        	break;
        	case 25: //报损单
        		typename="报损单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	// Here the use-unit and use-quantity keys name the same goodsunitid and goodsqty
	        	// columns as the base keys, so both unit pairs read one column; types 29, 45 and
	        	// 46 do the same.
	        	goodsuseunitidcol="goodsunitid";
	        	goodsuseqtycol="goodsqty";
	        	tablename="t_st_ls";
	        	pkcol="lsid";
	        	internalind="34";
	        	break;
        	case 29: //报溢单
        		typename="报溢单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsunitid";
	        	goodsuseqtycol="goodsqty";
	        	tablename="t_st_of";
	        	pkcol="ofid";
	        	internalind="35";
	        	break;
        	case 33: //其他入库单
        		typename="其他入库单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_st_in";
	        	pkcol="inid";
	        	internalind="36";
	        	break;
        	case 37: //其他出库单
        		typename="其他出库单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_st_out";
	        	pkcol="outid";
	        	internalind="37";
	        	break;
        	case 41: //仓库调拨单
        		typename="仓库调拨单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_st_trac";
	        	pkcol="tracid";
	        	internalind="38";
	        	break;
        	case 45: //入库成本调整单
        		typename="入库成本调整单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsunitid";
	        	goodsuseqtycol="goodsqty";
	        	// Types 45 and 46 share t_sk_adjust and adjustid; internalind 39 versus 47 is what
	        	// tells them apart.
	        	tablename="t_sk_adjust";
	        	pkcol="adjustid";
	        	internalind="39";
	        	break;
        	case 46: //出库成本调整单
        		typename="出库成本调整单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsunitid";
	        	goodsuseqtycol="goodsqty";
	        	tablename="t_sk_adjust";
	        	pkcol="adjustid";
	        	internalind="47";
	        	break;
        	case 49: //预收款
        		typename="预收款";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	// Types 49 and 57 assign no goods columns, so those four keys come back as empty
	        	// strings.
	        	tablename="t_acc_sarec";
	        	pkcol="sarecid";	        	
	        	internalind="40";
	        	break;
        	case 53: //收款单
        		typename="收款单";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_acc_sarec";
	        	pkcol="sarecid";
	        	internalind="41";
	        	break;
        	case 54: //预收冲应收
        		typename="预收冲应收";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_acc_sarec_dtl";
	        	pkcol="sarecdtlid";
	        	internalind="48";
	        	break;
        	case 57: //预付款
        		typename="预付款";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	tablename="t_acc_supay";
	        	pkcol="supayid";
	        	internalind="42";
	        	break;
        	case 61: //付款单
        		typename="付款单";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_acc_supay";
	        	pkcol="supayid";
	        	internalind="43";
	        	break;
        	case 62: //预付冲应付
        		typename="预付冲应付";
        		fmidcol="fmid";
	        	exchangecol="exchange";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_acc_supay_dtl";
	        	pkcol="supaydtlid";
	        	internalind="49";
	        	break;
        	case 4: //采购进货（货票同行）
        		typename="采购进货(货票同行)";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_su_invoice";
	        	pkcol="invoiceid";
	        	// "70" is the value BusiSingleGenVoucherProc tests after saving a voucher, so that
	        	// it also flags the purchase receipt linked to the invoice.
	        	internalind="70";
	        	break;
        	case 23: //生产领料
        		typename="生产领料";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	// Production picking puts material columns (matunitid, matqty, matuseunitid,
	        	// matuseqty) under the same goods keys, so the map keys stay the same while the
	        	// columns differ.
	        	goodsunitidcol="matunitid";
	        	goodsqtycol="matqty";
	        	goodsuseunitidcol="matuseunitid";
	        	goodsuseqtycol="matuseqty";
	        	tablename="t_pd_pick";
	        	pkcol="pickid";
	        	internalind="52";
	        	break;
        	case 65: //费用分摊单
        		typename="费用分摊单";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_pd_feeshar";
	        	pkcol="feesharid";
	        	internalind="53";
	        	break;
        	case 7: //产品入库
        		typename=" 产品入库";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="goodsunitid";
	        	goodsqtycol="goodsqty";
	        	goodsuseunitidcol="goodsuseunitid";
	        	goodsuseqtycol="goodsuseqty";
	        	tablename="t_pd_accept";
	        	pkcol="acceptid";
	        	internalind="51";
	        	break;
        	case 66: //应收冲应付
        		typename="应收冲应付";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	// For 66 to 69, three goods keys hold the four-letter text "null" while
	        	// goodsuseqtycol is a Java null. HashMap accepts null values, so
	        	// get("goodsuseqtycol") returns null while the other three return the text.
	        	goodsunitidcol="null";
	        	goodsqtycol="null";
	        	goodsuseunitidcol="null";
	        	goodsuseqtycol=null;
	        	tablename="T_ACC_VERIFICATE";
	        	pkcol="verificateid";
	        	internalind="66";
	        	break;
        	case 67: //应付冲应收
        		typename="应付冲应收";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="null";
	        	goodsqtycol="null";
	        	goodsuseunitidcol="null";
	        	goodsuseqtycol=null;
	        	tablename="T_ACC_VERIFICATE";
	        	pkcol="verificateid";
	        	internalind="67";
	        	break;
        	case 68: //应付转应付
        		typename="应付转应付";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="null";
	        	goodsqtycol="null";
	        	goodsuseunitidcol="null";
	        	goodsuseqtycol=null;
	        	tablename="T_ACC_VERIFICATE";
	        	pkcol="verificateid";
	        	internalind="68";
	        	break;
        	case 69: //应收转应收
        		typename="应收转应收";
        		fmidcol="CURFM";
	        	exchangecol="1";
	        	goodsunitidcol="null";
	        	goodsqtycol="null";
	        	goodsuseunitidcol="null";
	        	goodsuseqtycol=null;
	        	tablename="T_ACC_VERIFICATE";
	        	pkcol="verificateid";
	        	internalind="69";
	        	break;
        	default:
        		// Any id without a case ends here and no map is returned; 2 and 70 are examples,
        		// since 70 is an internalind value, not a type id.
        		throw new Exception("提示：不支持此种类型的转财务");
        }
        // Builds a new map on each call, so a caller may change it without affecting other
        // lookups.
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("typename", typename);
        map.put("fmidcol", fmidcol);
        map.put("exchangecol", exchangecol);
        map.put("goodsunitidcol", goodsunitidcol);
        map.put("goodsqtycol", goodsqtycol);
        map.put("goodsuseunitidcol", goodsuseunitidcol);
        map.put("goodsuseqtycol", goodsuseqtycol);
        map.put("tablename", tablename);
        map.put("pkcol", pkcol);
        map.put("internalind", internalind);
        return map;
	}

}

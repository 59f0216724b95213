# 采购管理.采购发票自动核销: the 付款s and settlement ways the approved invoice is written off against
名称=采购管理.采购发票审核自动核销_table
类型=表格
描述=核销明细
表=t_sys_ext_settle
视图=t_sys_ext_settle
列=payrecid,number,付款单ID,隐藏,非库列
列=extid,number,结算方式ID,隐藏
列=accountsetid,number,账套ID,隐藏
列=isleaf,number,末级,隐藏
列=extcode,varchar,编码,只读,宽=80
列=extname,varchar,来源/结算方式,只读,宽=200
列=premoney,number,可核销金额,只读,非库列,宽=100
列=money,number,本次核销金额,非库列,宽=100

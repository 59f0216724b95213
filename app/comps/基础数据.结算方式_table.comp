# 结算方式
名称=基础数据.结算方式_table
类型=表格
描述=结算方式
表=t_sys_ext_settle
视图=t_sys_ext_settle_v
列=extid,number,结算方式ID,主键,隐藏,序列=t_sys_ext_settle_seq
列=extcode,varchar,编码,宽=90
列=extname,varchar,名称,宽=200
列=accountsetid,number,账套ID,隐藏
列=isleaf,number,明细,编辑=checkbox
列=accountid,number,accountid,隐藏
列=accountcode,varchar,结算科目编码,宽=90,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode;accountname>accountname,不更新
列=accountname,varchar,结算科目,只读,不更新,宽=120
列=accountid2,number,accountid2,隐藏
列=accountcode2,varchar,折扣科目编码,宽=90,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid2;accountcode>accountcode2;accountname>accountname2,不更新
列=accountname2,varchar,折扣科目,只读,不更新,宽=120

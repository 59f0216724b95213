# 预置科目
名称=存货核算.预置科目_table
类型=表格
描述=预置科目
表=t_busi_preaccount
视图=t_busi_preaccount
列=seqid,number,序号,主键,隐藏,序列=t_busi_preaccount_seq
列=pretype,varchar,预置类型,只读,宽=120
列=accountcode,varchar,科目编码,宽=100,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode;accountname>accountname
列=accountname,varchar,科目名称,只读,宽=160
列=accountid,number,科目ID,隐藏
列=accountsetid,number,账套ID,隐藏

# 现金盘点表
名称=出纳管理.现金盘点表_card
类型=卡片
描述=现金盘点表
表=t_cm_cashcheck
视图=t_cm_cashcheck_v
列=checkid,number,盘点ID,主键,隐藏,序列=t_cm_cashcheck_seq
列=busidate,date,盘点日期
列=cashacccode,varchar,现金账户,非库列,帮助=com.callebex.tfn.cm.hov.CashaccHov:cashacccode:cashaccid>cashaccid;cashacccode>cashacccode;cashaccname>cashaccname;accountid>accountid;fmid>fmid
列=cashaccname,varchar,账户名称,非库列,只读
列=operatorname,varchar,盘点人,只读
列=accountsetid,number,账套ID,隐藏
列=cashaccid,number,账户ID,隐藏
列=accountid,number,科目ID,隐藏
列=fmid,number,币别ID,隐藏
列=accyear,number,会计年度,隐藏
列=accmonth,number,会计期间,隐藏
列=inputmanid,number,inputmanid,隐藏

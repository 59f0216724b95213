# 现金盘点表
名称=出纳管理.现金盘点表_table
类型=表格
描述=现金盘点表
表=t_cm_cashcheck
视图=t_cm_cashcheck_v
列=checkid,number,盘点ID,主键,隐藏,序列=t_cm_cashcheck_seq
列=busidate,date,盘点日期,宽=90
列=cashaccid,number,现金账户,隐藏
列=operatorname,varchar,盘点人,宽=80
列=accountsetid,number,账套ID,隐藏
列=accountid,number,科目ID,隐藏
列=fmid,number,币别ID,隐藏
列=accyear,number,会计年度,隐藏
列=accmonth,number,会计期间,隐藏
列=inputmanid,number,inputmanid,隐藏

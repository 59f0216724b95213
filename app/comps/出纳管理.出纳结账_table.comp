# 出纳结账
名称=出纳管理.出纳结账_table
类型=表格
描述=出纳结账
表=t_cm_checkout
视图=t_cm_checkout
列=seqid,number,序号,主键,隐藏
列=accyear,number,会计年度,只读,宽=80
列=accmonth,number,会计期间,只读,宽=80
列=checkout,number,已结账,只读,编辑=checkbox,宽=60
列=accountsetid,number,账套ID,隐藏
列=logicmm,number,逻辑期间

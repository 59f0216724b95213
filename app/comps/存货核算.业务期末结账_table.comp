# 业务期末结账
名称=存货核算.业务期末结账_table
类型=表格
描述=业务期末结账
表=t_busi_period_checkout
视图=t_busi_period_checkout
列=seqid,number,序号,主键,隐藏,序列=t_busi_period_checkout_seq
列=accyear,number,会计年度,只读,宽=80
列=accmonth,number,会计期间,只读,宽=80
列=checkout,number,已结账,只读,编辑=checkbox,宽=60
列=accountsetid,number,账套ID,隐藏
列=logicmm,number,逻辑期间

# 单据编号规则
名称=基础数据.单据编号规则_table
类型=表格
描述=单据编号规则
表=t_busi_billno_rule
视图=t_busi_billno_rule
列=ruleid,number,规则ID,主键,隐藏,序列=t_busi_billno_rule_seq
列=billtypes,varchar,单据类型,只读,宽=120
列=prefix,varchar,编号前缀,宽=100
列=numlen,number,流水号长度,宽=80
列=accountsetid,number,账套ID,隐藏

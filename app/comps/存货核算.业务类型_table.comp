# 可生成凭证的业务单据类型
名称=存货核算.业务类型_table
类型=表格
描述=业务类型
表=t_busi_voutemplate_type_v
视图=t_busi_voutemplate_type_v
只读=true
列=checkflag,number,选择,非库列,编辑=checkbox,宽=40
列=typeid,number,类型号,主键,宽=50
列=typename,varchar,业务类型,宽=130

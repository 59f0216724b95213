# 系统管理: 会计期间, the accounting years of the account set
名称=系统管理.会计年_table
类型=表格
描述=会计年
表=t_sys_period_grp
视图=t_sys_period_grp
列=masterid,number,会计年ID,主键,隐藏,序列=t_sys_period_grp_seq
列=accountsetid,number,账套ID,隐藏
列=accyear,number,会计年度,只读,宽=80
列=monthcnt,number,期间数,只读,宽=60
列=iscommon,number,自然月期间,只读,编辑=checkbox,宽=80

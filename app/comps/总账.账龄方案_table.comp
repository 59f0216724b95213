# 账龄方案
名称=总账.账龄方案_table
类型=表格
描述=账龄方案
表=t_gl_aging_case
视图=t_gl_aging_case
列=caseid,number,方案ID,主键,隐藏,序列=t_gl_aging_case_seq
列=casename,varchar,方案名称,宽=200
列=casetype,number,类型,隐藏
列=isdefault,number,缺省方案,编辑=checkbox,宽=60
列=accountsetid,number,账套ID,隐藏

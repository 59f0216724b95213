# 应收应付: 账龄方案
名称=应收应付.账龄方案总单_table
类型=表格
描述=账龄方案
表=t_ss_aging_case
视图=t_ss_aging_case
列=accountsetid,number,accountsetid,隐藏
列=caseid,number,caseid,主键,隐藏,序列=t_ss_aging_case_seq
列=casename,varchar,方案名称
列=casetype,number,方案类型,隐藏
列=isdefault,number,默认,编辑=checkbox

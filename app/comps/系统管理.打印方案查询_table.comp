# 系统管理: 打印方案查询, the print plans and the functions (pages) each belongs to
名称=系统管理.打印方案查询_table
类型=表格
描述=打印方案
表=t_sys_printtopage
视图=t_sys_printtopage
只读=true
列=seqid,number,序号,主键,隐藏,序列=t_sys_printtopage_seq
列=planname,varchar,打印方案,宽=200
列=pagename,varchar,所属功能,宽=200

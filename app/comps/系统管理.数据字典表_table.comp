# 系统管理: 数据字典表
名称=系统管理.数据字典表_table
类型=表格
描述=数据字典表
表=sys_table_cn
视图=sys_table_cn
列=cnname,varchar,中文名
列=kinds,number,类型
列=memo,varchar,说明
列=seqid,number,seqid,主键,隐藏,序列=sys_table_cn_seq
列=tablename,varchar,表名

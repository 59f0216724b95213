# 系统管理: 数据字典, the condition of the table list (a table name's beginning)
名称=系统管理.数据字典_cond
类型=查询条件卡片
描述=查询条件
列=tablename,varchar,表名
查询列=tablename

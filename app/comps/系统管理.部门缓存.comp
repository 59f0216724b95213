# The 部门 a help page offers (hov.系统部门选择帮助页面)
名称=系统管理.部门缓存
类型=搜索表格
描述=部门
视图=pub_dept_v
列=companyid,number,部门ID,隐藏
列=companycode,varchar,编码,宽=120
列=companyname,varchar,名称,宽=200
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid

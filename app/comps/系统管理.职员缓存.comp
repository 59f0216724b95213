# The 职员 a help page offers (hov.系统职员选择帮助页面)
名称=系统管理.职员缓存
类型=搜索表格
描述=职员
视图=pub_employee_v
列=employeeid,number,职员ID,隐藏
列=employeecode,varchar,编码,宽=120
列=employeename,varchar,名称,宽=200
列=deptname,varchar,部门,宽=200
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid

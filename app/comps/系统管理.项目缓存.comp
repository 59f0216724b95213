# The 项目 a help page offers (hov.系统项目选择帮助页面)
名称=系统管理.项目缓存
类型=搜索表格
描述=项目
视图=pub_project_v
列=projectid,number,项目ID,隐藏
列=projectcode,varchar,编码,宽=120
列=projectname,varchar,名称,宽=200
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid

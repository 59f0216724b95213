# The 往来单位 a help page offers (hov.系统单位选择帮助界面)
名称=系统管理.单位缓存
类型=搜索表格
描述=往来单位
视图=pub_company_v
列=companyid,number,单位ID,隐藏
列=companycode,varchar,编码,宽=120
列=companyname,varchar,名称,宽=200
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid

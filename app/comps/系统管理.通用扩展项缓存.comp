# The extension items a help page offers (hov.通用扩展项选择帮助页面, ExtcolnumHelper, RptAuxDlg)
名称=系统管理.通用扩展项缓存
类型=搜索表格
描述=扩展项
视图=t_sys_ext_v
列=extid,number,项目ID,隐藏
列=extcode,varchar,编码,宽=120
列=extname,varchar,名称,宽=200
列=typeid,number,类型ID,隐藏
列=typecode,varchar,类型编码,隐藏
列=isleaf,number,明细,隐藏
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid
查询列=typeid
查询列=typecode
查询列=isleaf

# 通用扩展: the extension types (总单 of 系统:通用扩展总单细目方法)
名称=基础数据.通用扩展类型_table
类型=表格
描述=扩展类型
表=t_sys_exttype
列=typeid,number,类型ID,主键,隐藏,序列=t_sys_exttype_seq
列=typecode,varchar,类型编码,大写,宽=100
列=typename,varchar,类型名称,宽=150
列=exttable,varchar,扩展表,宽=150
列=extview,varchar,扩展视图,隐藏
列=extpage,varchar,扩展页面,宽=150
列=extcomp,varchar,扩展页面元件,宽=150
列=initflag,number,系统缺省,只读,编辑=checkbox,宽=60
列=accountsetid,number,账套ID,隐藏

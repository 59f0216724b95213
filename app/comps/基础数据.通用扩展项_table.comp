# 通用扩展: the items of an extension type (细单 of 系统:通用扩展总单细目方法)
名称=基础数据.通用扩展项_table
类型=表格
描述=扩展项
表=t_sys_ext
视图=t_sys_ext_v
列=extid,number,项目ID,主键,隐藏,序列=t_sys_ext_seq
列=typeid,number,类型ID,隐藏
列=extcode,varchar,项目编码,宽=120
列=extname,varchar,项目名称,宽=200
列=isleaf,number,明细,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏

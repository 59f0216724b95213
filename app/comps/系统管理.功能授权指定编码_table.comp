# 系统管理: 功能授权指定编码, the code of each 产品.功能.操作组 that numbers its permission items
名称=系统管理.功能授权指定编码_table
类型=表格
描述=指定编码
表=t_sys_operate_menu_dtl
视图=t_sys_operate_menu_dtl
列=seqid,number,序号,主键,隐藏,序列=t_sys_operate_menu_dtl_seq
列=name,varchar,产品.功能.操作组,宽=260
列=code,varchar,编码,宽=100

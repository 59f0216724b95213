# 系统管理: 用户 (the operators); OperatorTableComp opens the grant dialogs of the current row
名称=系统管理.用户_table
类型=表格
描述=用户
表=t_sys_operator
视图=t_sys_operator
列=operatorid,number,用户ID,主键,隐藏,序列=t_sys_operator_seq
列=operatorcode,varchar,用户编码,宽=100
列=operatorname,varchar,用户名称,宽=140
列=usestatus,number,启用,编辑=combobox,下拉=1:启用;0:停用,宽=60
列=accgrpid,number,账套组,宽=60
列=memo,varchar,备注,宽=200

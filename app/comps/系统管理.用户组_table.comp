# 系统管理: 用户组 (the operator groups); group 0 is the system operators' group
名称=系统管理.用户组_table
类型=表格
描述=用户组
表=t_sys_operator_grp
视图=t_sys_operator_grp
列=grpid,number,用户组ID,主键,隐藏,序列=t_sys_operator_grp_seq
列=groupname,varchar,用户组名称,宽=160
列=usestatus,number,启用,编辑=combobox,下拉=1:启用;0:停用,宽=60
列=accgrpid,number,账套组,宽=60
列=memo,varchar,备注,宽=200

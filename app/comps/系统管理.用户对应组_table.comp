# 系统管理: 用户对应组 (which operator is in which group), the detail of the 用户 and 用户组 pages
名称=系统管理.用户对应组_table
类型=表格
描述=用户对应组
表=t_sys_operator_to_grp
视图=t_sys_operator_to_grp_v
列=seqid,number,序号,主键,隐藏,序列=t_sys_operator_to_grp_seq
列=operatorid,number,用户ID,隐藏
列=operatorcode,varchar,用户编码,只读,不更新,宽=100
列=operatorname,varchar,用户名称,只读,不更新,宽=140
列=grpid,number,用户组ID,隐藏
列=groupname,varchar,用户组名称,只读,不更新,宽=160
列=accgrpid,number,账套组,隐藏,不更新

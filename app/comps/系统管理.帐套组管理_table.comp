# 系统管理: 帐套组管理, the group each account set belongs to (operators of a group other than 0 see only its account sets)
名称=系统管理.帐套组管理_table
类型=表格
描述=帐套组
表=t_sys_accountset
视图=t_sys_accountset
列=accountsetid,number,账套号,主键,只读,宽=60
列=accountsetname,varchar,账套名称,只读,不更新,宽=200
列=companyname,varchar,单位名称,只读,不更新,宽=200
列=accgrpid,number,账套组,宽=80

# 系统管理: 功能授权, the conditions of the permission items' list
名称=系统管理.功能授权_cond
类型=查询条件卡片
描述=查询条件
表=t_sys_operate_menu
视图=t_sys_operate_menu
列=prodname,varchar,产品
列=modulename,varchar,功能
列=opgroupname,varchar,操作组
列=authmenuname,varchar,权限项
查询列=prodname
查询列=modulename
查询列=opgroupname
查询列=authmenuname

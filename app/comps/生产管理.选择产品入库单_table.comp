# 生产管理: 选择产品入库单
名称=生产管理.选择产品入库单_table
类型=表格
描述=选择产品入库单
表=t_pd_accept_docdtl_v
视图=t_pd_accept_docdtl_v
只读=true
列=checkflag,number,审核,非库列

# 仓库管理: 入库明细查询
名称=仓库管理.入库明细查询_table
类型=表格
描述=入库明细查询
表=t_st_indtl_rpt_v
视图=t_st_indtl_rpt_v
只读=true

# 仓库管理: 入库汇总查询
名称=仓库管理.入库汇总查询报表_table
类型=表格
描述=入库汇总查询
表=t_st_insum_rpt_v
视图=t_st_insum_rpt_v

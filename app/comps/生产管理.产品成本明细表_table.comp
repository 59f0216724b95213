# 生产管理: 产品成本明细表
名称=生产管理.产品成本明细表_table
类型=表格
描述=产品成本明细表
表=t_pd_accsum_rpt_v
视图=t_pd_accsum_rpt_v
只读=true

# 应收应付: 收款单汇总
名称=应收应付.收款单汇总_table
类型=表格
描述=收款单汇总
表=t_ss_sarecsum_rpt_v
视图=t_ss_sarecsum_rpt_v
只读=true

# 应收应付: 付款单汇总
名称=应收应付.付款单汇总_table
类型=表格
描述=付款单汇总
表=t_ss_supaysum_rpt_v
视图=t_ss_supaysum_rpt_v
只读=true

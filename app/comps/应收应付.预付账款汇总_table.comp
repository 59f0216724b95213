# 应收应付: 预付账款汇总
名称=应收应付.预付账款汇总_table
类型=表格
描述=预付账款汇总
表=t_ss_advpaysum_rpt_v
视图=t_ss_advpaysum_rpt_v
只读=true

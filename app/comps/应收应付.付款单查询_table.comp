# 应收应付: 付款单查询
名称=应收应付.付款单查询_table
类型=表格
描述=付款单查询
表=t_ss_supayxs_rpt_v
视图=t_ss_supayxs_rpt_v
只读=true
列=supayid,number,supayid,非库列,隐藏

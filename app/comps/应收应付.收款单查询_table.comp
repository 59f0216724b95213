# 应收应付: 收款单查询
名称=应收应付.收款单查询_table
类型=表格
描述=收款单查询
表=t_ss_sarecxs_rpt_v
视图=t_ss_sarecxs_rpt_v
只读=true
列=sarecid,number,sarecid,非库列,隐藏

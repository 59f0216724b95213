# 应收应付: 应付账款明细
名称=应收应付.应付账款明细_table
类型=表格
描述=应付账款明细
表=t_ss_paydtl_rpt_v
视图=t_ss_paydtl_rpt_v
只读=true
列=invoiceid,number,invoiceid,非库列,隐藏

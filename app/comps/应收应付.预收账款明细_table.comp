# 应收应付: 预收账款明细
名称=应收应付.预收账款明细_table
类型=表格
描述=预收账款明细
表=t_ss_advrecdtl_rpt_v
视图=t_ss_advrecdtl_rpt_v
只读=true
列=sarecid,number,sarecid,非库列,隐藏

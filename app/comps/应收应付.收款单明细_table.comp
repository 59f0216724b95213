# 应收应付: 收款单明细
名称=应收应付.收款单明细_table
类型=表格
描述=收款单明细
表=t_ss_sarecdtl_rpt_v
视图=t_ss_sarecdtl_rpt_v
只读=true
列=sarecid,number,sarecid,非库列,隐藏
列=slinvflag,number,slinvflag,非库列
列=sourceid,number,sourceid,非库列,隐藏

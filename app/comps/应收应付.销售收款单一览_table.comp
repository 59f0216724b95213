# 应收应付: 销售收款一览
名称=应收应付.销售收款单一览_table
类型=表格
描述=销售收款一览
表=t_ss_sarecxs_rpt_v
视图=t_ss_sarecxs_rpt_v
列=sarecid,number,sarecid,非库列,隐藏
列=slinvflag,number,slinvflag,非库列

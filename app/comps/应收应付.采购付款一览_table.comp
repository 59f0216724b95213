# 应收应付: 采购付款一览
名称=应收应付.采购付款一览_table
类型=表格
描述=采购付款一览
表=t_ss_supayxs_rpt_v
视图=t_ss_supayxs_rpt_v
列=slinvflag,number,slinvflag,非库列
列=supayid,number,supayid,非库列,隐藏

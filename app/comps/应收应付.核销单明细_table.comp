# 应收应付: 核销单明细
名称=应收应付.核销单明细_table
类型=表格
描述=核销单明细
表=t_ss_verificate_rpt_v
视图=t_ss_verificate_rpt_v
只读=true
列=billno,varchar,单据编号,非库列
列=billtypes,varchar,单据类型,非库列
列=sourcedtlid,number,sourcedtlid,非库列,隐藏
列=todtlid,number,todtlid,非库列,隐藏

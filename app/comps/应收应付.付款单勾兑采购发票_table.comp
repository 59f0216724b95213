# 应收应付: 付款单勾兑采购发票
名称=应收应付.付款单勾兑采购发票_table
类型=表格
描述=付款单勾兑采购发票
表=t_su_invoicedtl_rec_v
视图=t_su_invoicedtl_rec_v
只读=true
列=checkflag,number,审核,非库列
列=tickmoney,number,勾兑金额,非库列

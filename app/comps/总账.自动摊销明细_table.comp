# 自动摊销明细
名称=总账.自动摊销明细_table
类型=表格
描述=自动摊销明细
表=t_gl_amortize_dtl
视图=t_gl_amortize_dtl_v
列=detailid,number,明细ID,主键,隐藏,序列=t_gl_amortize_dtl_seq
列=alreadymoney,number,alreadymoney
列=commodityid,number,commodityid,隐藏
列=masterid,number,masterid,隐藏
列=amortizeid,number,amortizeid,隐藏
列=accountsetid,number,账套ID,隐藏
列=alreadmonth,varchar,alreadmonth,只读,不更新
列=amortstats,varchar,amortstats,只读,不更新
列=lastmonth,varchar,lastmonth,只读,不更新
列=lastyear,varchar,lastyear,只读,不更新

# 预置科目
名称=存货核算.预置科目_table
类型=表格
描述=预置科目
表=t_busi_preaccount
视图=t_busi_preaccount
列=seqid,number,序号,主键,隐藏,序列=t_busi_preaccount_seq
列=pretype,varchar,预置类型,只读,宽=120,编辑=combobox,下拉=1:原材料科目;2:库存商品科目;5:发出存货科目;10:销售收入科目;15:销售成本科目;20:销项税科目;30:进项税科目;35:供应商预付科目;40:供应商应付科目;45:客户预收科目;50:客户应收科目;55:待处理财产损益科目;60:采购费用科目;61:应付暂估科目;65:其他收入科目;70:其他支出科目;75:成本核算科目;80:费用核算科目;85:折扣科目
列=accountcode,varchar,科目编码,宽=100,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode;accountname>accountname
列=accountname,varchar,科目名称,只读,宽=160
列=accountid,number,科目ID,隐藏
列=accountsetid,number,账套ID,隐藏

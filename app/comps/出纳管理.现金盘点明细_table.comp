# 现金盘点明细
名称=出纳管理.现金盘点明细_table
类型=表格
描述=现金盘点明细
表=t_cm_cashcheck_dtl
视图=t_cm_cashcheck_dtl
列=checkdtlid,number,checkdtlid,主键,隐藏,序列=t_cm_cashcheck_dtl_seq
列=itemid,number,序号,隐藏
列=item,varchar,面额,只读,宽=80
列=qty,number,数量,宽=80
列=total,number,金额,只读,小数=2,宽=100
列=checkid,number,盘点ID,隐藏
列=accountsetid,number,账套ID,隐藏

# 存货出库核算: the stores in use, ticked for the cost calculation (SkCalcCostController)
名称=存货核算.存货出库核算_table
类型=表格
描述=存货出库核算
表=pub_store
视图=pub_store
只读=false
列=checkflag,varchar,选择,非库列,编辑=checkbox
列=storeid,number,仓库ID,主键,隐藏
列=storecode,varchar,仓库编码,只读,宽=90
列=storename,varchar,仓库名称,只读,宽=160
列=priority,varchar,优先级,只读
列=storetype,number,仓库类型,隐藏
列=accountsetid,number,账套ID,隐藏

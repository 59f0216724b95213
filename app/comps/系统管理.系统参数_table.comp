# 系统管理: 系统参数, the parameters of the module chosen in the product tree (SystemparamtableComp)
名称=系统管理.系统参数_table
类型=表格
描述=系统参数
表=t_sys_param
视图=t_sys_param
列=paramid,number,参数ID,主键,隐藏,序列=t_sys_param_seq
列=accountsetid,number,账套ID,隐藏
列=modulename,varchar,模块,隐藏
列=serialnum,varchar,序号,只读,宽=50
列=paramcode,varchar,参数编码,只读,宽=90
列=paramname,varchar,参数名称,只读,宽=200
列=paramvalue,varchar,参数值,宽=120
列=paramtypes,varchar,类型,隐藏
列=editcomp,varchar,编辑方式,隐藏
列=parammemo,varchar,说明,只读,宽=260

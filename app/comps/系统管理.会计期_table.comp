# 系统管理: 会计期间, the periods of the selected accounting year
名称=系统管理.会计期_table
类型=表格
描述=会计期
表=t_sys_period
视图=t_sys_period
排序=false
列=masterid,number,会计年ID,隐藏
列=accountsetid,number,账套ID,隐藏
列=logicmm,number,逻辑期间,隐藏
列=accyear,number,会计年度,只读,宽=80
列=accmonth,number,会计期间,只读,宽=70
列=begindate,date,开始日期,宽=120
列=enddate,date,结束日期,只读,宽=120

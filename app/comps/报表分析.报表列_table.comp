# 报表列
名称=报表分析.报表列_table
类型=表格
描述=报表列
表=t_als_report_col
视图=t_als_report_col
列=colid,number,列ID,主键,隐藏
列=reportname,varchar,报表,只读,宽=120
列=rptcolname,varchar,报表列,只读,宽=150
列=coordinate,varchar,坐标,只读,宽=80
列=accountsetid,number,账套ID,隐藏
列=anaflag,number,分析类型,编辑=combobox,下拉=1:资产负债表分析;2:利润表分析;3:自定义分析
列=reportid,number,reportid,隐藏

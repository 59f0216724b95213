# 报表分析定义
名称=报表分析.报表定义_table
类型=表格
描述=报表分析定义
表=t_als_case_def
视图=t_als_case_def
列=alsid,number,方案ID,主键,隐藏,序列=t_als_case_def_seq
列=alsname,varchar,方案名称,宽=160
列=reportid,number,报表ID,隐藏
列=anaflag,number,分析类型,宽=70,编辑=combobox,下拉=1:资产负债表分析;2:利润表分析;3:自定义分析
列=ytdflag,number,年初数,编辑=combobox,下拉=1:左侧;2:右侧,宽=50
列=sysflag,number,缺省发布,只读,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏

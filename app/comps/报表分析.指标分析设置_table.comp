# 指标分析设置
名称=报表分析.指标分析设置_table
类型=表格
描述=指标分析设置
表=t_als_norm_item
视图=t_als_norm_item
列=normid,number,指标ID,主键,隐藏,序列=t_als_norm_item_seq
列=ordernum,number,序号,宽=50
列=normname,varchar,指标名称,宽=160
列=normtype,number,指标类型,编辑=combobox,字典=ALS_NORMTYPE,宽=70
列=genmode,number,取值方式,编辑=combobox,下拉=0:人工录入;1:报表取值,宽=70
列=genlogic,varchar,取值公式,宽=250
列=accountsetid,number,账套ID,隐藏

# 杜邦分析设置
名称=报表分析.杜邦分析设置_table
类型=表格
描述=杜邦分析设置
表=t_als_dupont_item
视图=t_als_dupont_item
列=seqid,number,序号,主键,隐藏,序列=t_als_dupont_item_seq
列=ordernum,number,序号,宽=50
列=dupontitem,varchar,杜邦项目,只读,宽=150
列=dupontcolname,varchar,杜邦栏目,只读,隐藏
列=genmode,number,取值方式,编辑=combobox,下拉=0:人工录入;1:报表取值,宽=70
列=genlogic,varchar,取值公式,宽=250
列=accountsetid,number,账套ID,隐藏

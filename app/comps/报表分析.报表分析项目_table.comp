# 报表分析项目
名称=报表分析.报表分析项目_table
类型=表格
描述=报表分析项目
表=t_als_case_item
视图=t_als_case_item
列=itemid,number,项目ID,主键,隐藏,序列=t_als_case_item_seq
列=ordernum,number,序号,宽=50
列=itemname,varchar,项目名称,宽=200
列=itemstage,number,级次,宽=50
列=genmode,number,取值方式,编辑=combobox,下拉=0:人工录入;1:报表取值,宽=80
列=genlogic,varchar,取值公式,宽=250
列=accountsetid,number,账套ID,隐藏
列=alsid,number,alsid,隐藏
列=itemtype,number,结构类型

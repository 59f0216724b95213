# 货品辅助属性大类
名称=基础数据.货品辅助属性大类_table
类型=表格
描述=辅助属性大类
表=pub_goods_auxclass
视图=pub_goods_auxclass
列=auxclassid,number,大类ID,主键,隐藏,序列=pub_goods_auxclass_seq
列=auxclasscode,varchar,大类编号,宽=80
列=auxclassname,varchar,大类名称,宽=120
列=usestatus,number,状态,编辑=combobox,下拉=0:停用;1:使用,宽=60
列=memo,varchar,备注,宽=160
列=accountsetid,number,账套ID,隐藏

# 货品辅助属性: 一个大类下的属性
名称=基础数据.货品辅助属性_table
类型=表格
描述=辅助属性
表=pub_goods_aux
视图=pub_goods_aux_v
列=auxid,number,属性ID,主键,隐藏,序列=pub_goods_aux_seq
列=auxclassid,number,大类ID,隐藏
列=auxcode,varchar,属性编号,宽=80
列=auxname,varchar,属性名称,宽=140
列=accountsetid,number,账套ID,隐藏

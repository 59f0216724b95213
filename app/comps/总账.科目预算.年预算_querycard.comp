# 科目预算查询
名称=总账.科目预算.年预算_querycard
类型=查询条件卡片
描述=科目预算查询
列=accyear,number,会计年度,只读
列=fmid,number,币别,编辑=combobox
列=accountid,number,科目ID,隐藏
列=accountsetid,number,账套ID,隐藏
查询列=accyear
查询列=fmid
查询列=accountid
查询列=accountsetid

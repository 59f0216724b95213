# 科目预算查询
名称=总账.科目预算.年预算_querycard
类型=卡片
描述=科目预算查询
列=accyear,number,会计年度
列=fmid,number,币别ID,隐藏
列=fmname,varchar,币别,只读
列=accountid,number,科目ID,隐藏

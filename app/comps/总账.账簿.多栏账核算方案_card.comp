# 核算多栏方案
名称=总账.账簿.多栏账核算方案_card
类型=卡片
描述=核算多栏方案
表=t_gl_multiple_doc
视图=t_gl_multiple_doc_v
列=masterid,number,方案ID,主键,隐藏
列=multiplename,varchar,方案名称,只读
列=accountid,number,科目ID,隐藏
列=accountcode,varchar,科目编码,只读
列=fullname,varchar,科目名称,只读
列=auxitem,number,核算项目,编辑=combobox
列=onlydc,number,只显示发生方向,编辑=checkbox
列=accountsetid,number,账套ID,隐藏
列=accstage,number,明细级次
列=islevel,number,按级次展开,编辑=checkbox
列=mulipletype,number,多栏类型,编辑=combobox,下拉=1:科目多栏;2:核算多栏

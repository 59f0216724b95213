# 多栏账方案
名称=总账.账簿.多栏账方案_table
类型=表格
描述=多栏账方案
表=t_gl_multiple_doc
视图=t_gl_multiple_doc_v
列=masterid,number,方案ID,主键,隐藏,序列=t_gl_multiple_doc_seq
列=multiplename,varchar,方案名称,宽=160
列=accountid,number,科目ID,隐藏
列=accountcode,varchar,科目编码,宽=100,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode
列=fullname,varchar,科目名称,只读,宽=180
列=mulipletype,number,多栏类型,只读,编辑=combobox,下拉=1:科目多栏;2:核算多栏,宽=80
列=accountsetid,number,账套ID,隐藏
列=accstage,number,明细级次
列=auxitem,number,核算项目,编辑=combobox,下拉=11:部门;12:往来单位;13:人员;14:货品;15:项目
列=islevel,number,按级次展开,编辑=checkbox
列=onlydc,number,只显示发生方向,编辑=checkbox

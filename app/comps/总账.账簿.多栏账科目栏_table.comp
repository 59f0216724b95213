# 多栏科目栏目
名称=总账.账簿.多栏账科目栏_table
类型=表格
描述=多栏科目栏目
表=t_gl_multiple_accdtl
视图=t_gl_multiple_accdtl_v
列=seqid,number,序号,主键,隐藏,序列=t_gl_multiple_accdtl_seq
列=accountcode,varchar,科目编码,宽=100,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode;accountname>accountname;direction>direction
列=accountname,varchar,科目名称,只读,宽=160
列=direction,number,方向,编辑=combobox,下拉=1:借;2:贷,宽=50
列=masterid,number,masterid,隐藏
列=accountsetid,number,账套ID,隐藏
列=accountid,number,科目ID,隐藏

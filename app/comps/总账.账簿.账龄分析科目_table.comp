# 账龄分析的科目: the accounts kept by counterparty (busiaccounting), filled by 总账:账龄分析方法
名称=总账.账簿.账龄分析科目_table
类型=表格
描述=科目
表=t_gl_account
视图=t_gl_account
只读=true
列=accountid,number,科目ID,主键,隐藏
列=accountcode,varchar,科目编码,宽=80
列=accountname,varchar,科目名称,宽=120

# 现金流量项目
名称=总账.现金流量项目_tree
类型=树
描述=现金流量项目
表=t_gl_cashflowitem
视图=t_gl_cashflowitem
编码列=cashflowcode
标题列=cashflowname
列=cashflowid,number,项目ID,主键,隐藏,序列=t_gl_cashflowitem_seq
列=cashflowcode,varchar,项目编码,宽=100
列=cashflowname,varchar,项目名称,宽=220
列=isatt,number,附表项目,编辑=checkbox,宽=60
列=isleaf,number,明细,只读,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏
列=cashflowfullname,varchar,项目全称

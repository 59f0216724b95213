# 现金流量项目
名称=总账.现金流量项目_tree
类型=树
描述=现金流量项目
表=t_gl_cashflowitem
视图=t_gl_cashflowitem
编码列=cashflowcode
标题列=cashflowname
列=cashflowid,number,项目ID,主键,隐藏
列=cashflowcode,varchar,项目编码
列=cashflowname,varchar,项目名称

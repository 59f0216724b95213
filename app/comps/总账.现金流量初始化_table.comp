# 现金流量初始化: the cash-flow items (CashflowreportFormat) with their opening amounts
名称=总账.现金流量初始化_table
类型=表格
描述=现金流量初始化
表=t_gl_cashflow_init
视图=t_gl_cashflow_init_v
列=accountsetid,number,账套ID,隐藏
列=fmid,number,币别ID,隐藏
列=cashflowid,number,项目ID,隐藏
列=cashflowcode,varchar,项目编码,只读,宽=90
列=cashflowname,varchar,项目名称,只读,宽=300
列=cashflowfullname,varchar,项目全称,隐藏
列=foramount,number,原币金额,小数=2,宽=120
列=amount,number,本位币金额,只读,小数=2,宽=120
列=isleaf,number,明细,隐藏
列=isatt,number,附表项目,隐藏

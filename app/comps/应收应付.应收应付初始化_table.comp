# 应收应付: 应收应付初始化, the opening receivables, payables and advances of each unit (SS:查询应收应付初始化数据)
名称=应收应付.应收应付初始化_table
类型=表格
描述=应收应付初始化
表=t_ss_init_v
视图=t_ss_init_v
只读=true
列=fmid,number,核算主体,隐藏
列=companyid,number,往来单位ID,主键,隐藏
列=companyname,varchar,往来单位,宽=200
列=srmoney,number,应收期初,小数=2,合计,宽=100
列=spmoney,number,应付期初,小数=2,合计,宽=100
列=ramoney,number,预收期初,小数=2,合计,宽=100
列=pamoney,number,预付期初,小数=2,合计,宽=100

# 现金流量科目分录
名称=总账.现金流量项目设置总单_table
类型=表格
描述=现金流量科目分录
表=t_gl_voucherentry
视图=t_gl_voucherentry
列=voucherdtlid,number,分录ID,非库列,隐藏
列=accountid,number,科目ID,隐藏
列=accountname,varchar,科目名称,只读,宽=140
列=amount,number,金额,非库列,只读,小数=2,宽=90
列=foramount,number,原币金额,非库列,只读,小数=2,宽=90
列=fmid,number,币别ID,隐藏
列=fmname,varchar,币别,非库列,只读,宽=60
列=voucherid,number,凭证ID,隐藏
列=accyear,number,会计年度,非库列,隐藏
列=accmonth,number,会计期间,非库列,隐藏

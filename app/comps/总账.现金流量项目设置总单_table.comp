# 现金流量科目分录
名称=总账.现金流量项目设置总单_table
类型=表格
描述=现金流量科目分录
表=t_gl_voucherentry
视图=t_gl_voucherentry
列=voucherentryid,number,分录ID,隐藏
列=accountid,number,科目ID,隐藏
列=accountcode,varchar,科目编码,只读,宽=90
列=accountname,varchar,科目名称,只读,宽=140
列=debit,number,借方金额,只读,小数=2,宽=90
列=credit,number,贷方金额,只读,小数=2,宽=90
列=fmdebit,number,原币借方,只读,小数=2,宽=90
列=fmcredit,number,原币贷方,只读,小数=2,宽=90
列=fmid,number,币别ID,隐藏
列=fmname,varchar,币别,非库列,只读,宽=60
列=voucherid,number,凭证ID,隐藏

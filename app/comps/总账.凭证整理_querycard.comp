# 凭证整理查询
名称=总账.凭证整理_querycard
类型=查询条件卡片
描述=凭证整理查询
表=t_gl_voucher
视图=t_gl_voucher_arrange_v
列=accyear,number,会计年度
列=accmonth,number,会计期间
列=vouchertypeid,number,凭证字,编辑=combobox
查询列=accyear
查询列=accmonth
查询列=vouchertypeid

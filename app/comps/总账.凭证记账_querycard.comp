# 凭证记账查询
名称=总账.凭证记账_querycard
类型=查询条件卡片
描述=凭证记账查询
表=t_gl_voucher
视图=t_gl_voucher_mgr_v
列=accyear,number,会计年度
列=accmonth,number,会计期间
列=vouchertypeid,number,凭证字,编辑=combobox
列=ispost,number,记账,编辑=combobox,下拉=0:未记账;1:已记账
查询列=accyear
查询列=accmonth
查询列=vouchertypeid
查询列=ispost

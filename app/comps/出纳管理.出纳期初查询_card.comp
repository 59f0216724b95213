# 出纳期初查询
名称=出纳管理.出纳期初查询_card
类型=查询条件卡片
描述=出纳期初查询
表=t_cm_balance
视图=t_cm_balance_v
列=fmid,number,币别ID,隐藏
列=acctype,number,账户类型,编辑=combobox,下拉=0:现金;1:银行;2:对账单
查询列=fmid
查询列=acctype

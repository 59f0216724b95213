# 采购管理.采购发票自动核销: the amount of the invoice and what is left to write off
名称=采购管理.采购发票审核自动核销_card
类型=卡片
描述=发票金额
表=t_sys_ext_settle
视图=t_sys_ext_settle
列=invmoney,number,发票金额,只读,非库列
列=remmoney,number,未核销金额,只读,非库列

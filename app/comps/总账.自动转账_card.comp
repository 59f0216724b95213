# 自动转账: the voucher date and direction rule the templates are run with (TransfertemplateProc reads credate and directionmode)
名称=总账.自动转账_card
类型=卡片
描述=转账条件
列=credate,date,凭证日期
列=directionmode,number,金额为负时反向,编辑=checkbox
列=vouchermode,number,凭证方式,隐藏,只读
列=accountsetid,number,账套ID,隐藏

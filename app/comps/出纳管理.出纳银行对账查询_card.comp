# 银行对账查询
名称=出纳管理.出纳银行对账查询_card
类型=卡片
描述=银行对账查询
列=cashacccode,varchar,银行账户,帮助=com.callebex.tfn.cm.hov.CashaccHov:cashacccode:cashaccid>cashaccid;cashacccode>cashacccode;cashaccname>cashaccname;accountcode>accountcode
列=cashaccname,varchar,账户名称,只读
列=cashaccid,number,账户ID,隐藏
列=accountcode,varchar,科目编码,隐藏
列=begindate,date,日记账开始日期
列=enddate,date,日记账结束日期
列=begindate2,date,对账单开始日期
列=enddate2,date,对账单结束日期
列=verififlag,number,对账标志,隐藏

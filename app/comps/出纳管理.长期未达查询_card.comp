# 长期未达查询
名称=出纳管理.长期未达查询_card
类型=卡片
描述=长期未达查询
列=cashacccode,varchar,银行账户,帮助=com.callebex.tfn.cm.hov.CashaccHov:cashacccode:cashaccid>cashaccid;cashacccode>cashacccode;cashaccname>cashaccname;accountcode>accountcode
列=cashaccname,varchar,账户名称,只读
列=cashaccid,number,账户ID,隐藏
列=accountcode,varchar,科目编码,隐藏
列=begindate,date,截止日期
列=daycount,number,未达天数

# 现金盘点表查询
名称=出纳管理.现金盘点表查询_card
类型=卡片
描述=现金盘点表查询
列=begindate,date,开始日期
列=enddate,date,结束日期
列=cashacccode,varchar,现金账户,帮助=com.callebex.tfn.cm.hov.CashaccHov:cashacccode:cashaccid>cashaccid;cashacccode>cashacccode;cashaccname>cashaccname;accountid>accountid;fmid>fmid
列=cashaccname,varchar,账户名称,只读
列=cashaccid,number,账户ID,隐藏
列=accountid,number,科目ID,隐藏
列=fmid,number,币别ID,隐藏

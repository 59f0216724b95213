# 现金查询条件
名称=出纳管理.现金查询条件_card
类型=卡片
描述=现金查询条件
列=begindate,date,开始日期
列=enddate,date,结束日期
列=cashacccode,varchar,现金账户,帮助=com.callebex.tfn.cm.hov.CashaccHov:cashacccode:cashaccid>cashaccid;cashacccode>cashacccode;cashaccname>cashaccname
列=cashaccname,varchar,账户名称,只读
列=cashaccid,number,账户ID,隐藏
列=settleid,number,结算方式ID,隐藏
列=settleno,varchar,结算号
列=initflag,number,期初数据,编辑=checkbox

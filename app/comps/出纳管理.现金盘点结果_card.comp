# 盘点结果
名称=出纳管理.现金盘点结果_card
类型=卡片
描述=盘点结果
列=journalmoney,number,账面余额,只读,小数=2
列=balance,number,长短款,只读,小数=2

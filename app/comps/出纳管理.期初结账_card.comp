# 启用出纳系统
名称=出纳管理.期初结账_card
类型=卡片
描述=启用出纳系统
列=paramvalue,varchar,出纳系统已启用,只读,编辑=checkbox

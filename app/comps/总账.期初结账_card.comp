# 启用财务系统
名称=总账.期初结账_card
类型=卡片
描述=启用财务系统
列=paramvalue,varchar,财务系统已启用,只读,编辑=checkbox

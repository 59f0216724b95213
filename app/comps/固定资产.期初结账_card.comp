# 启用固定资产系统
名称=固定资产.期初结账_card
类型=卡片
描述=启用固定资产系统
列=paramvalue,varchar,固定资产系统已启用,只读,编辑=checkbox

# 启用业务系统
名称=初始化.启用业务系统_card
类型=卡片
描述=启用业务系统
列=paramvalue,varchar,业务系统已启用,只读,编辑=checkbox

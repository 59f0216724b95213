# 自动摊销查询
名称=总账.自动摊销查询_querycard
类型=查询条件卡片
描述=自动摊销查询
表=t_gl_amortize
视图=t_gl_amortize
列=amortzatecode,varchar,编码
列=amortstats,number,状态,编辑=combobox,下拉=0:临时;1:待摊销;2:正在摊销;3:摊销完成;4:终止
查询列=amortzatecode
查询列=amortstats

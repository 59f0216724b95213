# 仓库
名称=基础数据.仓库_card
类型=卡片
描述=仓库
表=pub_store
视图=pub_store_v
列=storeid,number,仓库ID,主键,隐藏,序列=pub_store_seq
列=storecode,varchar,仓库编码
列=storename,varchar,仓库名称
列=storetype,number,仓库类型,编辑=combobox,下拉=1:普通仓;0:虚仓
列=priority,number,优先级
列=opcode,varchar,助记码

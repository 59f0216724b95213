# 仓库
名称=基础数据.仓库_table
类型=表格
描述=仓库
表=pub_store
视图=pub_store_v
列=storeid,number,仓库ID,主键,隐藏,序列=pub_store_seq
列=storecode,varchar,仓库编码,宽=90
列=storename,varchar,仓库名称,宽=160
列=storetype,number,仓库类型,宽=70,编辑=combobox,下拉=1:普通仓;0:虚仓
列=usestatus,number,状态,只读,编辑=combobox,下拉=1:启用;0:停用,宽=50
列=accountsetid,number,账套ID,隐藏
列=priority,varchar,优先级
列=opcode,varchar,助记码

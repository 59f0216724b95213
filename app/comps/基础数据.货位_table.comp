# 货位
名称=基础数据.货位_table
类型=表格
描述=货位
表=t_busi_pos
视图=t_busi_pos
列=posid,number,货位ID,主键,隐藏,序列=t_busi_pos_seq
列=posno,varchar,货位,宽=100
列=posmemo,varchar,备注,宽=200
列=storeid,number,仓库ID,隐藏
列=postypes,number,货位类型,隐藏
列=usestatus,number,状态,只读,编辑=combobox,下拉=1:启用;0:停用,宽=50
列=accountsetid,number,账套ID,隐藏
